package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * In-SDK pay page opened by H5Buy on the order's pay URL; the page reports its result through
 * BuyJSInterface, which H5Buy reads when the player returns.
 */
@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class BuyWebViewActivity extends Activity {

    public static final String PARAM_URL = "PARAM_URL";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true); // 设置DOM storage已经启用
        webView.setWebViewClient(new BuyWebViewClient());
        // The page reaches BuyJSInterface under the name "android".
        webView.addJavascriptInterface(new BuyJSInterface(this), "android");

        String url = getIntent().getStringExtra(PARAM_URL);
        Log.i("BuyWebViewActivity, load url: " + url);
        webView.loadUrl(url);
        setContentView(webView);
    }

    /**
     * Leaves without a page result, so buyCode stays -1 and H5Buy checks the order with the server.
     */
    @Override
    public void onBackPressed() {
        Log.i(getClass().getSimpleName() + ", onBackPressed");
        // Back does not walk WebView history, so one press leaves the pay page.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }

    private static final class BuyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load, and the page does not go on loading.
            handler.cancel(); // 证书错误时停止加载
        }
    }
}
