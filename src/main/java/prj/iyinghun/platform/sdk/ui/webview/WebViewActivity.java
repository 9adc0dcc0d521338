package prj.iyinghun.platform.sdk.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.BuyActivity;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.buy.BuyRouter;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * Web cashier screen: shows the pay page in an SdkWebView, runs the payment the page asks for and
 * reports every outcome through the callback held by BuyManager.
 */
public class WebViewActivity extends Activity implements JavaInterface.WebPayListener,
        BuyJSInterface.QuitListener, IPageLoader {

    public static final String PARAM_URL = "PARAM_URL";

    public static final String BASIC_PARAMS = "BASIC_PARAMS";

    private SdkWebView webView;

    /**
     * The order BuyManager passed in; H5Buy places the order from these, not from the page's params.
     */
    private HashMap<String, Object> basicParams;

    public HashMap<String, Object> getBasicParams() {
        return basicParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString(PARAM_URL);
        try {
            // If BASIC_PARAMS is missing or not JSON, basicParams stays null and the page still
            // loads.
            basicParams = HttpParam.jsonToMap(new JSONObject(bundle.getString(BASIC_PARAMS)));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WebViewActivity, basic params error: " + e.getMessage());
        }

        webView = new SdkWebView(this);
        webView.setBuyCallback(this);
        // Both listeners go through static setters and are set before loadUrl, so the page's first
        // bridge call finds them.
        SdkWebView.setWebPayListener(this);
        SdkWebView.setQuitListener(this);

        Log.i("WebViewActivity, load url: " + url);
        webView.loadUrl(url);
        setContentView(webView);
    }

    /**
     * 调起支付
     */
    @Override
    public void invokePay(final int type, final String params) {
        // Bridge calls arrive off the UI thread, so the payment is started on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("WebViewActivity, invokePay, type: " + type);
                try {
                    JSONObject payParamJson = new JSONObject(params);
                    // The page's params must parse as a JSON object. If they don't, only a toast
                    // shows and the BuyManager callback is not called.
                    BuyManager.getInstance().invokePay(WebViewActivity.this, BuyRouter.BuyType.UNKNOWN, payParamJson,
                            new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            Log.i("WebViewActivity, buy finished. retCode: " + retCode + ", data: " + data);
                            // Every pay outcome, success or not, is handed to
                            // BuyActivity.passOnResult.
                            BuyActivity.passOnResult(WebViewActivity.this, retCode, data);
                        }
                    });
                } catch (Exception e) {
                    MyCommon.showText(WebViewActivity.this, "获取订单参数出错");
                    e.printStackTrace();
                    Log.e("WebViewActivity, invokePay error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * The player leaves the cashier without paying: reported as a cancel.
     */
    @Override
    public void onQuit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("WebViewActivity, onQuit");
                BuyManager.getInstance().getCallback().onFinished(34, MyCommon.jsonMsg("支付取消"));
                finish();
            }
        });
    }

    @Override
    public void back2Game() {
        Log.i("WebViewActivity, back2Game");
        // This reports the same cancel as onQuit and closes the screen.
        onQuit();
    }

    @Override
    public void back2LastPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("WebViewActivity, back2LastPage");
                // With no history this does nothing: no result is reported and the screen stays.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.i(getClass().getSimpleName() + ", onBackPressed");
        // Back walks page history first; only on the first page does it report a cancel and close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onQuit();
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        Log.d("WebViewActivity, progress: " + newProgress);
    }

    @Override
    public void onPageFinished(String url) {
        Log.i("WebViewActivity, onPageFinished: " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("WebViewActivity, load error: " + errorCode + ", " + description + ", url: " + failingUrl);
        // Every load error shows a toast, and the screen stays open.
        MyCommon.showText(this, "加载失败");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the active payer check its result when the player comes back from the pay page or
        // an outside app.
        BuyManager.getInstance().notifyResume(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }
}
