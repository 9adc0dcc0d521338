package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltano.sdk.union.pay.PayActivity;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import testsupport.UnionPayTestCase;

/** Job 32: the checks onPay makes before a pay screen opens (no user logged in). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnionSDKPayTest extends UnionPayTestCase {


    /**
     * With no user logged in and no token in the order, the pay answers 33, toasts the same
     * message and opens nothing.
     */
    @Test
    public void noUserAndNoAccessTokenFails() {
        HashMap<String, Object> order = order();
        order.remove("access_token");
        UnionSDK.getInstance().onPay(game, order, result);

        assertEquals(33, result.await());
        assertEquals("用户信息异常，请重新登陆", result.lastData().optString("msg"));
        assertEquals("用户信息异常，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    /**
     * A second onPay while the first pay screen is pending starts nothing and answers nothing.
     * Only the first screen's close answers 34.
     */
    @Test
    public void payWhileThePayScreenOpensIsIgnored() {
        UnionSDK.getInstance().onPay(game, order(), result);
        Intent first = shadowOf(game).getNextStartedActivity();
        UnionSDK.getInstance().onPay(game, order(), result);

        assertEquals(null, shadowOf(game).getNextStartedActivity());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, first).setup().get();
        idleFor(1000);
        pay.findViewById(UIManager.getID(pay, "bn_btn_pay_close")).performClick();
        assertEquals(Arrays.asList(34), result.codes);
    }
}
