package prj.iyinghun.platform.sdk.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import testsupport.SdkTestCase;
import testsupport.YsdkPlayer;

/** Job 11: the platform cashier (BuyActivity) the pay init switches on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuyActivityTest extends SdkTestCase {

    private Activity game;
    private final Calls buy = new Calls();
    private ActivityController<BuyActivity> cashier;

    @Before
    public void openCashier() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkPlayer.signIn(game);
        // The shell sets this once init answered 64.
        ChannelManager.getInstance().setBuyActivity(true);
        // The pay server chooses the platform cashier, so the buy starts BuyActivity.
        server.setPlatformCashier(true);
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(1999), buy);
        // The buy starts the cashier asynchronously; Robolectric only records the intent, so the
        // cashier is launched by hand.
        assertTrue(idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
        cashier = Robolectric.buildActivity(BuyActivity.class, intent).setup();
    }

    private void tap(String id) {
        // Ids are looked up by name through UIManager at run time.
        cashier.get().findViewById(UIManager.getID(cashier.get(), id)).performClick();
    }

    /** Taps the confirm button and opens the pay page of the order. */
    private BuyWebViewActivity confirm() {
        tap("iyh_btn_ok");
        assertTrue(idleUntil(() -> shadowOf(cashier.get()).peekNextStartedActivity() != null));
        Intent page = shadowOf(cashier.get()).getNextStartedActivity();
        // The page URL must carry the order the server issued last.
        String order = server.orders().get(server.orders().size() - 1);
        assertEquals(server.url("stand-in/cashier?order=" + order), page.getStringExtra("PARAM_URL"));
        return Robolectric.buildActivity(BuyWebViewActivity.class, page).setup().get();
    }

    private static BuyJSInterface bridge(BuyWebViewActivity page) {
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return (BuyJSInterface) shadowOf(view).getJavascriptInterface("android");
    }

    /** The player comes back to the cashier from the pay page. */
    private void backToCashier() {
        // Pause then resume is how the cashier learns the player came back from the pay page.
        cashier.pause().resume();
    }

    private String payType() {
        return server.requests("pay.gamepay.example", "pay/request").get(0).get("payType");
    }

    @Test
    public void weChatOrderLeftUnpaidAnswersUnknown() {
        TextView amount = cashier.get().findViewById(UIManager.getID(cashier.get(), "iyh_tv_product_amount"));
        // The order of 1999 shows as 19.99, so amounts are in hundredths.
        assertEquals("19.99", amount.getText().toString());
        tap("iyh_wx_view");
        confirm().onBackPressed();
        backToCashier();
        // Leave 2 s for the order query that follows the return; an order still unpaid answers 37.
        idleFor(2000);
        assertEquals(37, buy.await());
        // The iyh_wx_view option sends payType 2000, the iyh_ali_view option 1000.
        assertEquals("2000", payType());
        assertEquals(server.orders().get(0),
                server.requests("pay.gamepay.example", "api/getOrderInfo").get(0).get("orderId"));
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void aliPayOrderPaidAnswersPaid() {
        tap("iyh_wx_view");
        // When one option is tapped after another, the last one chosen is used.
        tap("iyh_ali_view");
        confirm().onBackPressed();
        // The order is marked paid before the return, so the follow-up query reports it paid and
        // the buy answers 32.
        server.markPaid(server.orders().get(0));
        backToCashier();
        idleFor(2000);
        assertEquals(32, buy.await());
        assertEquals("1000", payType());
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void pageResultsMapToBuyCodes() {
        // A result from the page itself settles the buy: 3 maps to 34, with no order query.
        bridge(confirm()).onBuyResult(3);
        backToCashier();
        assertEquals(34, buy.await());
        assertTrue(server.requests("pay.gamepay.example", "api/getOrderInfo").isEmpty());

        // A second buy needs a fresh cashier; the field is replaced so confirm() and
        // backToCashier() act on it.
        Calls again = new Calls();
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(1999), again);
        assertTrue(idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
        cashier = Robolectric.buildActivity(BuyActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Page result 2 maps to 33.
        bridge(confirm()).onBuyResult(2);
        backToCashier();
        assertEquals(33, again.await());
    }

    @Test
    public void closeButtonCancels() {
        tap("iyh_btn_close");
        assertEquals(34, buy.await());
        assertTrue(cashier.get().isFinishing());
        // Closing before confirming never requests a payment.
        assertTrue(server.requests("pay.gamepay.example", "pay/request").isEmpty());
    }

    @Test
    public void networkFailurePassesOnFailedAndKeepsTheCashier() {
        // Only the first pay/request fails.
        server.failNext("pay.gamepay.example", "pay/request", 1);
        tap("iyh_btn_ok");
        // The failure answers 33 at once, yet the cashier stays open for another try.
        assertEquals(33, buy.await());
        assertTrue(ShadowToast.showedToast("网络异常~"));
        assertFalse(cashier.get().isFinishing());
        // The player tries again and the page reports the payment.
        bridge(confirm()).onBuyResult(1);
        // Page result 1 maps to 32, so the callback ends with two codes, 33 then 32.
        backToCashier();
        assertTrue(idleUntil(() -> buy.codes.size() == 2));
        assertEquals(32, (int) buy.codes.get(1));
    }
}
