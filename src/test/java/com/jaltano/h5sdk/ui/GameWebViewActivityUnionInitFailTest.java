package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.SdkTestCase;

/** Job 4, failure branch: the union SDK cannot fetch its config, so the switched init fails. */
public class GameWebViewActivityUnionInitFailTest extends SdkTestCase {

    @Test
    public void unionConfigUnreachableShowsTheExitDialog() throws Exception {
        GameWebViewActivityUnionSwitchTest.notFxGame();
        // isSwBn 1 on a game that is not FX switches init to the union SDK, so the union config
        // fetch decides the outcome.
        server.initContent().put("isSwBn", 1);
        // 7 fetch rounds of 4 attempts each (a retry every 5 s) all fail
        server.failNext("config.example", "api/getConfig", 28);
        Robolectric.buildActivity(GameWebViewActivity.class).setup();
        // Each check moves the clock 5 s, one retry interval, so all 28 failing fetches are used
        // up before the dialog is expected.
        assertTrue(idleUntil(() -> {
            idleFor(5000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && String.valueOf(shadowOf(dialog).getMessage()).contains("游戏初始化加载失败");
        }));
        // Exactly 28 requests means no fetch was made beyond the failed rounds.
        assertEquals(28, server.requests("config.example", "api/getConfig").size());
        assertEquals(null, shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl());
    }
}
