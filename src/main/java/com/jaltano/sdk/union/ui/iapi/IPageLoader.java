package com.jaltano.sdk.union.ui.iapi;

import android.webkit.WebView;

/**
 * 页面加载回调
 */
public interface IPageLoader  {

    /*
                页面加载进度
            */
    void onProgressChanged(int newProgress);

    /**
     * 页面加载完毕
     * @param url 加载完毕的url
     */
    void onPageFinished(String url);

    /**
     * 加载错误处理
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
