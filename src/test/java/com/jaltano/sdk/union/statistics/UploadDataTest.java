package com.jaltano.sdk.union.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaltano.sdk.union.UnionSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prj.iyinghun.platform.sdk.common.Cryptography;
import testsupport.SdkTestCase;
import testsupport.UnionSession;

/** Jobs 39 and 40: role events and online time go to the statistics server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadDataTest extends SdkTestCase {

    private Activity game;

    @Before
    public void logIn() {
        server.addAccount("player01", "pass123");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSession.init(game);
        // Logged in as uid 10086, which the stats requests below carry.
        UnionSession.onLoginRsp("10086", UnionSession.logIn(game, "player01", "pass123"));
    }

    @Test
    public void roleLoginAndUpdateAreRecorded() throws Exception {
        HashMap<String, Object> role = new HashMap<>();
        role.put("roleid", "r1");
        role.put("rolename", "勇者");
        role.put("serverid", "s9");
        role.put("level", "12");
        UnionSDK.getInstance().initRoleInfo(role);
        // The same map is changed after initRoleInfo; GAME still reporting 12 shows its values
        // were taken at that call.
        role.put("level", "13");
        UnionSDK.getInstance().updateRoleInfo(role);
        assertTrue(idleUntil(() -> stats("ROLEUPDATE").size() == 1 && stats("GAME").size() == 1));

        Map<String, String> game = stats("GAME").get(0);
        JSONObject user = new JSONObject(game.get("user_info"));
        assertEquals("r1 勇者 s9 12 10086", user.getString("roleid") + " " + user.getString("rolename") + " "
                + user.getString("serverid") + " " + user.getString("level") + " " + user.getString("uid"));
        assertEquals(signOf(game, "GAME"), game.get("sign"));
        Map<String, String> update = stats("ROLEUPDATE").get(0);
        assertEquals("13", new JSONObject(update.get("user_info")).getString("level"));
        assertEquals(signOf(update, "ROLEUPDATE"), update.get("sign"));
    }

    @Test
    public void onlineTimeIsSentWhenTheAppGoesToTheBackground() throws Exception {
        goToBackground();
        UnionSDK.getInstance().onStop(game);
        assertTrue(idleUntil(() -> stats("DUR").size() == 1));

        Map<String, String> dur = stats("DUR").get(0);
        assertEquals("10001 10086 android", dur.get("appid") + " " + dur.get("uid") + " " + dur.get("os"));
        long online = Long.parseLong(dur.get("dur"));
        // Online time cannot be negative or longer than the span from lifeid to st.
        assertTrue(online >= 0 && online <= Long.parseLong(dur.get("st")) - Long.parseLong(dur.get("lifeid")));
        assertEquals("2.1.4.2", new JSONObject(dur.get("device_info")).getString("sdk_version"));
    }

    @Test
    public void onlineTimeThatFailsToSendIsKept() throws Exception {
        goToBackground();
        // Set before onStop so exactly the DUR request fails.
        server.failNext("tj.stats-sdk.example", "webapp/", 1);
        UnionSDK.getInstance().onStop(game);
        assertTrue(idleUntil(() -> stats("DUR").size() == 1));
        Map<String, String> sent = stats("DUR").get(0);
        // The unsent record is kept under its st value.
        assertTrue(idleUntil(() -> onlineTimeInfo().contains(sent.get("st"))));

        JSONObject kept = new JSONObject(onlineTimeInfo().getString(sent.get("st"), ""));
        assertEquals(sent.get("st") + " " + sent.get("lifeid") + " " + sent.get("dur") + " 10086 10001",
                kept.getLong("cTime") + " " + kept.getLong("id") + " " + kept.getLong("gTime") + " "
                        + kept.getString("uid") + " " + kept.getString("appKey"));
        assertEquals(sent.get("device_info"), kept.getString("device_info"));
    }

    @Test
    public void stopWithTheAppInFrontSendsNothing() {
        // Without goToBackground the process counts as in front, so onStop sends no online time.
        UnionSDK.getInstance().onStop(game);
        settle();
        assertEquals(0, stats("DUR").size());
    }

    // ------------------------------------------------------------------

    /** The app's process is no longer in the foreground (another app is in front). */
    private static void goToBackground() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        // CACHED importance is below foreground; setProcesses replaces the list, so this is the
        // only process reported.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** Where the SDK keeps unsent online time: prefs of the activity it was initialised with. */
    private static SharedPreferences onlineTimeInfo() {
        // OnlineTimeResendTest stores its record in the game activity's prefs, which is this init
        // context.
        return UnionSDK.getInstance().getInitContext().getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
    }

    private List<Map<String, String>> stats(String event) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : server.requests("tj.stats-sdk.example", "webapp/")) {
            if (event.equals(r.get("event"))) {
                found.add(r);
            }
        }
        return found;
    }

    private static String signOf(Map<String, String> r, String event) {
        // Fields in alphabetical key order, os fixed to "android", and the key appended with no
        // separator.
        return Cryptography.md5("appid=" + r.get("appid") + "&device_info=" + r.get("device_info") + "&event=" + event
                + "&os=android&time=" + r.get("time") + "&user_info=" + r.get("user_info") + "SIGN_KEY_PLACEHOLDER");
    }
}
