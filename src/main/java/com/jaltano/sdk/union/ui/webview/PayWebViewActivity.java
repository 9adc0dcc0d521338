/*
 * Shows the recharge web page full screen. onCreate builds a WebView, enables JavaScript, DOM
 * storage and cookies, registers a PayJSInterface bound to this activity, and loads the URL from
 * the PARAM_URL extra. When SDKManager.getIsOpenASdk() is false, the page's buy result, or 3 on a
 * back press, is written to AliPay.buyResult. The static WebView and context refer to the most
 * recently created instance.
 */
package com.jaltano.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.pay.product.AliPay;

/**
 * 充值的页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class PayWebViewActivity extends Activity implements PayJSInterface.PayQuitInterface {

  
	// webview
	private static WebView webViewBase;
	private PayJSInterface javaInterface;
	private String url;
	public static final String PARAM_URL = "PARAM_URL";
	private static Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		webViewBase = new WebView(this);
		init();
		Bundle bundle = getIntent().getExtras();
		// Requires the launching Intent to carry extras with PARAM_URL, as openWebUrl2 does;
		// without extras, getExtras returns null.
		url = bundle.getString(PARAM_URL);
		webViewBase.loadUrl(url);
		setContentView(webViewBase);	
		// getContext returns null until the first onCreate reaches this line.
		mContext=this;
	}

	@SuppressLint("NewApi")
	private void init() {
		WebSettings webSettings = webViewBase.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true); // 设置DOM storage已经启用
		webSettings.setAppCacheEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		webViewBase.setWebViewClient(new MyWebViewClient());
		// 支持javascript回调接口
		javaInterface = new PayJSInterface();
		// Registered under the same name JavaInterface uses, but on this screen the page can only
		// call back2Game and onBuyResult.
		webViewBase.addJavascriptInterface(javaInterface, JavaInterface.INTERFACE_NAME);

		// WebView debugging is turned on only on API 19 and later, and only for debuggable builds.
		if ((Build.VERSION.SDK_INT) >= 19) {
			if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
		javaInterface.setQuitInterface(this);

	}
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		Log.i(getClass().getSimpleName() + ", onBackPressed");
		if(!SDKManager.getIsOpenASdk()){
			// A back press records result 3; after that, back2Game closes the screen in either
			// case.
			AliPay.buyResult=3;
		}
		back2Game();
	}
	
	@Override
	public void onQuit() {
		finish();
	}

	@Override
	public void back2Game() {
		Log.i("back2Game");
		finish();
	}

	@Override
	public void back2LastPage() {
		// WebView methods must run on the UI thread, so the back navigation is posted there. When
		// there is no history, nothing happens.
		runOnUiThread(new Runnable() {

			public void run() {
				Log.i("back2LastPage");
				if (webViewBase.canGoBack()) {
					webViewBase.goBack();
				}
			}
		});
	}
	@Override
	public void onBuyResult(int result){
		if(!SDKManager.getIsOpenASdk()){
			AliPay.buyResult=result;
			finish();//关闭页面
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside this WebView, and returning true tells WebView the load
			// has been handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load.
			handler.cancel();// 证书错误时停止加载
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d("WebViewActivity onDestroy......");

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	public static Context getContext(){
		return mContext;
	}

}
