package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import testsupport.SdkTestCase;

/** Job 4: a union-channel game (IS_FX_GAME false) told isSwBn=1 at init runs on the union SDK. */
public class GameWebViewActivityUnionSwitchTest extends SdkTestCase {

    /** Makes the package a union-channel game, as its manifest's YH_SDK_CONFIG would. */
    static void notFxGame() {
        // This edits the installed package's meta-data in place, so code that reads the manifest
        // after this sees IS_FX_GAME false.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("YH_SDK_CONFIG", "{\"IS_FX_GAME\":\"false\"}");
    }

    /**
     * This runs before each test so that init sees a union-channel game and the switch flag
     * together.
     */
    @Before
    public void switchAtInit() throws Exception {
        notFxGame();
        server.initContent().put("isSwBn", 1);
    }

    @Test
    public void loadsTheUnionGameUrl() {
        String unionUrl = server.url("stand-in/game.html?from=union");
        server.setUnionH5Url(unionUrl);
        Robolectric.buildActivity(GameWebViewActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl() != null));
        assertEquals(unionUrl, shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl());
        // After the switch, the channel manager reports the union platform, and the page loaded is
        // the union H5 URL rather than the init one.
        assertEquals("bingniao", ChannelManager.getInstance().getPlatform());
        // the union config is asked for with the platform app id of a union-channel game
        assertEquals("2001", server.requests("config.example", "api/getConfig").get(0).get("appid"));
    }
}
