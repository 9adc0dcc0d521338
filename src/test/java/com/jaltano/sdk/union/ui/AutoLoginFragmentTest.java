package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.union.UnionTestCase;
import com.jaltano.sdk.union.account.UserManager;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

/** Job 23: the login screen logs a saved account in by itself after 2 s. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoLoginFragmentTest extends UnionTestCase {

    @Before
    public void setUp() {
        initSdk();
        server.addAccount("player01", "secret01");
    }

    @Test
    public void autoLoginUsesTheSavedToken() {
        savedAccount("player01", "secret01", 16);
        UserManager.getInstance().saveLoginToken(game, "player01", "token-of-player01");
        server.registerToken("token-of-player01", "player01");
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);
        assertEquals("正在登录\nplayer01", ((TextView) view(root(screen), "bn_auto_login_text")).getText().toString());

        // Auto-login starts after a 2 s delay.
        idleFor(2000);
        assertEquals(0, login.await());
        assertEquals("player01", login.lastData().optString("user_name"));
        assertEquals("token-of-player01",
                server.requests("oauth.account-center.example", "oauth/tokenAuthorize").get(0).get("access_token"));
        // A valid token skips the password login entirely.
        assertTrue(server.requests("oauth.account-center.example", "oauth/authorize").isEmpty());
    }

    @Test
    public void expiredTokenFallsBackToTheSavedPassword() {
        savedAccount("player01", "secret01", 16);
        UserManager.getInstance().saveLoginToken(game, "player01", "token-of-player01");
        // The token's "time" is in seconds; two days back (172800 s) makes it expired.
        game.getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() / 1000 - 2 * 24 * 3600).commit();
        Calls login = new Calls();
        openLogin(login);

        idleFor(2000);
        assertEquals(0, login.await());
        assertTrue(server.requests("oauth.account-center.example", "oauth/tokenAuthorize").isEmpty());
        assertEquals(server.accountPassHash("player01"),
                server.requests("oauth.account-center.example", "oauth/authorize").get(0).get("password"));
    }

    @Test
    public void failedAutoLoginShowsTheTabsAndBackCancels() {
        savedAccount("player01", "changed-elsewhere", 16);
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);

        idleFor(2000);
        assertTrue(idleUntil(() -> "登录失败,账号或密码错误".equals(toast())));
        View tab = page(screen, "bn_etx_user_name");
        assertTrue(tab.isShown());
        assertEquals("player01", ((EditText) view(tab, "bn_etx_user_name")).getText().toString());
        // A failed login leaves status "19" on the saved row.
        assertEquals("19", row("player01").get("status"));
        assertTrue(login.codes.isEmpty());

        screen.onBackPressed();
        // Back after a failed auto-login answers 2 with no data.
        assertEquals(2, login.await());
        assertEquals(null, login.lastData());
    }

    @Test
    public void phoneAccountWithoutTokenGoesBackToThePhoneTab() {
        savedAccount("13800000001", null, 18);
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);

        idleFor(2000);
        // A phone account has no password to fall back on, so without a token it goes back to the
        // phone tab.
        assertEquals("手机号 登录凭证已过期 请重新登陆", toast());
        // The tab switch happens just after the toast.
        idleFor(100);
        View phoneTab = page(screen, "bn_etx_user_tel");
        assertEquals("13800000001", ((EditText) view(phoneTab, "bn_etx_user_tel")).getText().toString());
        assertTrue(server.requests("oauth.account-center.example", "oauth/authorize").isEmpty());
        screen.onBackPressed();
        assertEquals(2, login.await());
    }
}
