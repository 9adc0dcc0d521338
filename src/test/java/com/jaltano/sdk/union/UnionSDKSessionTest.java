package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.Arrays;
import java.util.HashMap;

/** Jobs 30 and 31: the game accepts the login, and the player switches account. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnionSDKSessionTest extends UnionTestCase {

    /**
     * Each test starts from an initialised SDK, with sign-up skipped and two accounts on the
     * server.
     */
    @Before
    public void setUp() {
        initSdk();
        signedUpBefore();
        server.addAccount("player01", "secret01");
        server.addAccount("player02", "secret02");
    }

    @Test
    public void onLoginRspKeepsTheTokenForTheNextAutoLogin() {
        Calls login = new Calls();
        logIn(login, "player01", "secret01");
        String code = login.lastData().optString("authorize_code");

        // An empty map and an empty uid both answer 6 with the missing-parameter message. Only a
        // complete set answers 5.
        Calls rsp = new Calls();
        UnionSDK.getInstance().onLoginRsp(new HashMap<>(), rsp);
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "");
        params.put("access_token", code);
        UnionSDK.getInstance().onLoginRsp(params, rsp);
        // The part of the token after '#' becomes the uid, overriding the uid param. The part
        // before '#' is stored as the access token.
        params.put("uid", "1001");
        params.put("access_token", code + "#2002");
        UnionSDK.getInstance().onLoginRsp(params, rsp);
        assertEquals(Arrays.asList(6, 6, 5), rsp.codes);
        assertEquals("参数缺失", rsp.data.get(0).optString("msg"));
        assertEquals("2002", UserManager.getInstance().getUserInfo().getUid());
        assertEquals(code, UserManager.getInstance().getUserInfo().getAccessToken());

        // With no typing, the next login sends the stored token to tokenAuthorize and answers 0.
        Calls next = new Calls();
        openLogin(next);
        idleFor(2000);
        assertEquals(0, next.await());
        assertEquals(code, server.requests("oauth.account-center.example", "oauth/tokenAuthorize").get(0).get("access_token"));
    }

    @Test
    public void switchAccountOpensTheTabsWithoutAutoLogin() {
        // Without a switching callback set, switchingAccount only toasts.
        savedAccount("player01", "secret01", 16);
        UnionSDK.getInstance().switchingAccount(game);
        assertEquals("调用登录失败", toast());

        Calls switched = new Calls();
        UnionSDK.getInstance().setSwitchingAccountCallBack(switched);
        UnionSDK.getInstance().switchingAccount(game);
        ActivityContainer screen = container();
        View tab = page(screen, "bn_etx_user_name");
        // Wait out any delayed auto-login, since a switch must never call authorize with the saved
        // account.
        idleFor(2000);
        assertTrue(server.requests("oauth.account-center.example", "oauth/authorize").isEmpty());

        type(tab, "bn_etx_user_name", "player02");
        type(tab, "bn_etx_user_pass", "secret02");
        click(tab, "bn_btn_ok");
        assertEquals(0, switched.await());
        assertEquals("player02", switched.lastData().optString("user_name"));
    }

    /**
     * onDestroy removes the float widget. After re-init and a new login accepted through
     * onLoginRsp, the widget must appear again.
     */
    @Test
    public void widgetShowsAgainAfterTheGameIsDestroyedAndRecreated() {
        Calls login = new Calls();
        logIn(login, "player01", "secret01");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "1001");
        params.put("access_token", login.lastData().optString("authorize_code"));
        UnionSDK.getInstance().onLoginRsp(params, new Calls());
        assertNotNull(FloatWindowSmallView.getInstance());

        UnionSDK.getInstance().onDestroy(game);
        assertNull(FloatWindowSmallView.getInstance());
        initSdk();
        Calls next = new Calls();
        openLogin(next);
        idleFor(2000);
        assertEquals(0, next.await());
        params.put("access_token", next.lastData().optString("authorize_code"));
        UnionSDK.getInstance().onLoginRsp(params, new Calls());
        assertNotNull(FloatWindowSmallView.getInstance());
    }
}
