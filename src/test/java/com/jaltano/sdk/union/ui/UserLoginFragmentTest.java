package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.UnionTestCase;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

/** Job 22: password login on the "账号" tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserLoginFragmentTest extends UnionTestCase {

    @Before
    public void setUp() {
        initSdk();
        signedUpBefore();
        server.addAccount("player01", "secret01");
    }

    @Test
    public void passwordLoginAfterAWrongPassword() {
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);
        View tab = page(screen, "bn_etx_user_name");
        // A second call while the screen is up opens nothing.
        UnionSDK.getInstance().invokeAction(game, 33, null, new Calls());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(tab, "bn_etx_user_name", "player01");
        click(tab, "bn_btn_ok");
        // A missing password is refused at once, before any request.
        assertEquals("密码还木有填~", toast());

        // Four failures use up all attempts of the next click, which toasts the network error. The
        // click after it really sends the wrong password.
        server.failNext("oauth.account-center.example", "oauth/authorize", 4);
        type(tab, "bn_etx_user_pass", "wrong01");
        click(tab, "bn_btn_ok");
        assertTrue(clockUntil(() -> "登录失败,网络异常~".equals(toast())));
        click(tab, "bn_btn_ok");
        assertTrue(idleUntil(() -> "登录失败,账号或密码错误".equals(toast())));
        // A failed login saves the row with status "19".
        assertEquals("19", row("player01").get("status"));

        type(tab, "bn_etx_user_pass", "secret01");
        click(tab, "bn_btn_ok");
        assertEquals(0, login.await());
        assertEquals("player01", login.lastData().optString("user_name"));
        assertEquals(32, login.lastData().optString("authorize_code").length());
        assertEquals("16", row("player01").get("status"));
        assertEquals(server.accountPassHash("player01"), row("player01").get("pass"));
        // Password login leaves normalPass empty. Sign-up and reset keep the typed password there.
        assertEquals("", row("player01").get("normalPass"));
        assertTrue(screen.isFinishing());
        // 6 = 4 failed attempts + 1 wrong password + 1 right password.
        assertEquals(6, server.requests("oauth.account-center.example", "oauth/authorize").size());
    }

    @Test
    public void savedAccountPickedAfterAnotherFailedLogsInWithItsOwnPassword() {
        server.addAccount("player02", "secret02");
        // Saved accounts list newest first, so player01 is item 0 and player02 is item 1.
        savedAccount("player02", "secret02", 16);
        savedAccount("player01", "oldpass01", 19);
        Calls login = new Calls();
        View tab = page(openLogin(login), "bn_etx_user_name");
        ListView list = dropDown(tab);
        list.performItemClick(null, 0, 0);
        click(tab, "bn_btn_ok");
        assertTrue(idleUntil(() -> "登录失败,账号或密码错误".equals(toast())));

        idleFor(300);
        list = dropDown(tab);
        list.performItemClick(null, 1, 1);
        assertEquals("player02", ((EditText) view(tab, "bn_etx_user_name")).getText().toString());
        click(tab, "bn_btn_ok");
        assertEquals(0, login.await());
        // The second request carries player02's hash, not the password left over from player01.
        assertEquals(server.accountPassHash("player02"),
                server.requests("oauth.account-center.example", "oauth/authorize").get(1).get("password"));
    }

    @Test
    public void dropDownOpensAgainOnTheNextScreenAfterBackClosedItsScreen() {
        savedAccount("player01", "secret01", 19);
        ActivityContainer screen = openLogin(new Calls());
        click(page(screen, "bn_etx_user_name"), "bn_btn_drop_down");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = openLogin(new Calls());
        // Dismisses the popup left from the closed screen, so the latest popup checked below is
        // the new screen's own.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        click(page(screen, "bn_etx_user_name"), "bn_btn_drop_down");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        screen.onBackPressed();
    }

    @Test
    public void savedAccountsDropDownPicksAndDeletes() {
        server.addAccount("player02", "secret02");
        savedAccount("player01", "secret01", 16);
        savedAccount("player02", "secret02", 16);
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);
        click(root(screen), "bn_auto_login_btn_as");
        View tab = page(screen, "bn_etx_user_name");

        ListView list = dropDown(tab);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: player02 is item 0 and player01 is item 1.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("player01", ((TextView) view(first, "bn_login_unfold_user_name")).getText().toString());
        // Clearing deletes the saved row at once.
        click(first, "bn_login_unfold_clear");
        assertNull(row("player01"));

        idleFor(300);
        list = dropDown(tab);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("player02", ((EditText) view(tab, "bn_etx_user_name")).getText().toString());
        click(tab, "bn_btn_ok");
        assertEquals(0, login.await());
        assertEquals("player02", login.lastData().optString("user_name"));
        assertEquals(server.accountPassHash("player02"),
                server.requests("oauth.account-center.example", "oauth/authorize").get(0).get("password"));
    }

    /** Taps the arrow beside the user name; returns the list of saved accounts it drops down. */
    private static ListView dropDown(View tab) {
        click(tab, "bn_btn_drop_down");
        // Returns the most recent popup's list. If the tap shows none, an older popup's list comes
        // back.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
