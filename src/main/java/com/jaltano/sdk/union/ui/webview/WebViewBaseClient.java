package com.jaltano.sdk.union.ui.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;

/**
 * WebViewBase 的页面加载回调, 转交给 IPageLoader
 */
public class WebViewBaseClient extends WebViewClient {

    /**
     * This can stay null. Each callback checks it, so events that arrive before setPageLoader are
     * dropped.
     */
    private IPageLoader pageLoader;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageLoader != null) {
            pageLoader.onPageFinished(url);
        }
    }

    /**
     * This is the older error callback with an int code. The super implementation is not called.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (pageLoader != null) {
            pageLoader.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public void setPageLoader(IPageLoader pageLoadInterface) {
        pageLoader = pageLoadInterface;
    }
}
