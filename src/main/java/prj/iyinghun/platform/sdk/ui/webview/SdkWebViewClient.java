package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;

/**
 * Reports page-finished and load errors of an SdkWebView to the screen hosting it.
 */
public class SdkWebViewClient extends WebViewClient {

    private IPageLoader buyCallback;

    public void setBuyCallback(IPageLoader buyCallback) {
        this.buyCallback = buyCallback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (buyCallback != null) {
            buyCallback.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (buyCallback != null) {
            buyCallback.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
