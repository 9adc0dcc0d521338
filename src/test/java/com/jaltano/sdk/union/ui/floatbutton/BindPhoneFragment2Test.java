package com.jaltano.sdk.union.ui.floatbutton;

import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.press;
import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.send;
import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

/** Job 44: 绑定手机 from the personal centre. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BindPhoneFragment2Test extends CentreTestCase {

    private static final String PHONE = "13800138000";

    @Test
    public void bindsThePhone() {
        PersonalCentre centre = PersonalCentre.open(game, server);
        // Row 1 is the phone row.
        ResetPassActivity page = centre.openRow(1).get();
        type(page, "bn_float_btn_account_bind_phone_number", PHONE);
        getCode(page);
        // Binding sends type "bind".
        assertEquals("bind", server.requests("oauth.account-center.example", "user/sendCode").get(0).get("type"));
        type(page, "bn_float_btn_account_bind_phone_code", server.smsCode(PHONE));
        send(page);
        // A successful bind closes the page.
        assertTrue(idleUntil(page::isFinishing));

        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, server.boundPhone(USER));
        // A successful bind stores 1 under the user's name in the "BindPhone" preferences.
        assertEquals(1, page.getSharedPreferences("BindPhone", Context.MODE_PRIVATE).getInt(USER, 0));
        centre.comeBack();
        // Back in the centre, row 1 switches to the unbind row.
        assertEquals("解绑手机 (已绑定)", centre.rows().get(1));
    }

    @Test
    public void malformedPhoneIsRefused() {
        ResetPassActivity page = PersonalCentre.open(game, server).openRow(1).get();
        // Ten digits are refused without any sendCode request.
        type(page, "bn_float_btn_account_bind_phone_number", "1380013800");
        press(page, "bn_float_btn_account_bind_phone_get_code");
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("oauth.account-center.example", "user/sendCode").size());
    }

    @Test
    public void wrongCodeIsReported() {
        ResetPassActivity page = PersonalCentre.open(game, server).openRow(1).get();
        type(page, "bn_float_btn_account_bind_phone_number", PHONE);
        getCode(page);
        type(page, "bn_float_btn_account_bind_phone_code", "000000");
        send(page);
        assertTrue(idleUntil(() -> "验证码错误或账号不存在".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code leaves the page open and binds nothing.
        assertFalse(page.isFinishing());
        assertEquals("", server.boundPhone(USER));
    }

    /**
     * Waits for the success toast, so the code exists before smsCode is read.
     */
    private void getCode(ResetPassActivity page) {
        press(page, "bn_float_btn_account_bind_phone_get_code");
        assertTrue(idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
