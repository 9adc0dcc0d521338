package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;

/**
 * Reports the load progress of an SdkWebView to the screen hosting it.
 */
public class SdkWebChromeClient extends WebChromeClient {

    private IPageLoader buyCallback;

    public void setBuyCallback(IPageLoader buyCallback) {
        this.buyCallback = buyCallback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (buyCallback != null) {
            buyCallback.onProgressChanged(newProgress);
        }
    }
}
