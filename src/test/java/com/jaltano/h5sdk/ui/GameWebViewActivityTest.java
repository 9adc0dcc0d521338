package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.SdkTestCase;

/** Job 1: the launcher initialises the platform and loads the game page from the init reply. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameWebViewActivityTest extends SdkTestCase {

    /**
     * Init ret 1 makes the launcher stop at the exit dialog, so gameView is never given a URL to
     * load.
     */
    @Test
    public void initFailureShowsTheExitDialog() {
        server.setInitRet(1, "维护中");
        Robolectric.buildActivity(GameWebViewActivity.class).setup();
        // Init replies arrive through the looper, so wait for the dialog rather than checking
        // right after setup.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("游戏初始化加载失败"));
        assertEquals(null, shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl());
    }

    @Test
    public void loadsTheGameUrlFromInit() {
        Robolectric.buildActivity(GameWebViewActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl() != null));
        assertEquals(server.url("stand-in/game.html"), shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl());
        // The init request carries the configured game id.
        assertEquals("1001", server.requests("oauth.platform.example", "app/init/v2").get(0).get("gameId"));
    }
}
