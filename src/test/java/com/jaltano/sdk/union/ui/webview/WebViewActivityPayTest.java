package com.jaltano.sdk.union.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import java.util.Arrays;

import testsupport.UnionPayTestCase;

/** Job 35: the web cashier a game's onPay opens when the pay screen is switched off. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebViewActivityPayTest extends UnionPayTestCase {

    /**
     * Pay type 30 is also the suffix of the api/request path the order goes to.
     */
    private static final int H5_PAY = 30;

    private ActivityController<WebViewActivity> cashier;
    private JavaInterface page;

    @Before
    public void webCashier() {
        // With the pay screen off, onPay opens the web cashier instead.
        UnionSDK.getInstance().setPayActivity(false);
    }

    @Test
    public void h5PayLeftUnpaid() throws Exception {
        Intent intent = openCashier();
        // type and userName are sent as the text "null", and the product name is URL-encoded.
        assertEquals("https://pay-host.example/index/pay?type=null&exchange_rate=10&total_fee=600&product=" + Uri.encode("60元宝")
                + "&userName=null&sdk_version=3.0&sdk_type=bnsdk&my_sdk_version=2.1.4.2",
                intent.getStringExtra("PARAM_URL"));
        assertEquals("game-token-1", new JSONObject(page.getPayParams()).getString("access_token"));

        page.requestPayOrder(H5_PAY, page.getPayParams(), "web");
        Intent web = awaitStarted(cashier.get());
        assertEquals(PayWebViewActivity.class.getName(), web.getComponent().getClassName());
        String order = server.orders().get(0);
        assertEquals(server.url("stand-in/cashier?jh_trade_no=" + order), web.getStringExtra("PARAM_URL"));
        // Pause then resume stands for coming back from the pay page; the 2 s let the order check
        // that follows run.
        cashier.pause().resume();
        idleFor(2000);

        // An order left unpaid ends with 34 and a backState call for that order.
        assertEquals(34, result.await());
        assertEquals(order, server.requests("union.sdk-union.example", "api/backState").get(0).get("order_sn"));
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void h5PayPaid() {
        openCashier();
        page.requestPayOrder(H5_PAY, page.getPayParams(), "web");
        awaitStarted(cashier.get());
        server.markPaid(server.orders().get(0));
        cashier.pause().resume();
        idleFor(2000);

        // A paid order ends with 32.
        assertEquals(32, result.await());
    }

    @Test
    public void wechatLinkStartingWithStartUrlGoesToTheSystem() {
        openCashier();
        // The start URL given is a prefix of the link, so the link is handed to the system as
        // ACTION_VIEW.
        page.requestPayOrder2(H5_PAY, page.getPayParams(), "weixin", server.url("stand-in/cashier"));
        Intent wx = awaitStarted(cashier.get());
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertEquals(server.url("stand-in/cashier?jh_trade_no=" + server.orders().get(0)), wx.getDataString());
        server.markPaid(server.orders().get(0));
        cashier.pause().resume();
        idleFor(2000);

        assertEquals(32, result.await());
    }

    @Test
    public void alipayInTheCashierPaysTheGamesOrder() {
        openCashier();
        page.invokePay(0, "{}");
        Intent web = awaitStarted(cashier.get());
        assertEquals(PayWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(server.requests("pay.sdk-union.example", "api/request/1").get(0).get("order_data")
                .contains("cp-1001"));
        // The cashier stays paused while the Alipay page is in front, and the result is read on
        // resume.
        cashier.pause();
        ActivityController<PayWebViewActivity> alipay = Robolectric.buildActivity(PayWebViewActivity.class, web).setup();
        WebView view = (WebView) ((ViewGroup) alipay.get().findViewById(android.R.id.content)).getChildAt(0);
        ((PayJSInterface) shadowOf(view).getJavascriptInterface("android")).onBuyResult(1);
        cashier.resume();

        assertEquals(32, result.await());
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void alipayPageClosedAnswersPending() {
        openCashier();
        page.invokePay(0, "{}");
        Intent web = awaitStarted(cashier.get());
        cashier.pause();
        // Going back from the Alipay page leaves the result unknown.
        Robolectric.buildActivity(PayWebViewActivity.class, web).setup().get().onBackPressed();
        cashier.resume();
        idle();

        // Exactly one callback, 35, with no later 32 or 34.
        assertEquals(Arrays.asList(35), result.codes);
        assertEquals("支付关闭,结果请以游戏币到账为准", result.lastData().optString("msg"));
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void pageReportsPaid() {
        openCashier();
        page.onPayResult(1);

        assertEquals(32, result.await());
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void backOnTheCashierAsksBeforeClosing() {
        openCashier();
        // Back alone does not close the cashier; it only opens the quit dialog.
        cashier.get().onBackPressed();
        idle();
        assertFalse(cashier.get().isFinishing());
        ShadowDialog.getLatestDialog().findViewById(UIManager.getID(game, "bn_dialog_pay_quit_btn_close")).performClick();

        assertEquals(34, result.await());
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void payQuitDialogContinuesOrCloses() {
        openCashier();
        page.showPayQuitDialog();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Continue only dismisses the dialog, and sends the game no result.
        dialog.findViewById(UIManager.getID(game, "bn_dialog_pay_quit_btn_continue")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(result.codes.isEmpty());
        assertFalse(cashier.get().isFinishing());

        page.showPayQuitDialog();
        idle();
        ShadowDialog.getLatestDialog().findViewById(UIManager.getID(game, "bn_dialog_pay_quit_btn_close")).performClick();

        assertEquals(34, result.await());
        assertEquals("支付取消", result.lastData().optString("msg"));
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void orderRequestFailureKeepsThePage() {
        // Only the first order request fails, so the second attempt goes through.
        server.failNext("pay.sdk-union.example", "api/request/" + H5_PAY, 1);
        openCashier();
        page.requestPayOrder(H5_PAY, page.getPayParams(), "web");

        assertEquals(33, result.await());
        assertEquals("网络异常~", result.lastData().optString("msg"));
        assertFalse(cashier.get().isFinishing());
        page.requestPayOrder(H5_PAY, page.getPayParams(), "web");
        assertEquals(PayWebViewActivity.class.getName(), awaitStarted(cashier.get()).getComponent().getClassName());
        cashier.pause().resume();
        idleFor(2000);
        // The retried order is never paid, so it ends with 34 after the earlier 33.
        assertTrue(idleUntil(() -> result.codes.size() == 2));
        assertEquals(Arrays.asList(33, 34), result.codes);
    }

    /** The game pays; the cashier page opens and has loaded (the SDK lets it pay after 1 s). */
    private Intent openCashier() {
        UnionSDK.getInstance().onPay(game, order(), result);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        cashier = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView view = (WebView) ((ViewGroup) cashier.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra("PARAM_URL"), shadowOf(view).getLastLoadedUrl());
        page = (JavaInterface) shadowOf(view).getJavascriptInterface("android");
        idleFor(1000);
        return intent;
    }

    private static Intent awaitStarted(Activity from) {
        // The intent is kept in an array because the lambda cannot assign a local, and
        // getNextStartedActivity removes the intent it returns.
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return next[0];
    }
}
