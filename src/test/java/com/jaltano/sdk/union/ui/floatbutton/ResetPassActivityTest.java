package com.jaltano.sdk.union.ui.floatbutton;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.FloatBall;
import testsupport.SdkTestCase;
import testsupport.UnionSession;

/** The page of jobs 43-47 asks for a logged-in player first (nobody logs in in this class). */
public class ResetPassActivityTest extends SdkTestCase {

    @After
    public void closeBall() {
        // Removes the ball FloatBall.show put up, so it does not carry over into the next test.
        UnionSDK.getInstance().onCloseFloatWidget();
    }

    @Test
    public void withoutALoggedInPlayerThePageStaysEmpty() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSession.init(game);
        // The 客服 item's intent is used to start ResetPassActivity while nobody is logged in.
        Intent intent = FloatBall.openMenuItem(game, FloatBall.show(game, server), "客服");
        Activity page = Robolectric.buildActivity(ResetPassActivity.class, intent).setup().get();
        idle();
        assertEquals("请确认当前已登录账号 或 尝试重新登陆", ShadowToast.getTextOfLatestToast());
        FrameLayout frame = page.findViewById(UIManager.getID(page, "bn_container_layout_main_frame"));
        // No child in the main frame means the page added no sub-page content.
        assertEquals(0, frame.getChildCount());
    }
}
