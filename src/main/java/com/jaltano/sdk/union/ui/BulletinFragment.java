/*
 * Fetches a config that carries bulletin HTML, an optional H5 address and Yh migration data, then
 * shows the bulletin in a WebView. The static url field links the two halves. getBulletinUrl fills
 * it, and onCreateView and showBulletin read it, so the request has to succeed before there is
 * anything to display. The same response also drives a migration of Yh account info, which runs
 * only while the isMoveYhInfo preferences file is empty. The outcome is reported to the callback
 * as INIT_OK or INIT_FAIL, and failed requests re-issue themselves through the static retry
 * counter.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.RetryRequest;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.ui.webview.JavaInterface;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

public class BulletinFragment extends BaseFragment {
	private WebView webView;
	private Button btn_back,btn_ok;
	/**
	 * Holds the bulletin_board value from the config; it is rendered as HTML markup by
	 * loadDataWithBaseURL, not opened as an address. Being static, it is shared by every fragment
	 * instance.
	 */
	private static String url;
	/**
	 * Static retry counter shared by all getBulletinUrl calls in the process; it is only ever
	 * incremented here.
	 */
	private static int number=0;
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LinearLayout linearLayout = new LinearLayout(activity);

		webView = new WebView(activity);

		// Full width and a fixed height of 220 dp, converted to pixels for the device density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				UIManager.dip2px(activity, 220));
		webView.setLayoutParams(params);
		// If the config has not delivered a bulletin yet, no content is loaded and the WebView
		// stays blank.
		if (!TextUtils.isEmpty(url))
			loadUrl();
		linearLayout.setPadding(10, 0, 10, 20);

		linearLayout.addView(webView);

		return linearLayout;
	}


	///获取H5公告相关信息--服务器
	@SuppressLint("WrongConstant")
	public static void getBulletinUrl(final Context mContext,final ICallback callback){
		RequestParams params = new RequestParams();
		params.put("version", "201612052002");
		params.put("appid", SDKManager.getInstance().getAppKey());
		params.put("os", "android");
		params.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
		params.put("game_version", SDKManager.getInstance().getVersionCode());

		String getBulletinUrl = "https://config.example/api/getConfig";
		RetryRequest.retryGet(getBulletinUrl, params, 1, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						Log.d("getBulletinUrl Request Success");
						// 得到res 之后， 得到url
						try {
							JSONObject json = new JSONObject(s);
							// A missing or non-object content, or a missing bulletin_board, throws
							// JSONException and reports INIT_FAIL.
							JSONObject json_content = (JSONObject) json.get("content");
							url = json_content.get("bulletin_board").toString();

							// h5_url is optional; without it any earlier value in SDKManager is
							// kept.
							if(json_content.has("h5_url")){
								String h5Url = json_content.optString("h5_url","");
								SDKManager.getInstance().setH5Url(h5Url);
							}

							// 自动迁移云启账号信息
							try {
								// The preferences file acts as a marker: migration runs only while
								// it holds no entries.
								SharedPreferences sp = mContext.getSharedPreferences("isMoveYhInfo", Context.MODE_APPEND);
								Map<String, ?> yhInfoMap = sp.getAll();
								if (yhInfoMap.size() <= 0) {

									//判断云启最新版本是否支持新的迁移机制
									boolean isNewMoveInfoMode = false;
									try {
										String miniYhVersion = "1.0.6";
										String mYhVersion = ChannelManager.getInstance()
												.getMySDKVersion();
										int result = 0;
										// A result of 0 or more is treated as Yh being at or above
										// 1.0.6, as the log says; any exception below leaves the
										// old mode selected.
										result = MyCommon.compareVersion(mYhVersion, miniYhVersion);
										if (result >= 0) {
											isNewMoveInfoMode = true;
											Log.i("Yh Version >= 1.0.6 , New Move Mode");
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

									if (isNewMoveInfoMode) {
										UserManager.getInstance().moveBnMergeYhUserInfo(mContext);
									} else {
										//如果 YH 的版本 <1.0.6 ，拿到指定字段 的值 以及信息传入 监听
										if (json_content.has("yh_info_apps")) {
											JSONArray yh_apps = json_content.optJSONArray("yh_info_apps");
											UserManager.getInstance().moveYhGameInfo(mContext, yh_apps);
										}
									}

								} else {
									Log.i("Current Move YH Info Existed , Do Not Move");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							callback.onFinished(Constants.Init.INIT_OK,null);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onFinished(Constants.Init.INIT_FAIL,null);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
						Log.d("getBulletinUrl Request Failure");
						// Traced: number goes 0 through 5 on each retry, so six extra requests are
						// made before the seventh failure reports INIT_FAIL.
						if(number<=5){
							number++;
							getBulletinUrl(mContext,callback);
						}else{
							callback.onFinished(Constants.Init.INIT_FAIL,null);
						}
					}

		});
	}

	//加载url
	private void loadUrl(){
		// Exposes this object to page script under the name android; JavaScript is enabled next so
		// the page can call it.
		JavaInterface ji = new JavaInterface();
		webView.addJavascriptInterface(ji, "android");
		// 静态方式 加载

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

//	自定义webViewClient
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view,url);
		}
		@Override
		@SuppressLint("NewApi")
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			//如果H5模块配置的有微信公众号地址,那调用微信接口,去跳转到微信
			if(url.startsWith("weixin://wap/pay?")){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
				webView.destroy();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		};
	}



	/**
	 * Returns the bulletin content; it stays null until a config request has succeeded.
	 */
	public static String getUrl(){
		return url;
	}


	///展示公告内容--webview
	@SuppressLint("NewApi")
	public static void showBulletin(Activity activity) {
		try {
			// The bulletin action is invoked only for a non-empty value; any exception is caught
			// and dropped, so the caller never sees a failure.
			if (!url.isEmpty())// 弹出公告之前，先判断url是否获取到
				ActivityContainer.invokeAction(activity,
						ActionType.BULLETIN, null, null);
		}catch(Exception e){
			e.getMessage();
		}

	}

	public static String getH5Url(){ //获取到H5模块配置的微信公众号地址
		return SDKManager.getInstance().getH5Url();
	}

}
