package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltano.sdk.union.UnionTestCase;

import org.junit.Test;

/** Job 24: phone login on the "手机" tab. */
public class TelLoginFragmentTest extends UnionTestCase {

    @Test
    public void phoneLoginWithTheSmsCode() {
        initSdk();
        signedUpBefore();
        server.addAccount("player03", "secret03");
        server.bindPhone("player03", "13800000002");
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);
        click(root(screen), "bn_login_btn_tel_text");
        View tab = page(screen, "bn_etx_user_tel");

        // Seven digits are refused at once, and no code is sent.
        type(tab, "bn_etx_user_tel", "1380000");
        click(tab, "bn_btn_code");
        assertEquals("手机号码有误", toast());

        type(tab, "bn_etx_user_tel", "13800000002");
        click(tab, "bn_btn_code");
        assertTrue(idleUntil(() -> "验证码发送成功".equals(toast())));
        assertEquals("smslogin", server.requests("oauth.account-center.example", "user/sendCode").get(0).get("type"));
        // After a send, the code button stays unclickable.
        assertFalse(view(tab, "bn_btn_code").isClickable());

        type(tab, "bn_etx_code", "000000");
        click(tab, "bn_btn_ok");
        assertTrue(idleUntil(() -> "验证码错误".equals(toast())));

        type(tab, "bn_etx_code", server.smsCode("13800000002"));
        click(tab, "bn_btn_ok");
        assertEquals(0, login.await());
        assertEquals("13800000002", login.lastData().optString("user_name"));
        // Authorize codes are 32 characters long.
        assertEquals(32, login.lastData().optString("authorize_code").length());
        // Phone login saves status "18" and an empty pass, so no password is kept.
        assertEquals("18", row("13800000002").get("status"));
        assertEquals("", row("13800000002").get("pass"));
        assertTrue(screen.isFinishing());
    }
}
