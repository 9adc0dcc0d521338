package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import prj.iyinghun.platform.sdk.common.Cryptography;

/** Job 20: the game initialises the union SDK. */
public class UnionSDKInitTest extends UnionTestCase {

    @Test
    public void initFetchesTheQuitAdAndConfigThenAnswers64() {
        server.setUnionH5Url(server.url("stand-in/union.html"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        UnionSDK.getInstance().init(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, init);

        // Init answers 64 only after the quit ad and config fetches, and the H5 URL is then taken
        // from the config reply.
        assertEquals(64, init.await());
        assertEquals(server.url("stand-in/union.html"), SDKManager.getInstance().getH5Url());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("bn_game_user_info.db").exists());
        Map<String, String> config = server.requests("config.example", "api/getConfig").get(0);
        assertEquals("10001", config.get("appid"));
        assertEquals("2.1.4.2", config.get("sdk_version"));
        Map<String, String> ad = server.requests("sdk.example", "").get(0);
        assertEquals("ad.load", ad.get("method"));
        // The sign is md5 over the fields in key order plus time, followed by the sign key. Time
        // is read back from the request because it changes on every call.
        assertEquals(Cryptography.md5("game=10001&platform=default&tag=加群&time=" + ad.get("time") + "YOUR_SIGN_SECRET"),
                ad.get("sign"));

        // The START stats event is sent some time after init, so move the clock before waiting for
        // it.
        idleFor(1000);
        assertTrue(idleUntil(() -> !server.requests("tj.stats-sdk.example", "webapp/").isEmpty()));
        assertEquals("START", server.requests("tj.stats-sdk.example", "webapp/").get(0).get("event"));
        // An orientation other than 6, 7 or 4 falls back to landscape for the SDK's screens.
        UnionSDK.getInstance().invokeAction(game, 41, null, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, container().getRequestedOrientation());
    }
}
