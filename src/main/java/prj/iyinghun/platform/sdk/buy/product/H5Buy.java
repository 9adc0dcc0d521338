/*
 * Runs an H5 payment. requestOrder posts a signed order, and a successful reply's pay URL is
 * routed one of three ways: to WeChat, to another app when it starts with JavaInterface's start
 * URL, or to BuyWebViewActivity. launchedExternal and webBuyOpened record that a payment screen
 * was shown. checkBuyResult then either reports the code left in BuyJSInterface.buyCode or, after
 * 2 seconds, lets OrderCheckTask ask the server. The static orderId is shared with OrderCheckTask.
 * Results reach the caller as 32 success, 33 failure, 34 cancel, 36 timeout or 37 unknown.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.Statistics;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class H5Buy extends BaseBuy {
	/**
	 * Static so the order check task and the result JSON builder can read the last order id; reset
	 * to "" at the start of each requestOrder call.
	 */
	static String orderId = "";
        String logTag = "CommonH5Buy";	
        /**
         * Set when the pay URL was handed to another app; together with webBuyOpened it gates
         * checkBuyResult, and both are cleared once a result is reported or an order check is
         * scheduled.
         */
        boolean launchedExternal = false;
	boolean webBuyOpened = false;
        
        private WebView webView;        
        /**
         * Static, so it holds the URL from the most recent order reply across instances.
         */
        private static String payUrl;
        private Activity activity;
        
        @Override
        public final void requestOrder(final Activity act, final HashMap<String, Object> params, ICallback cb) {
            super.requestOrder(act, params, cb);
            callback = cb;
            activity = act;
            // Cleared first, so any failure reported before the server returns a bnOrderId carries
            // an empty id instead of the previous order's.
            orderId = "";
            final OrderRequester orderRequester = OrderRequester.getInstance();
            final int payType = JavaInterface.getType();
            // Receives the codes OrderResponseHandler produces: 38 with the content JSON, 39 with
            // a msg or null, and 36 on network failure.
            ICallback orderCallback = new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    Log.i(H5Buy.class.getSimpleName() + ", requestOrder, retCode: " + code + ", data: " + data);
                    switch (code) {
                        case 38://下单成功
                            String bnOrderId = "";
                            // optString gives "" for an absent key, so the empty check below also
                            // catches a reply with no url.
                            payUrl = data.optString("url");
                            bnOrderId = data.optString("bnOrderId");
                            orderId = bnOrderId;
                            if(TextUtils.isEmpty(payUrl)){
                            	JSONObject buyResultJson = MyCommon.jsonData("Url为空", bnOrderId, 33, logTag + ",requestOrder()");
								callback.onFinished(33, buyResultJson);
                            	return;
                            }
                            // Prefixes are tested in order: WeChat first, then the JavaInterface
                            // start URL; anything else opens in the in-app web view.
                            if(payUrl.startsWith("weixin://wap/pay?")){
                                  if(MyCommon.isWeixinAvilible(activity)){
                                	  Intent weixinPayIntent = new Intent();
                                      weixinPayIntent.setAction(Intent.ACTION_VIEW);
                                      weixinPayIntent.setData(Uri.parse(payUrl));
                                      activity.startActivity(weixinPayIntent);
                                	  launchedExternal = true;
                                  }else{
                                	  JSONObject buyResultJson = MyCommon.jsonData("请检查是否已安装 微信客户端APP", bnOrderId, 33, logTag + ",requestOrder()");
									  callback.onFinished(33, buyResultJson);
								}
                            }else if(payUrl.startsWith(JavaInterface.getStartUrl())){
                            	Intent payIntent = new Intent();
                                payIntent.setAction(Intent.ACTION_VIEW);
                                payIntent.setData(Uri.parse(payUrl));
                                activity.startActivity(payIntent);
                                launchedExternal = true;
                            }else {
                                // Set before the activity starts, so checkBuyResult sees it once
                                // control comes back.
                                webBuyOpened = true;
                                Intent intent = new Intent(act ,BuyWebViewActivity.class);
                                intent.putExtra("PARAM_URL", payUrl);
                                act.startActivity(intent);
                            }
                            break;
                        case 39://下单失败
                            // A server rejection reaches the caller as 33, with 39 kept only
                            // inside the JSON. For example, "创建订单失败" is delivered with
                            // onFinished(33, {…code 39…}); the default branch does the same.
                            JSONObject buyResultJson = MyCommon.jsonData("创建订单失败", orderId, 39, logTag + ",requestOrder()");
							callback.onFinished(33, buyResultJson);
                            break;
                        // OrderResponseHandler sends 36 on network failure.
                        case 36://下单请求超时
                        	JSONObject msgJson = MyCommon.jsonData("下单请求超时", orderId, 36, logTag + ",requestOrder()");
							callback.onFinished(36,msgJson);
							break;
                        default:
                        	JSONObject json = MyCommon.jsonData("下单失败", orderId, 39, logTag + ",requestOrder()");
							callback.onFinished(33,json);
                            
                            break;
                    }
                }
            };
			Log.i("IPay, requestOrder, params from web: "  + params);
			//设备信息
			String deviceInfoStr = HttpParam.map2JsonURLEncodeString(Statistics.getInfoParams());
			
			Map<String, Object> para = new HashMap<String, Object>();
			para.put("gameId", ChannelManager.getInstance().getGameID());
			para.put("channelId", ChannelManager.getInstance().getChannelID());
			para.put("appId", ChannelManager.getInstance().getAppID());
			para.put("roleUid", params.get("role_id"));
			para.put("roleName", params.get("role_name"));
			para.put("serverId",params.get("server_id"));
	
			// payType comes from JavaInterface.getType(), read once at the start of this call.
			para.put("payType", payType);
			para.put("productId", params.get("product_id"));
			para.put("productName", params.get("product_name"));
			para.put("productCount", params.get("product_count"));
			
			para.put("amount", params.get("amount"));
	
			para.put("notifyUrl",  params.get("notify_url"));
			para.put("cpOrderId",  params.get("cp_order_id"));
			para.put("userId", UserInfo.getInstance().getUid());
			
			// 渠道信息
			String channelInfoStr = HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams());
			para.put("channel", channelInfoStr);
			
			para.put("info", deviceInfoStr);
			
			if(OrderRequester.isAlipayInstalled(act)){
                        	para.put("aliAppPay", "Y");
                    }
			
		    // Signed after all fields, aliAppPay included, and the sign is added last.
		    String sign = MyCommon.getSign(para);
	        para.put("sign", sign);
		    
		    String sandbox = ChannelManager.getInstance().getChannelXml(act,"YH_IS_SANDBOX");
		    if(!TextUtils.isEmpty(sandbox)){
		    	params.put("sandbox", sandbox);
		    }else{
				params.put("sandbox", 2);
			}
		    
		    final String base_url = "https://pay.gamepay.example/pay/request";
		    // The reply goes to orderCallback rather than straight to cb, so the routing switch
		    // above runs first.
		    AsyncHttpClientInstance.post(base_url, new RequestParams(MyCommon.getMapString(para)), new OrderResponseHandler(orderRequester, orderCallback, act));
        }

        @Override
        public final void onActivityResult(Activity act, int reqCode, int resultCode, Intent data) {
        }

        @Override
        public final void checkBuyResult() {
            // If neither flag is set, no payment screen has been shown since the last report, and
            // nothing is sent.
            if(webBuyOpened || launchedExternal) {
                Log.d("IS Client Buy CallBack , BuyCode : " + BuyJSInterface.buyCode);
                // -1 marks "no result from the page". Any other value is consumed by
                // handleBuyCode, which resets it to -1.
                if(BuyJSInterface.buyCode != -1){
                	int buyCode = BuyJSInterface.buyCode;
                	handleBuyCode(buyCode);
                }else{
                	// Cleared now, so a resume before the check's reply schedules no second check.
                	launchedExternal = false;
                	webBuyOpened = false;
                	scheduleOrderCheck();
                }
            }
        }

        

		/**
		 * Returns msg together with the current static orderId. If a put throws, the exception is
		 * dropped and the partly filled object is returned.
		 */
		private static JSONObject buildResultJson(String msg) {
			JSONObject buyResultJson = new JSONObject();
			try {
				buyResultJson.put("msg", msg);
				buyResultJson.put("yh_order_id", orderId);
			} catch (Exception e) {
			}
			return buyResultJson;
		}
		
		/**
		 * Both flags and buyCode are cleared before reporting, so a repeated checkBuyResult cannot
		 * report the same result twice. Mapping: 1 gives 32 with null data, 2 gives 33, 3 gives
		 * 34, and any other value gives 37.
		 */
		private void handleBuyCode(int buyCode) {
			launchedExternal = false;
			webBuyOpened = false;
			BuyJSInterface.buyCode = -1;
			JSONObject buyResultJson;
			switch (buyCode) {
			case 1:
				Log.d("Client Buy CallBack , Buy Success");
				this.callback.onFinished(32, null);
				break;
			case 2:
				Log.d("Client Buy CallBack , Buy Fail");
				buyResultJson = MyCommon.jsonData("支付失败", orderId, 33, logTag + ",buyCallBack()");
				callback.onFinished(33, buyResultJson);
				break;
			case 3:
				Log.d("Client Buy CallBack , Buy Cancel");
				buyResultJson = MyCommon.jsonData("支付取消", orderId, 34, logTag + ",buyCallBack()");
				callback.onFinished(34, buyResultJson);
				break;
			default:
				Log.d("Client Buy CallBack , Buy Unknown");
				buyResultJson = MyCommon.jsonData("支付结果未知", orderId, 37, logTag + ",buyCallBack()");
				callback.onFinished(37, buyResultJson);
				break;
			}
		}

		private void scheduleOrderCheck() {
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one. The check runs 2000 ms later on that same thread.
			new Handler().postDelayed(new OrderCheckTask(this), 2000L);
		}

		/**
		 * Performs the same steps as the external launches inline in requestOrder: a VIEW intent,
		 * then the flag that makes checkBuyResult follow up.
		 */
		private void openExternalUrl(String url) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			launchedExternal = true;
		}

        
        /**
		 * 支付URL的外部跳转
		 */
		final class PayWebViewClient extends WebViewClient {
			/**
			 * Points at the enclosing H5Buy so the callbacks can reach its activity, webView,
			 * flags and callback.
			 */
			private H5Buy host;

			private PayWebViewClient() {
				super();
				host = H5Buy.this;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Pay-app URLs are caught as soon as navigation starts. They are handed to the
				// external app, launchedExternal is set, and the host's webView is destroyed.
				if (url.startsWith("weixin://wap/pay?")) {
					Intent weixinPayIntent = new Intent();
					weixinPayIntent.setAction(Intent.ACTION_VIEW);
					weixinPayIntent.setData(Uri.parse(url));
					host.activity.startActivity(weixinPayIntent);
					host.launchedExternal = true;
					host.webView.destroy();
				} else if (url.startsWith(JavaInterface.getStartUrl())){
					Intent aliPayIntent = new Intent();
					aliPayIntent.setAction(Intent.ACTION_VIEW);
					aliPayIntent.setData(Uri.parse(url));
					host.activity.startActivity(aliPayIntent);
					host.launchedExternal = true;
					host.webView.destroy();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error reports 33 with the current orderId. The flags are left as they
				// were.
				JSONObject buyResultJson = MyCommon.jsonData("加载失败", orderId, 33, host.logTag + ",onReceivedError()");
				host.callback.onFinished(33,buyResultJson);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// cancel() stops the load on every certificate error instead of proceeding.
				handler.cancel();
			}

		}
}
