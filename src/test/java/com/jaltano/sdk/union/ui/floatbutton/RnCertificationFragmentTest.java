package com.jaltano.sdk.union.ui.floatbutton;

import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.send;
import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.text;
import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

/** Job 46: 实名认证 from the personal centre. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RnCertificationFragmentTest extends CentreTestCase {

    private static final String NAME = "bn_float_btn_account_real_name_name";
    private static final String ID = "bn_float_btn_account_real_name_number";

    @Test
    public void bindsTheRealName() {
        PersonalCentre centre = PersonalCentre.open(game, server);
        // Row 2 of the centre opens 实名认证.
        ResetPassActivity page = centre.openRow(2).get();
        type(page, NAME, "张三");
        // An 18-character ID number, which the page accepts.
        type(page, ID, "440106198101010155");
        send(page);
        assertTrue(idleUntil(page::isFinishing));

        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {"张三", "440106198101010155"}, server.realName(USER));
        centre.comeBack();
        // The reopened page is filled from the record the server now holds.
        ResetPassActivity again = centre.openRow(2).get();
        assertEquals("张三", text(again, NAME));
        assertEquals("440106198101010155", text(again, ID));
    }

    @Test
    public void malformedIdIsRefused() {
        ResetPassActivity page = PersonalCentre.open(game, server).openRow(2).get();
        type(page, NAME, "张三");
        // 17 characters, one short, so the check fails before any bindReal request.
        type(page, ID, "44010619810101015");
        send(page);
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("oauth.account-center.example", "user/bindReal").size());
    }

    @Test
    public void refusalOfTheServerIsReported() {
        // With the server's password changed, the account check fails, the server refuses, and no
        // real name is stored.
        server.addAccount(USER, "changed789");
        ResetPassActivity page = PersonalCentre.open(game, server).openRow(2).get();
        type(page, NAME, "张三");
        type(page, ID, "440106198101010155");
        send(page);
        assertTrue(idleUntil(() -> "认证失败 账号验证失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.isFinishing());
        assertNull(server.realName(USER));
    }
}
