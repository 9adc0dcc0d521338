package com.jaltano.sdk.union.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.sdk.union.UnionTestCase;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.floatwidget.LoginSuccessWindow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 29: the checks after every login (success popup, real name, 5-hour limit, bind phone, bulletin). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserManagerTest extends UnionTestCase {

    /**
     * A bulletin is set before every test, so each login here ends on the bulletin page once the
     * other checks have passed.
     */
    @Before
    public void setUp() {
        server.setBulletin("<p>停服维护公告</p>");
        initSdk();
        signedUpBefore();
    }

    @Test
    public void bindPhonePromptOnceThenTheBulletin() {
        server.addAccount("player06", "secret06");
        logIn(new Calls(), "player06", "secret06");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                instanceof LoginSuccessWindow);

        ActivityContainer prompt = container();
        click(root(prompt), "bn_bind_phone_btn_back");
        // Dismissing the bind-phone prompt counts once per user under "BindPhone"; the second
        // login below skips the prompt because this count is already 1.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("BindPhone", 0).getInt("player06", 0));
        assertTrue(shadowOf(webView(root(container()))).getLastLoadDataWithBaseURL().data.contains("停服维护公告"));

        // Dismissed once: the next login shows the bulletin only.
        Calls again = new Calls();
        openLogin(again);
        // The saved account logs in by itself after 2 s, so this idle time covers the auto-login.
        idleFor(2000);
        assertEquals(0, again.await());
        // One user/info request per login: two logins give exactly 2.
        assertTrue(idleUntil(() -> server.requests("oauth.account-center.example", "user/info").size() == 2));
        assertTrue(shadowOf(webView(root(container()))).getLastLoadDataWithBaseURL().data.contains("停服维护公告"));
    }

    @Test
    public void fiveHourLimitCountsMinutesThenStopsThePlayer() throws Exception {
        // The saved play time is "date,milliseconds", and this date must match the SDK's own
        // yyyy-MM-dd day for the time to carry over.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // 17340000 ms is 4 h 49 min, 11 min short of 5 h.
        File info = playedBefore("player08", today + ",17340000");
        logIn(new Calls(), "player08", "secret08");

        assertTrue(idleUntil(() -> "当前账号未实名认证,还有10分钟即将到达每天游玩时间".equals(toast())));
        assertTrue(view(root(container()), "bn_etx_real_idc").isShown());
        // One minute of play adds 60000 ms: 17340000 becomes 17400000 in the file.
        idleFor(60000);
        assertTrue(new String(Files.readAllBytes(info.toPath()), "UTF-8").contains(today + ",17400000"));
        // Nine more minutes bring the total to 17940000 ms, and by then the stop dialog is
        // showing.
        idleFor(9 * 60000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("重要提示", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void playTimeOfAnEarlierDayIsNotCarriedAndALaterLoginCountsOnce() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        File info = playedBefore("player09", "2000-01-01,17340000");
        logIn(new Calls(), "player09", "secret09");
        container();
        Calls again = new Calls();
        openLogin(again);
        idleFor(2000);
        assertEquals(0, again.await());
        container();

        // Two logins and one minute of play: a single 60000 means the old day's 17340000 was
        // dropped and the second login did not start a second count.
        idleFor(60000);
        assertEquals(today + ",60000", new JSONObject(new String(Files.readAllBytes(info.toPath()), "UTF-8")).getString("player09"));
    }

    @Test
    public void realNameRequiredByTheServerThenBindPhone() {
        server.addAccount("player07", "secret07");
        server.setUserInfoFlags("player07", true, 1, 0);
        logIn(new Calls(), "player07", "secret07");

        ActivityContainer realName = container();
        View page = root(realName);
        type(page, "bn_etx_real_name", "张三");
        type(page, "bn_etx_real_idc", "440106198101010155");
        click(page, "bn_btn_ok");
        assertTrue(idleUntil(realName::isFinishing));
        assertArrayEquals(new String[] {"张三", "440106198101010155"}, server.realName("player07"));
        // The real-name request carries the game's app id.
        assertEquals("10001", server.requests("oauth.account-center.example", "user/bindReal").get(0).get("jh_app_id"));
        assertTrue(view(root(container()), "bn_bind_phone_btn_ok").isShown());
    }

    /** user must name and id themselves, plays under the 5-hour limit and has this play time saved. */
    private File playedBefore(String user, String dateAndTime) throws Exception {
        // Precondition: user is "player" plus a suffix; "player08" gives "secret08".
        server.addAccount(user, "secret" + user.substring(6));
        server.setUserInfoFlags(user, true, 1, 1);
        // One JSON object keyed by user name; the file is rewritten whole, so only this user's
        // entry exists.
        File info = new File(Environment.getExternalStorageDirectory(), "jaltano/bn_info");
        info.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(info)) {
            w.write(new JSONObject().put(user, dateAndTime).toString());
        }
        return info;
    }

    /**
     * Depth-first; returns the first WebView found, or null if there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
