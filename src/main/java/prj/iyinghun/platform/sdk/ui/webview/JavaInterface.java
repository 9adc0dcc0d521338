package prj.iyinghun.platform.sdk.ui.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * Bridge of the web cashier page ("android"): hands the order to the page and passes the page's
 * pay and quit requests to the listeners of the hosting screen.
 */
public class JavaInterface {

    /**
     * All four fields are static, so every instance and later screen sees the values of the last
     * call.
     */
    private static String payParams; // 支付参数
    private static int type;
    private static String payType;
    private static String startUrl;
    private BuyJSInterface.QuitListener quitListener;
    private WebPayListener webPayListener;

    @JavascriptInterface
    public String getPayParams() {
        // This returns whatever setPayParams stored last, or null if it never ran.
        return payParams;
    }

    public static void setPayParams(String payParams) {
        JavaInterface.payParams = payParams;
    }

    public static int getType() {
        return type;
    }

    public static void setType(int type) {
        JavaInterface.type = type;
    }

    /**
     * Returns the text "null" when the page gave no start URL, so that no pay URL matches it.
     */
    public static String getStartUrl() {
        if (TextUtils.isEmpty(startUrl)) {
            // The substitute is written back, so "null" stays until requestPayOrder2 brings a new
            // URL.
            startUrl = "null";
        }
        return startUrl;
    }

    public void setQuitInterface(BuyJSInterface.QuitListener quitListener) {
        this.quitListener = quitListener;
    }

    public void setWebPayInterface(WebPayListener webPayListener) {
        this.webPayListener = webPayListener;
    }

    /**
     * 请求支付
     */
    @JavascriptInterface
    public void requestPayOrder2(int type, String params, String payType, String startUrl) {
        Log.i(getClass().getSimpleName() + ", webview call requestPayOrder2(type: " + type + ", params: " + params
                + ", payType: " + payType + ", startUrl: " + startUrl + ")");
        // Only type, payType and startUrl are kept. params goes straight to the listener and does
        // not replace payParams.
        JavaInterface.type = type;
        JavaInterface.payType = payType;
        JavaInterface.startUrl = startUrl;
        // setWebPayInterface must have run before the page calls, because the listener is used
        // without a null check.
        webPayListener.invokePay(type, params);
    }

    @JavascriptInterface
    public void invokePay(int type, String params) {
        Log.i(getClass().getSimpleName() + ", webview call invokePay(type: " + type + ", params: " + params + ")");
        webPayListener.invokePay(type, params);
    }

    /**
     * 退出至游戏界面
     */
    @JavascriptInterface
    public void back2Game() {
        // setQuitInterface must have run before the page calls.
        quitListener.back2Game();
    }

    /**
     * 退出整个界面
     */
    @JavascriptInterface
    public void onQuit() {
        quitListener.onQuit();
    }

    /**
     * 返回上级界面
     */
    @JavascriptInterface
    public void back2LastPage() {
        quitListener.back2LastPage();
    }

    public interface WebPayListener {

        void invokePay(int type, String params);
    }
}
