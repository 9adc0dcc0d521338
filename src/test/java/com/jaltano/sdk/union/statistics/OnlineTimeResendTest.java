package com.jaltano.sdk.union.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaltano.sdk.union.UnionSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import testsupport.SdkTestCase;

/** Job 40: online time a previous run failed to send (kept in prefs) is sent at the next init. */
public class OnlineTimeResendTest extends SdkTestCase {

    @Test
    public void keptOnlineTimeIsSentAtInitAndDropped() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences kept = game.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
        // Stored fields map to request fields: id to lifeid, gTime to dur, cTime to st, appKey to
        // appid.
        JSONObject record = new JSONObject().put("id", 1699990000L).put("device_info", "{\"sdk_version\":\"2.1.4.2\"}")
                .put("gTime", 42L).put("appKey", "10001").put("uid", "10086").put("cTime", 1700000000L);
        // The key is cTime as a string; commit writes it before init reads the prefs.
        kept.edit().putString("1700000000", record.toString()).commit();

        Calls init = new Calls();
        UnionSDK.getInstance().init(game, 7, init);
        assertEquals(64, init.await());
        idleFor(1000);
        // The entry is removed once sent, so it is not sent again at a later init.
        assertTrue(idleUntil(() -> !kept.contains("1700000000")));

        Map<String, String> dur = server.requests("tj.stats-sdk.example", "webapp/").stream()
                .filter(r -> "DUR".equals(r.get("event"))).findFirst().get();
        assertEquals("10001 10086 1699990000 42 1700000000 {\"sdk_version\":\"2.1.4.2\"}", dur.get("appid") + " "
                + dur.get("uid") + " " + dur.get("lifeid") + " " + dur.get("dur") + " " + dur.get("st") + " "
                + dur.get("device_info"));
    }
}
