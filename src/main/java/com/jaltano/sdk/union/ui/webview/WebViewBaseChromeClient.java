/*
 * Forwards WebView load progress to an IPageLoader; setPageLoader must be called before any
 * progress event, because the field is used without a null check.
 */
package com.jaltano.sdk.union.ui.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;

public class WebViewBaseChromeClient extends WebChromeClient {

	private IPageLoader pageLoader;
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		pageLoader.onProgressChanged(newProgress);
	}
	
	public void setPageLoader(IPageLoader pageLoadInterface) {
		pageLoader = pageLoadInterface;
	}
}
