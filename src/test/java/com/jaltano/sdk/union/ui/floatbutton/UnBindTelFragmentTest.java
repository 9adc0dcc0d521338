package com.jaltano.sdk.union.ui.floatbutton;

import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.press;
import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.send;
import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltano.sdk.union.account.UserManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import testsupport.UnionSession;

/** Job 45: 解绑手机 from the personal centre. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnBindTelFragmentTest extends CentreTestCase {

    private static final String PHONE = "13800138000";

    @Test
    public void unbindsThePhone() {
        PersonalCentre centre = openWithBoundPhone();
        // The login reply gives the SDK the access token that unbinding needs;
        // withoutTheAccessTokenUnbindIsRefused leaves this step out.
        UnionSession.onLoginRsp("10086", authorizeCode);
        ResetPassActivity page = centre.openRow(1).get();
        getCode(page);
        Map<String, String> sms = server.requests("oauth.account-center.example", "user/sendCode").get(0);
        // The code request names the bound number and the type "unbind".
        assertEquals(PHONE + " unbind", sms.get("tel_num") + " " + sms.get("type"));
        // The code is read from the server's record for the number.
        type(page, "bn_float_btn_account_bind_phone_code", server.smsCode(PHONE));
        send(page);
        assertTrue(idleUntil(page::isFinishing));

        assertEquals("解绑手机成功", ShadowToast.getTextOfLatestToast());
        // After unbinding, the server holds an empty string as the bound phone.
        assertEquals("", server.boundPhone(USER));
        // The stored account is still USER after unbinding.
        assertEquals(USER, UserManager.getInstance().getStoredUserInfo(page).getString("user_name"));
        centre.comeBack();
        // The row's label and state both change once the centre reloads.
        assertEquals("绑定手机 (未绑定)", centre.rows().get(1));
    }

    @Test
    public void missingCodeIsRefused() {
        PersonalCentre centre = openWithBoundPhone();
        UnionSession.onLoginRsp("10086", authorizeCode);
        ResetPassActivity page = centre.openRow(1).get();
        // No code is typed, so the page refuses before any unbindTel request.
        send(page);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("oauth.account-center.example", "user/unbindTel").size());
    }

    @Test
    public void withoutTheAccessTokenUnbindIsRefused() {
        ResetPassActivity page = openWithBoundPhone().openRow(1).get();
        getCode(page);
        type(page, "bn_float_btn_account_bind_phone_code", server.smsCode(PHONE));
        send(page);
        // The code can still be sent without a token, but the unbind itself is refused locally.
        assertEquals("用户信息异常 , 请重新登陆 再试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("oauth.account-center.example", "user/unbindTel").size());
        assertFalse(page.isFinishing());
    }

    private PersonalCentre openWithBoundPhone() {
        server.bindPhone(USER, PHONE);
        PersonalCentre centre = PersonalCentre.open(game, server);
        // The bind state arrives with the user/info reply, so the row is awaited instead of read
        // at once.
        assertTrue(centre.awaitRow(1, "解绑手机 (已绑定)"));
        return centre;
    }

    private void getCode(ResetPassActivity page) {
        press(page, "bn_float_btn_account_bind_phone_get_code");
        assertTrue(idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
