package prj.iyinghun.platform.sdk.ui.webview;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;
import com.jaltano.sdk.union.ui.webview.WebViewBaseChromeClient;

/**
 * Reports the load progress of an SdkWebView to the screen hosting it, as WebViewBaseChromeClient
 * does for the union's web views.
 */
public class SdkWebChromeClient extends WebViewBaseChromeClient {

    /**
     * Despite the name, any IPageLoader may be passed, and it becomes the page loader.
     */
    public void setBuyCallback(IPageLoader buyCallback) {
        setPageLoader(buyCallback);
    }
}
