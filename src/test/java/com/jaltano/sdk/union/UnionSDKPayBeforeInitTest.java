package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import testsupport.SdkTestCase;

/** Job 32 before init: the SDK only asks for init (a class of its own: init is once per process). */
public class UnionSDKPayBeforeInitTest extends SdkTestCase {

    @Test
    public void payBeforeInitOnlyToasts() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls result = new Calls();
        HashMap<String, Object> order = new HashMap<>();
        order.put("access_token", "game-token-1");
        order.put("total_fee", 600);
        order.put("product", "60元宝");
        UnionSDK.getInstance().onPay(game, order, result);
        // Even after 2 s, the callback stays empty and no pay screen has started, because onPay
        // only toasts before init.
        idleFor(2000);

        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
        assertTrue(result.codes.isEmpty());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
