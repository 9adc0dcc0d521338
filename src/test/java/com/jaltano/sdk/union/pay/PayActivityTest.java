package com.jaltano.sdk.union.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.ui.webview.PayJSInterface;
import com.jaltano.sdk.union.ui.webview.PayWebViewActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import testsupport.UnionPayTestCase;

/** Jobs 33 and 34: the pay screen a game's onPay opens, paying with Alipay or WeChat. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayActivityTest extends UnionPayTestCase {


    @Test
    public void alipayWebPageReportsFailure() {
        HashMap<String, Object> order = order();
        // total_fee is in hundredths: 1999 is shown as "19.99".
        order.put("total_fee", 1999);
        ActivityController<PayActivity> pay = openPayScreen(order);
        assertEquals("60元宝", text(pay.get(), "bn_tv_product_name"));
        assertEquals("19.99", text(pay.get(), "bn_tv_product_amount"));
        click(pay.get(), "bn_btn_ok");
        Intent page = awaitStarted(pay.get());
        assertEquals(PayWebViewActivity.class.getName(), page.getComponent().getClassName());
        Map<String, String> request = server.requests("pay.sdk-union.example", "api/request/1").get(0);
        // With the web page path, the order request carries as_type "1"; the SDK path further down
        // sends none.
        assertEquals("1", request.get("as_type"));
        assertTrue(request.get("order_data").contains("game-token-1"));

        WebView view = openAlipayPage(pay, page);
        assertEquals(server.url("stand-in/cashier?jh_trade_no=" + server.orders().get(0)),
                shadowOf(view).getLastLoadedUrl());
        page(view).onBuyResult(0);
        // The result is checked only after PayActivity comes back to the front, as it would when
        // the page closes.
        pay.resume();

        assertEquals(33, result.await());
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void backOnAlipayWebPageIsPassedOnAsFailure() {
        ActivityController<PayActivity> pay = openPayScreen();
        click(pay.get(), "bn_btn_ok");
        Intent page = awaitStarted(pay.get());
        // PayActivity goes behind the page, as on a device, before the page handles back.
        pay.pause();
        ActivityController<PayWebViewActivity> web = Robolectric.buildActivity(PayWebViewActivity.class, page).setup();
        web.get().onBackPressed();
        assertTrue(web.get().isFinishing());
        pay.resume();

        assertEquals(33, result.await());
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void alipaySdkWithoutNetworkFails() {
        Bundle meta = shadowOf(game.getPackageManager())
                .getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        // With this meta-data the order carries no as_type and no web page is started.
        meta.putString("BN_IS_OPEN_A_S", "true");
        // The Alipay SDK refuses a call within 3 s of the last one, and the clock starts near 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ActivityController<PayActivity> pay = openPayScreen();
        click(pay.get(), "bn_btn_ok");

        assertEquals(33, result.await());
        assertEquals(null, server.requests("pay.sdk-union.example", "api/request/1").get(0).get("as_type"));
        assertEquals(null, shadowOf(pay.get()).getNextStartedActivity());
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void closeButtonCancels() {
        ActivityController<PayActivity> pay = openPayScreen();
        click(pay.get(), "bn_btn_pay_close");

        assertEquals(34, result.await());
        assertEquals("支付取消", result.lastData().optString("msg"));
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void payAskedAgainWhileTheScreenOpensLeavesTheResultToTheFirstCaller() {
        Calls second = new Calls();
        UnionSDK.getInstance().onPay(game, order(), result);
        // The second onPay comes before the screen exists; only the first caller's callback may
        // get the result.
        UnionSDK.getInstance().onPay(game, order(), second);
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        idleFor(1000);
        click(pay.get(), "bn_btn_pay_close");

        assertEquals(34, result.await());
        assertTrue(second.codes.isEmpty());
    }

    @Test
    public void orderRequestFailureKeepsTheScreen() {
        // Only the first order request fails, so the second click below gets through.
        server.failNext("pay.sdk-union.example", "api/request/1", 1);
        ActivityController<PayActivity> pay = openPayScreen();
        click(pay.get(), "bn_btn_ok");

        assertEquals(33, result.await());
        assertEquals("网络异常~", result.lastData().optString("msg"));
        assertEquals("网络异常~", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.get().isFinishing());
        click(pay.get(), "bn_btn_ok");
        // The same callback takes a second result after the failure: 33, then 34.
        page(openAlipayPage(pay, awaitStarted(pay.get()))).onBuyResult(2);
        pay.resume();
        assertEquals(Arrays.asList(33, 34), result.codes);
    }

    @Test
    public void wechatNotInstalled() {
        ActivityController<PayActivity> pay = openPayScreen();
        click(pay.get(), "bn_wxpay_view");
        click(pay.get(), "bn_btn_ok");

        assertEquals(33, result.await());
        assertEquals("请确认 是否已安装微信客户端", result.lastData().optString("msg"));
        // The WeChat order request is sent even when WeChat is not installed.
        assertEquals(1, server.requests("pay.sdk-union.example", "api/request/20").size());
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void wechatLeftUnpaid() {
        ActivityController<PayActivity> pay = payWithWechat();
        pay.resume();
        idleFor(1000);

        assertEquals(34, result.await());
        // Coming back unpaid reports the order number to backState.
        assertEquals(server.orders().get(0),
                server.requests("union.sdk-union.example", "api/backState").get(0).get("order_sn"));
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void wechatPaid() {
        ActivityController<PayActivity> pay = payWithWechat();
        // Marked paid before resume, so the check made on coming back sees the payment.
        server.markPaid(server.orders().get(0));
        pay.resume();
        idleFor(1000);

        assertEquals(32, result.await());
    }

    /** Pays with WeChat installed up to the hand-over of the cashier's weixin:// link to the system. */
    private ActivityController<PayActivity> payWithWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        ActivityController<PayActivity> pay = openPayScreen();
        click(pay.get(), "bn_wxpay_view");
        click(pay.get(), "bn_btn_ok");
        // Both are needed: the order number for the URL, and the WebView for the redirect below.
        assertTrue(idleUntil(() -> !server.orders().isEmpty() && hiddenWebView() != null));
        WebView hidden = hiddenWebView();
        assertEquals(server.url("stand-in/cashier?jh_trade_no=" + server.orders().get(0)),
                shadowOf(hidden).getLastLoadedUrl());
        // The cashier page redirects to WeChat.
        shadowOf(hidden).getWebViewClient().onPageStarted(hidden, "weixin://wap/pay?prepayid=wx1", null);
        Intent wx = awaitStarted(pay.get());
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", wx.getDataString());
        // WeChat is now in front; callers resume PayActivity to simulate the return.
        pay.pause();
        return pay;
    }

    /** The page ZwxPay loads out of sight (never attached to a layout, so reached by reflection). */
    private static WebView hiddenWebView() {
        try {
            // Depends on the field names "iPay" and "web"; renaming either makes this throw
            // AssertionError.
            Field current = PayManager.class.getDeclaredField("iPay");
            current.setAccessible(true);
            Object wxPay = current.get(PayManager.getInstance());
            Field web = wxPay.getClass().getDeclaredField("web");
            web.setAccessible(true);
            return (WebView) web.get(wxPay);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the Alipay web page PayActivity started, with PayActivity paused behind it. */
    private static WebView openAlipayPage(ActivityController<PayActivity> pay, Intent page) {
        pay.pause();
        ActivityController<PayWebViewActivity> web = Robolectric.buildActivity(PayWebViewActivity.class, page).setup();
        // The page's WebView is expected as the first child of the content view.
        return (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page's {@code android} object. */
    private static PayJSInterface page(WebView view) {
        // "android" must match the name the page's JavaScript object is registered under.
        return (PayJSInterface) shadowOf(view).getJavascriptInterface("android");
    }

    private ActivityController<PayActivity> openPayScreen() {
        return openPayScreen(order());
    }

    private ActivityController<PayActivity> openPayScreen(HashMap<String, Object> order) {
        UnionSDK.getInstance().onPay(game, order, result);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        idleFor(1000);
        return pay;
    }

    private static Intent awaitStarted(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept from the call that
        // returns it; the array lets the lambda store it.
        assertTrue(idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return next[0];
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(UIManager.getID(a, id))).getText().toString();
    }

    private static void click(Activity a, String id) {
        a.findViewById(UIManager.getID(a, id)).performClick();
    }
}
