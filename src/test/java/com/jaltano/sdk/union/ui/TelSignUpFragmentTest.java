package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.jaltano.sdk.union.UnionTestCase;

import org.junit.Test;

/** Job 26: phone sign-up. */
public class TelSignUpFragmentTest extends UnionTestCase {

    @Test
    public void phoneSignUpAfterATakenPhone() {
        initSdk();
        signedUpBefore();
        server.addAccount("13900000002", "secret02");
        Calls login = new Calls();
        ActivityContainer screen = openLogin(login);
        click(root(screen), "bn_btn_signup");
        click(root(screen), "bn_btn_tel_signup");
        View page = root(screen);

        type(page, "bn_etx_user_tel", "13900000002");
        click(page, "bn_btn_code");
        assertTrue(idleUntil(() -> "验证码发送成功".equals(toast())));
        // Phone sign-up sends type "smsreg".
        assertEquals("smsreg", server.requests("oauth.account-center.example", "user/sendCode").get(0).get("type"));
        type(page, "bn_etx_code", server.smsCode("13900000002"));
        ((CheckBox) view(page, "bn_checkbox_protocol")).setChecked(false);
        click(page, "bn_btn_ok");
        assertEquals("请先勾选用户协议", toast());
        ((CheckBox) view(page, "bn_checkbox_protocol")).setChecked(true);
        click(page, "bn_btn_ok");
        // The taken phone is refused by the server only after the code and the protocol check
        // pass.
        assertTrue(idleUntil(() -> "该手机号已注册".equals(toast())));

        type(page, "bn_etx_user_tel", "13900000001");
        // The code button stays locked after the last send. A 45000 ms idle lets a second code be
        // requested.
        idleFor(45000);
        click(page, "bn_btn_code");
        assertTrue(idleUntil(() -> "验证码发送成功".equals(toast())));
        type(page, "bn_etx_code", "000000");
        click(page, "bn_btn_ok");
        assertTrue(idleUntil(() -> "验证码错误".equals(toast())));
        type(page, "bn_etx_code", server.smsCode("13900000001"));
        click(page, "bn_btn_ok");

        assertEquals(0, login.await());
        assertEquals("13900000001", login.lastData().optString("user_name"));
        assertEquals(32, login.lastData().optString("authorize_code").length());
        assertEquals("16", row("13900000001").get("status"));
        // Phone sign-up keeps a password hash, unlike phone login's empty pass, and binds the
        // phone to the account.
        assertEquals(server.accountPassHash("13900000001"), row("13900000001").get("pass"));
        assertEquals("13900000001", server.boundPhone("13900000001"));
    }
}
