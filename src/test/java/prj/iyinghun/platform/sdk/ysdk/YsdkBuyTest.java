package prj.iyinghun.platform.sdk.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.ysdk.database.PersonService;
import testsupport.SdkTestCase;
import testsupport.YsdkPlayer;

/** Job 10: buying on the YSDK channel, from the game's buy call to the recharge result. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class YsdkBuyTest extends SdkTestCase {

    private Activity game;

    @Before
    public void signIn() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkPlayer.signIn(game);
    }

    /**
     * Buys 600 on the signed-in account and returns the first code.
     */
    private int buy() {
        Calls buy = new Calls();
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), buy);
        return buy.await();
    }

    /**
     * Sets the result the next YSDK recharge reports.
     */
    private int buyWith(int ret, int payState, int flag) {
        PayRet result = new PayRet();
        result.ret = ret;
        result.payState = payState;
        result.flag = flag;
        YSDKApi.setNextRechargeResult(result);
        return buy();
    }

    @Test
    public void unpaidRechargeAnswersCancelled() {
        Calls buy = new Calls();
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), buy);
        // Without a set result the recharge ends unpaid, answered as 34 with the order id.
        assertEquals(34, buy.await());
        assertEquals(server.orders().get(0), buy.lastData().optString("yh_order_id"));
        Map<String, String> init = server.requests("pay.gameplatform.example", "api/init").get(0);
        assertEquals("600", init.get("amount"));
        assertEquals("12", init.get("roleLevel"));
        assertEquals("cp1", server.requests("pay.gameplatform.example", "api/request").get(0).get("cpOrderId"));
        // 600 fen at the order's exchange rate 10.
        assertEquals("60", YSDKApi.getLastRechargeSaveValue());
        // The failed payment is still reported as a PAYFAIL event.
        assertTrue(idleUntil(() -> server.requests("tj.gamesdk.example", "fxapp").stream()
                .anyMatch(r -> "PAYFAIL".equals(r.get("event")))));
        assertTrue(server.notifies().isEmpty());
    }

    @Test
    public void paidRechargeIsDeliveredToTheNotifyUrl() {
        assertEquals(32, buyWith(0, 0, 0));
        assertTrue(idleUntil(() -> !server.notifies().isEmpty()));
        Map<String, String> notify = server.notifies().get(0);
        assertEquals(server.orders().get(0), notify.get("orderId"));
        assertEquals(YsdkPlayer.UID, notify.get("userId"));
        assertEquals("stub_qq_openid", notify.get("openId"));
        // The order row is kept until the notify URL answers ret 0.
        PersonService rows = new PersonService(game);
        // Afterwards the order table is empty.
        assertTrue(idleUntil(() -> rows.checkInfo(PersonService.ORDER_INFO, null, null).isEmpty()));
    }

    @Test
    public void undeliveredOrderIsNotResentForAnotherAccount() {
        // Every notify attempt fails, so the order row is kept.
        server.failNext("pay.gameplatform.example", "api/notify", 4);
        assertEquals(32, buyWith(0, 0, 0));
        // four attempts, 5 s apart
        assertTrue(idleUntil(() -> {
            idleFor(500);
            return server.requests("pay.gameplatform.example", "api/notify").size() == 4;
        }));
        Calls rsp = new Calls();
        // A different user signs in with the same channel uid.
        YH_Platform.getInstance().onLoginRsp("{\"userId\":\"u2002\",\"accessToken\":\"tok2002\","
                + "\"sdkData\":{\"channelUid\":\"stub_qq_openid\"}}", rsp);
        assertEquals(7, rsp.await());
        // the walk of stored orders has passed the row when its counter goes up
        PersonService rows = new PersonService(game);
        assertTrue(idleUntil(() -> "1".equals(
                String.valueOf(rows.checkInfo(PersonService.ORDER_INFO, null, null).get(0).get("number")))));
        // No fifth notify is sent for the other account.
        assertEquals(4, server.requests("pay.gameplatform.example", "api/notify").size());
    }

    @Test
    public void rechargeResultsMapToBuyCodes() {
        // Each row is ret, payState and flag, and the code they map to.
        assertEquals(37, buyWith(0, -1, 0));
        assertEquals(33, buyWith(0, 2, 0));
        assertEquals(34, buyWith(1, 0, 4001));
        assertEquals(33, buyWith(1, 0, 4002));
    }

    @Test
    public void buyWithoutPhoneStatePermissionIsOrdered() {
        TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setReadPhoneStatePermission(false);
        // Ordering does not need the phone-state permission.
        assertEquals(34, buy());
        assertEquals(1, server.orders().size());
    }

    @Test
    public void failedOrderRequestAnswersFailedAndTheNextBuyGoesThrough() {
        server.failNext("pay.gameplatform.example", "api/request", 1);
        Calls buy = new Calls();
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), buy);
        assertEquals(33, buy.await());
        assertEquals("请求下单失败", buy.lastData().optString("msg"));
        assertEquals("请求下单失败", ShadowToast.getTextOfLatestToast());
        // A failed order request records no order.
        assertTrue(server.orders().isEmpty());
        // The failure leaves nothing stuck: the next buy orders as usual.
        assertEquals(34, buy());
    }

    @Test
    public void payInitFailureStillOrders() {
        // The pay init failing does not stop the order.
        server.failNext("pay.gameplatform.example", "api/init", 1);
        assertEquals(34, buy());
        assertEquals(1, server.orders().size());
    }

    @Test
    public void secondBuyWhileOrderingIsDropped() {
        Calls first = new Calls();
        Calls second = new Calls();
        // The second call comes while the first is still ordering.
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), first);
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), second);
        assertEquals(34, first.await());
        idle();
        // The dropped buy never gets a callback, and only one order is made.
        assertTrue(second.codes.isEmpty());
        assertEquals(1, server.orders().size());
    }
}
