/*
 * Extends IPageLoader with WebView page callbacks for load progress, finished pages and load
 * errors.
 */
package com.jaltano.h5sdk.iapi;

import android.webkit.WebView;

public interface H5IPageLoader extends com.jaltano.sdk.union.ui.iapi.IPageLoader {
	public void onProgressChanged(int progress);
	public void onPageFinished(String url);
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
