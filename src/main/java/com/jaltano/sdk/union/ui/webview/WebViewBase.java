/*
 * A WebView with JavaScript, script-opened windows, app cache and cookies enabled, whose page
 * events go through WebViewBaseClient and WebViewBaseChromeClient to a single IPageLoader. Every
 * view shares one JavaInterface, which page scripts see as "android". The quit and pay handler
 * setters write to that shared object, so the last caller receives all requests from the page.
 */
package com.jaltano.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;

public class WebViewBase extends WebView {

	private WebViewBaseClient webViewBaseClient;
	
	private WebViewBaseChromeClient webViewBaseChromeClient;
	
	private WebSettings settings;
	
	/**
	 * Static, so every WebViewBase exposes the same bridge object.
	 */
	private static JavaInterface javaInterface = new JavaInterface();

	private Context context;

	/** User agent of the game view: the default one plus the SDK marker, set by the first view. */
	public static String ua;
	
	public WebViewBase(Context context) {
		super(context);
		this.context = context;
		webViewBaseClient = new WebViewBaseClient();
		webViewBaseChromeClient = new WebViewBaseChromeClient();
		initSetting();
		// Computed once, from the first view's default agent; this class never applies it to the
		// settings.
		if (ua == null) {
			ua = settings.getUserAgentString() + " jaltano_h5sdk";
		}
	}

	@SuppressLint("NewApi")
	private void initSetting(){
		settings = getSettings();
		settings.setJavaScriptEnabled(true);  // 启用js
		settings.setJavaScriptCanOpenWindowsAutomatically(true); // 可以打开js窗口
		settings.setAppCacheEnabled(true); // 启用application缓存

		CookieManager.getInstance().setAcceptCookie(true); // 设置  接收cookie

		addJavascriptInterface(javaInterface, "android");
		
		setWebViewClient(webViewBaseClient);
		setWebChromeClient(webViewBaseChromeClient);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote content debugging is turned on only on KitKat or later and only for builds
			// marked debuggable.
			if ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) )
				WebView.setWebContentsDebuggingEnabled(true);
		}
	}
	
	public void setQuitInterface(JavaInterface.QuitInterface quitInterface) {
		javaInterface.setQuitInterface(quitInterface);
	}
	
	public static JavaInterface getJavaInterface() {
		return javaInterface;
	}
	
	public void setWebPayInterface(JavaInterface.WebPayInterface webPayInterface) {
		javaInterface.setWebPayInterface(webPayInterface);
	}
	
	/**
	 * Both clients forward events to the loader, so it must be set before loading starts.
	 */
	public void setPageLoader(IPageLoader pageLoadInterface) {
		webViewBaseClient.setPageLoader(pageLoadInterface);	
		webViewBaseChromeClient.setPageLoader(pageLoadInterface);
	}
}
