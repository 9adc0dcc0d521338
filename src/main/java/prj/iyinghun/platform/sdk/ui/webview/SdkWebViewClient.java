package prj.iyinghun.platform.sdk.ui.webview;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;
import com.jaltano.sdk.union.ui.webview.WebViewBaseClient;

/**
 * Reports page-finished and load errors of an SdkWebView to the screen hosting it, as
 * WebViewBaseClient does for the union's web views.
 */
public class SdkWebViewClient extends WebViewBaseClient {

    /**
     * Despite the name, any IPageLoader may be passed, and it becomes the page loader.
     */
    public void setBuyCallback(IPageLoader buyCallback) {
        setPageLoader(buyCallback);
    }
}
