/*
 * Pays through a URL obtained from the server. Depending on JavaInterface.getPayType(), it either
 * opens the URL in another app with ACTION_VIEW, loads it in an off-screen WebView until a page
 * start matches a pay prefix, or shows it in PayWebViewActivity. Because the outcome happens
 * outside this app, onResume asks the server about the order two seconds later when isWeb or
 * isPaying is set. It then maps the server's content value to a result code for payCallback.
 * prepay_url and trade_no are static, so they carry the latest order across instances, and
 * checkingOrder queries whichever trade_no invokePay stored last.
 */
package com.jaltano.sdk.union.pay.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.PayWebViewActivity;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 微信支付，简单网页支付
 *
 */
public class CommonH5Pay extends IPay {
	/**
	 * Used to launch intents and finished when the order query fails.
	 */
	private Activity mActivity;
	/**
	 * Created only for URLs that need redirects. It is never added to a layout here, so it only
	 * follows navigation.
	 */
	private WebView web;
	/**
	 * Set whenever startPay or onPageStarted launches another app, and cleared once the order
	 * query is answered.
	 */
	private boolean isPaying=false;
	private static String prepay_url;
	private static String trade_no;
	private boolean isWeb = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void invokePay(final Activity activity, HashMap<String, Object> params, ICallback callback) {
		super.invokePay(activity, params, callback);
		payCallback = callback;
		mActivity = activity;
		// 获取订单信息
		PayAction.getInstance().requestOrder(activity, JavaInterface.getType(), params, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject response) {
				Log.i(CommonH5Pay.class.getSimpleName() + ", requestOrder, retCode: " + retCode + ", data: " + response);
				switch (retCode) {

					case 38 :

						// url and jh_trade_no are read from the top level of the reply.
						// requestOrder leaves the reply unwrapped only for type 20 or unmapped
						// codes; other mapped codes nest it under order_info.
						prepay_url = response.optString("url");
						trade_no = response.optString("jh_trade_no");
						// If the pay type is neither "weixin" nor "web", nothing is launched and
						// nothing is reported.
						if (JavaInterface.getPayType().equals("weixin")){
							if (!TextUtils.isEmpty(prepay_url)){
								// URLs starting with either prefix go straight to another app via
								// startPay, which sets isPaying.
								if (prepay_url.startsWith("weixin://wap/pay?")) {
									startPay(prepay_url);
								}else if (prepay_url.startsWith(JavaInterface.getStartUrl())){
									startPay(prepay_url);
								}else {
									// Any other URL is loaded off-screen, and MyWebViewClient
									// watches each page start for the same two prefixes.
									web = new WebView(activity);
									web.loadUrl(prepay_url);
									web.getSettings().setJavaScriptEnabled(true);
									web.setWebViewClient(new MyWebViewClient());
								}
							}else {
								payCallback.onFinished(33,getJsonData("Url\u4e3a\u7a7a"));
							}
						}else if (JavaInterface.getPayType().equals("web")){
							Intent intent = new Intent(activity, PayWebViewActivity.class);
							intent.putExtra("PARAM_URL", prepay_url);
							activity.startActivity(intent);
							isWeb = true;
						}
						break;
					case 39 :
						payCallback.onFinished(33, response);
						break;
					default :
						payCallback.onFinished(36, MyCommon.jsonMsg("\u7f51\u7edc\u5f02\u5e38~"));
						break;
				}
			}
		});
	}

	@Override
	public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);

	}

	@Override
	public void onResume(Context context) {
		// When a resume happens with neither flag set, no query runs.
		if (isWeb || isPaying){
			checkingOrder();
		}
	}

	/**
	 * A failed put is swallowed, leaving an empty object.
	 */
	private JSONObject getJsonData(String msg){
		JSONObject responseObj = new JSONObject();
		try {
			responseObj.put("msg",msg);
		} catch (Exception e) {
		}
		return responseObj;
	}

	private void checkingOrder(){
		// The Handler binds to the calling thread, and the query runs 2000 ms after onResume.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				// trade_no is the static value from the last invokePay.
				params.put("order_sn",trade_no);
				AsyncHttpClientInstance.get(COMMON_URL.getPayUrl("CHECKING_ORDER_URL"),params,new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject jsonData = new JSONObject(responseString);
							// The ret value is not used to choose a result, but if it is missing
							// get throws, and the catch reports 34.
							jsonData.get("ret").toString();
							// The content value decides the result: "1" reports 34, "2" to "4"
							// report 32, and anything else reports 34 with a different message.
							switch (jsonData.get("content").toString()){
								case "1":
									payCallback.onFinished(34,getJsonData("\u652f\u4ed8\u5173\u95ed,\u7ed3\u679c\u4ee5\u6e38\u620f\u5e01\u5230\u8d26\u4e3a\u51c6"));
									break;
								case "2":
								case "3":
								case "4":
									payCallback.onFinished(32,getJsonData("\u652f\u4ed8\u6210\u529f"));
									break;
								default:
									payCallback.onFinished(34,getJsonData("\u67e5\u8be2\u8ba2\u5355\u5f02\u5e38,\u7ed3\u679c\u4ee5\u6e38\u620f\u5e01\u5230\u8d26\u4e3a\u51c6"));
									break;
							}
							// The flags are cleared once the query is answered, so a later
							// onResume does not query again.
							isPaying=false;
							isWeb = false;
						} catch (JSONException e) {
							e.printStackTrace();
							isPaying=false;
							isWeb = false;
							payCallback.onFinished(34,getJsonData("\u67e5\u8be2\u8ba2\u5355\u5f02\u5e38,\u7ed3\u679c\u4ee5\u6e38\u620f\u5e01\u5230\u8d26\u4e3a\u51c6"));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// On a network failure the flags stay set, so the next onResume queries
						// again.
						mActivity.finish();
						payCallback.onFinished(34,getJsonData("\u67e5\u8be2\u8ba2\u5355\u5931\u8d25,\u7f51\u7edc\u5f02\u5e38~"));
					}
				});
			}
		},2000);

	}

	/**
	 * Watches the off-screen WebView's navigation. The first page start that matches a pay prefix
	 * hands off to another app and destroys the view.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// These are the same two prefixes that invokePay checks for its first URL.
			if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mActivity.startActivity(intent);
				isPaying=true;
				web.destroy();
			}else if (url.startsWith(JavaInterface.getStartUrl())){
				startPay(url);
				web.destroy();
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error destroys the WebView and reports 36.
			web.destroy();
			payCallback.onFinished(36, getJsonData("\u52a0\u8f7d\u5931\u8d25"));
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, and nothing is reported from here.
			handler.cancel();
		}
	}

	/**
	 * Shared by both launch paths. Setting isPaying makes the onResume after returning from the
	 * other app call checkingOrder.
	 */
	private void startPay(String url){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mActivity.startActivity(intent);
		isPaying=true;
	}
}
