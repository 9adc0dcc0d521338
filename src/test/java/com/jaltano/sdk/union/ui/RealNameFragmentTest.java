package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltano.sdk.union.UnionTestCase;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 28: a restricted account (code 38) goes through the real-name screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RealNameFragmentTest extends UnionTestCase {

    /**
     * This number passes the ID format check, where "12345" is refused.
     */
    private static final String ID = "440106198101010155";

    @Before
    public void setUp() {
        initSdk();
        signedUpBefore();
    }

    /** Logs player05 in by password; the server answers 38, and the real-name screen opens. */
    private ActivityContainer restrictedPasswordLogin(Calls login) {
        server.addAccount("player05", "secret05");
        server.restrict("player05");
        ActivityContainer screen = openLogin(login);
        View tab = page(screen, "bn_etx_user_name");
        type(tab, "bn_etx_user_name", "player05");
        type(tab, "bn_etx_user_pass", "secret05");
        click(tab, "bn_btn_ok");
        // The login screen finishes first, so container() returns the real-name screen that
        // replaces it.
        assertTrue(idleUntil(screen::isFinishing));
        // The account row is already saved with "16" before the real name is given.
        assertEquals("16", row("player05").get("status"));
        return container();
    }

    @Test
    public void passwordLoginAfterTheRealName() {
        Calls login = new Calls();
        View page = root(restrictedPasswordLogin(login));

        // Empty fields are refused at once, before the ID format is checked.
        click(page, "bn_btn_ok");
        assertEquals("姓名 或 身份证不能为空", toast());
        type(page, "bn_etx_real_name", "张三");
        type(page, "bn_etx_real_idc", "12345");
        click(page, "bn_btn_ok");
        assertEquals("身份证格式不正确", toast());
        type(page, "bn_etx_real_idc", ID);
        click(page, "bn_btn_ok");

        assertEquals(0, login.await());
        assertEquals("player05", login.lastData().optString("user_name"));
        assertArrayEquals(new String[] {"张三", ID}, server.realName("player05"));
        // After a password login, bindReal sends the stored password hash.
        assertEquals(server.accountPassHash("player05"),
                server.requests("oauth.account-center.example", "user/bindReal").get(0).get("password"));
    }

    @Test
    public void laterOnCancelsTheLogin() {
        Calls login = new Calls();
        View page = root(restrictedPasswordLogin(login));
        click(page, "bn_btn_back");
        // Going back from the real-name screen ends the login with code 2 and "登录取消".
        assertEquals(2, login.await());
        assertEquals("登录取消", login.lastData().optString("msg"));
    }

    @Test
    public void phoneLoginAfterTheRealName() {
        server.addAccount("13600000001", "secret06");
        server.restrict("13600000001");
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);
        click(root(screen), "bn_login_btn_tel_text");
        View tab = page(screen, "bn_etx_user_tel");
        type(tab, "bn_etx_user_tel", "13600000001");
        click(tab, "bn_btn_code");
        assertTrue(idleUntil(() -> "验证码发送成功".equals(toast())));
        type(tab, "bn_etx_code", server.smsCode("13600000001"));
        click(tab, "bn_btn_ok");
        assertTrue(idleUntil(screen::isFinishing));

        View page = root(container());
        type(page, "bn_etx_real_name", "李四");
        // An ID ending in X is accepted too.
        type(page, "bn_etx_real_idc", "44010619810101015X");
        click(page, "bn_btn_ok");
        assertEquals(0, login.await());
        assertEquals("13600000001", login.lastData().optString("user_name"));
        // After a phone login, bindReal sends an authorize_code instead of a password, and the
        // game receives that same code.
        String code = server.requests("oauth.account-center.example", "user/bindReal").get(0).get("authorize_code");
        assertEquals(code, login.lastData().optString("authorize_code"));
        assertArrayEquals(new String[] {"李四", "44010619810101015X"}, server.realName("13600000001"));
    }
}
