package prj.iyinghun.platform.sdk.ui.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * Bridge of the pay page opened by H5Buy: the page reports its result here and closes itself.
 */
public class BuyJSInterface {

    /**
     * Last result reported by the pay page: 1 paid, 2 failed, 3 cancelled, -1 none yet.
     * H5Buy reads it when the player returns; BuyRouter.init resets it before every payment.
     */
    public static int buyCode = -1;

    private Activity host;

    public BuyJSInterface(Activity host) {
        this.host = host;
    }

    /**
     * 购买结果回调
     */
    @JavascriptInterface
    public void onBuyResult(int result) {
        Log.i("BuyJSInterface, onBuyResult: " + result);
        // The result is stored before finishing, so H5Buy can read it once the host is gone.
        buyCode = result;
        host.finish();
    }

    /**
     * 退出至游戏界面
     */
    @JavascriptInterface
    public void back2Game() {
        Log.i("BuyJSInterface, back2Game");
        // This closes the page without touching buyCode.
        host.finish();
    }

    /**
     * WebViewActivity implements this for JavaInterface's quit calls.
     */
    public interface QuitListener {

        void onQuit();

        void back2LastPage();

        void back2Game();
    }
}
