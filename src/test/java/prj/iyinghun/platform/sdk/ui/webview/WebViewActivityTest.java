package prj.iyinghun.platform.sdk.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import testsupport.SdkTestCase;
import testsupport.YsdkPlayer;

/** Job 12: the web cashier page (no BuyActivity), driven through the page's bridge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebViewActivityTest extends SdkTestCase {

    private final Calls buy = new Calls();
    private ActivityController<WebViewActivity> cashier;
    private JavaInterface page;

    @Before
    public void openCashier() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkPlayer.signIn(game);
        // With no BuyActivity and the platform cashier on, buy opens WebViewActivity.
        ChannelManager.getInstance().setBuyActivity(false);
        server.setPlatformCashier(true);
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), buy);
        assertTrue(idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the started intent, so it is fed to a controller here.
        cashier = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView view = (WebView) ((ViewGroup) cashier.get().findViewById(android.R.id.content)).getChildAt(0);
        // The page URL carries the amount, 600, and the product name.
        assertEquals("https://pay.vendor.example/pay/center?total_fee=600&product=钻石", shadowOf(view).getLastLoadedUrl());
        // The page reaches the SDK through the bridge registered as "android".
        page = (JavaInterface) shadowOf(view).getJavascriptInterface("android");
    }

    /** The page's pay button: asks for an order of the given type; returns the pay intent. */
    private Intent payWith(int type, String startUrl) {
        page.requestPayOrder2(type, page.getPayParams(), "h5", startUrl);
        assertTrue(idleUntil(() -> shadowOf(cashier.get()).peekNextStartedActivity() != null));
        return shadowOf(cashier.get()).getNextStartedActivity();
    }

    private String order() {
        return server.orders().get(0);
    }

    @Test
    public void orderPaidInAnOutsideAppAnswersPaid() throws Exception {
        assertEquals("cp1", new JSONObject(page.getPayParams()).getString("cp_order_id"));
        Intent pay = payWith(1000, server.base());
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(server.url("stand-in/cashier?order=" + order()), pay.getDataString());
        server.markPaid(order());
        // Coming back from the outside app is what makes the cashier check the order; the 2 s let
        // that query finish.
        cashier.pause().resume();
        idleFor(2000);
        assertEquals(32, buy.await());
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void quitFromThePageCancels() {
        page.onQuit();
        assertEquals(34, buy.await());
        assertEquals("支付取消", buy.lastData().optString("msg"));
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void networkFailurePassesOnFailedAndKeepsThePage() {
        // Only the first order request fails.
        server.failNext("pay.gamepay.example", "pay/request", 1);
        page.requestPayOrder2(1000, page.getPayParams(), "h5", "alipays://platformapi");
        assertEquals(33, buy.await());
        // The page stays open so the player can try again.
        assertFalse(cashier.get().isFinishing());
        // The player tries again and the pay page reports the payment.
        BuyWebViewActivity pay = Robolectric.buildActivity(BuyWebViewActivity.class,
                payWith(1000, "alipays://platformapi")).setup().get();
        WebView view = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        ((BuyJSInterface) shadowOf(view).getJavascriptInterface("android")).onBuyResult(1);
        // The resume after the pay page is what reports the payment.
        cashier.pause().resume();
        // The second code follows the earlier 33.
        assertTrue(idleUntil(() -> buy.codes.size() == 2));
        assertEquals(32, (int) buy.codes.get(1));
    }
}
