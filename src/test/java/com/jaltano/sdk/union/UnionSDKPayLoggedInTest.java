package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jaltano.sdk.union.pay.PayActivity;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import testsupport.UnionPayTestCase;

/** Job 32 with a user logged in through the SDK: the real-name check and the login's token. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnionSDKPayLoggedInTest extends UnionPayTestCase {


    @Test
    public void userWithoutRealNameIsSentToTheRealNameScreen() throws Exception {
        logIn("payer01", true);
        UnionSDK.getInstance().onPay(game, order(), result);

        assertEquals(33, result.await());
        assertEquals("由于账号未实名认证,暂时不能使用支付功能", result.lastData().optString("msg"));
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals("pay", screen.getBundleExtra("ACTION_PARAMS").getString("type"));
        // Building the started intent shows that it opens the ID-card field.
        Activity realName = Robolectric.buildActivity(ActivityContainer.class, screen).setup().get();
        assertNotNull(realName.findViewById(UIManager.getID(realName, "bn_etx_real_idc")));
    }

    @Test
    public void realNameCheckFailureToastsAndFails() throws Exception {
        logIn("payer02", true);
        // Four failing user/info replies make the real-name check give up, so the pay is refused.
        server.failNext("oauth.account-center.example", "user/info", 4);
        UnionSDK.getInstance().onPay(game, order(), result);

        assertTrue(idleUntil(() -> {
            idleFor(1000);
            return "请求支付失败".equals(ShadowToast.getTextOfLatestToast());
        }));
        // All requests but one come after the failures were queued, so all four failing replies
        // were used.
        assertEquals(4, server.requests("oauth.account-center.example", "user/info").size() - 1);
        assertEquals(33, result.await());
        assertEquals("请求支付失败", result.lastData().optString("msg"));
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    /**
     * With no token in the order, the pay uses the token given to onLoginRsp, and closing the pay
     * screen answers 34.
     */
    @Test
    public void loggedInUserPaysWithTheLoginToken() throws Exception {
        logIn("payer03", false);
        HashMap<String, Object> order = order();
        order.remove("access_token");
        UnionSDK.getInstance().onPay(game, order, result);

        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null));
        assertEquals(PayActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("login-token", new JSONObject(next[0].getStringExtra(PayActivity.ORDER_INFO)).getString("access_token"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next[0]).setup().get();
        idleFor(1000);
        pay.findViewById(UIManager.getID(pay, "bn_btn_pay_close")).performClick();
        assertEquals(34, result.await());
    }

    /**
     * Logs user in on the SDK's password tab and hands the login to the SDK as the game does
     * (onLoginRsp); the server switches real-name checks on for the user and says whether they are
     * open. Returns once the after-login check has opened its screen.
     */
    private void logIn(String user, boolean openReal) {
        server.addAccount(user, "secret123");
        server.setUserInfoFlags(user, openReal, 1, 0);
        // This skips the sign-up screen so that the login tabs open directly.
        game.getSharedPreferences("SignUpInfo", 0).edit().putInt("isGetSignUpInfo", 1).commit();
        Calls login = new Calls();
        UnionSDK.getInstance().invokeAction(game, 33, null, login);
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Let the fragments attach before looking up the tab's views.
        idle();
        View tab = ActivityContainer.getLoginFragment().getUserFragment().getView();
        ((EditText) tab.findViewById(UIManager.getID(container, "bn_etx_user_name"))).setText(user);
        ((EditText) tab.findViewById(UIManager.getID(container, "bn_etx_user_pass"))).setText("secret123");
        tab.findViewById(UIManager.getID(container, "bn_btn_ok")).performClick();
        assertEquals(0, login.await());
        // The after-login check opens the real-name screen or the bind-phone prompt.
        assertTrue(idleUntil(() -> shadowOf(game).getNextStartedActivity() != null));

        // onLoginRsp with a uid and a token is accepted with 5, and this is the token a pay
        // without access_token falls back to.
        HashMap<String, Object> rsp = new HashMap<>();
        rsp.put("uid", "42");
        rsp.put("access_token", "login-token");
        Calls accepted = new Calls();
        UnionSDK.getInstance().onLoginRsp(rsp, accepted);
        assertEquals(5, accepted.await());
    }
}
