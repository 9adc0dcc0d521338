package prj.iyinghun.platform.sdk.ibn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import testsupport.SdkTestCase;
import testsupport.YsdkPlayer;

/** Job 13: buying after init switched the game to the union channel. */
public class BN_YingHunSDKTest extends SdkTestCase {

    private Activity game;

    /** The game buys; the union pay screen (its web cashier) opens; returns its page bridge. */
    private JavaInterface openUnionCashier(Calls buy) throws Exception {
        // The buy goes through the union channel that init switched to.
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), buy);
        assertTrue(idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent intent = shadowOf(game).getNextStartedActivity();
        // After the switch the buy opens the union WebViewActivity, not the platform cashier.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject pay = new JSONObject(intent.getStringExtra("BASIC_PARAMS"));
        // The union pay carries the platform's latest order, amount 600, rate 10, the token from
        // onLoginRsp and the platform notify URL.
        assertEquals(server.orders().get(server.orders().size() - 1), pay.getString("cp_trade_no"));
        assertEquals("600", pay.getString("total_fee"));
        assertEquals("10", pay.getString("exchange_rate"));
        assertEquals("tok2002", pay.getString("access_token"));
        assertEquals("https://pay.gameplatform.example/api/notify", pay.getString("notify_url"));
        WebViewActivity cashier = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The union pay manager takes a new payment 1 s after its cashier opened.
        idleFor(1000);
        WebView view = (WebView) ((ViewGroup) cashier.findViewById(android.R.id.content)).getChildAt(0);
        return (JavaInterface) shadowOf(view).getJavascriptInterface("android");
    }

    @Test
    public void unionPayResultsMapToBuyCodes() throws Exception {
        // isSwBn 1 in the init reply switches the game to the union channel, whose platform then
        // reads bingniao.
        server.initContent().put("isSwBn", 1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        assertEquals(64, init.await());
        assertEquals("bingniao", ChannelManager.getInstance().getPlatform());
        // The union login screen opens; the game's server then hands back the verified player.
        YH_Platform.getInstance().login(game, new Calls());
        // Only the union login screen opening is checked; the verified login comes from
        // onLoginRsp, which answers 7.
        assertEquals(ActivityContainer.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        Calls rsp = new Calls();
        YH_Platform.getInstance().onLoginRsp("{\"userId\":\"u2002\",\"accessToken\":\"tok2002\","
                + "\"sdkData\":{\"channelUid\":\"bn2002\"}}", rsp);
        assertEquals(7, rsp.await());

        Calls paid = new Calls();
        openUnionCashier(paid).onPayResult(1);
        assertEquals(32, paid.await());
        assertEquals("支付成功", paid.lastData().optString("msg"));
        // The platform order request carries channel id 2 after the switch.
        assertEquals("2", server.requests("pay.gameplatform.example", "api/request").get(0).get("channelId"));

        Calls cancelled = new Calls();
        openUnionCashier(cancelled).showPayQuitDialog();
        Dialog quit = ShadowDialog.getLatestDialog();
        // Closing the quit dialog cancels with 34 and names the second buy's order.
        quit.findViewById(UIManager.getID(game, "bn_dialog_pay_quit_btn_close")).performClick();
        assertEquals(34, cancelled.await());
        assertEquals(server.orders().get(1), cancelled.lastData().optString("yh_order_id"));

        Calls failed = new Calls();
        // Pay result 0 maps to 33.
        openUnionCashier(failed).onPayResult(0);
        assertEquals(33, failed.await());
        assertEquals(33, failed.lastData().optInt("code"));
    }
}
