package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltano.sdk.union.UnionTestCase;
import com.jaltano.sdk.union.account.UserAction;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 27: forgot password, reset by SMS, then log in as the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForgetPwdFragmentTest extends UnionTestCase {

    private Calls login;
    private View page;

    @Before
    public void setUp() {
        // The SDK is initialised before anything else here, because every later step drives its
        // screens.
        initSdk();
        // Without this the login screen opens straight on quick sign-up, as SignUpFragmentTest's
        // first-launch test shows.
        signedUpBefore();
        server.addAccount("13700000001", "oldpass01");
        login = new Calls();
        ActivityContainer screen = openLogin(login);
        click(root(screen), "bn_btn_forgetpwd");
        page = root(screen);
        type(page, "bn_etx_user_tel", "13700000001");
        click(page, "bn_btn_code");
        // Waits until the reset code is sent, so each test starts with a code already waiting for
        // the phone.
        assertTrue(idleUntil(() -> "验证码发送成功".equals(toast())));
    }

    @Test
    public void resetThenLoginAsThePhone() {
        // Reset sends type "reset"; phone login, phone sign-up and binding send "smslogin",
        // "smsreg" and "bind".
        assertEquals("reset", server.requests("oauth.account-center.example", "user/sendCode").get(0).get("type"));
        type(page, "bn_etx_code", server.smsCode("13700000001"));
        // "123" is shorter than 6, so it is refused at once, before any request.
        type(page, "bn_etx_user_pass", "123");
        click(page, "bn_btn_ok");
        assertEquals("密码 必须为6-20位", toast());

        // A wrong code with a valid password reaches the server, so the error comes back only
        // after idling.
        type(page, "bn_etx_code", "000000");
        type(page, "bn_etx_user_pass", "newpass01");
        click(page, "bn_btn_ok");
        assertTrue(idleUntil(() -> "验证码错误或手机号未绑定".equals(toast())));

        type(page, "bn_etx_code", server.smsCode("13700000001"));
        click(page, "bn_btn_ok");
        assertEquals(0, login.await());
        // After the reset, the login is made as the phone number, not as the name the account had.
        assertEquals("13700000001", login.lastData().optString("user_name"));
        String hash = UserAction.getInstance().generatePassword("newpass01");
        assertEquals(hash, server.accountPassHash("13700000001"));
        assertEquals("16", row("13700000001").get("status"));
        assertEquals(hash, row("13700000001").get("pass"));
        assertEquals("newpass01", row("13700000001").get("normalPass"));
    }

    @Test
    public void loginFailureAfterTheResetAnswers1() {
        // Four failures use up every attempt of one click: exactly four authorize requests are
        // seen, and the callback gets 1.
        server.failNext("oauth.account-center.example", "oauth/authorize", 4);
        type(page, "bn_etx_code", server.smsCode("13700000001"));
        type(page, "bn_etx_user_pass", "newpass01");
        click(page, "bn_btn_ok");
        assertTrue(clockUntil(() -> !login.codes.isEmpty()));
        assertEquals(4, server.requests("oauth.account-center.example", "oauth/authorize").size());
        assertEquals(1, login.await());
        assertEquals("网络异常~", login.lastData().optString("msg"));
        // The row is saved with status "19" although the reset itself succeeded.
        assertEquals("19", row("13700000001").get("status"));
    }
}
