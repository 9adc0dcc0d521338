package com.jaltano.sdk.union.ui.floatbutton;

import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.send;
import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.text;
import static com.jaltano.sdk.union.ui.floatbutton.PersonalCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import prj.iyinghun.platform.sdk.common.Cryptography;

/** Job 43: 修改密码 from the personal centre. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResetPassFragmentTest extends CentreTestCase {

    private static final String OLD = "bn_float_btn_account_reset_pass_old_pass";
    private static final String NEW = "bn_float_btn_account_reset_pass_new_pass";
    private static final String AGAIN = "bn_float_btn_account_reset_pass_new_pass_two";

    @Test
    public void changesThePassword() {
        PersonalCentre centre = PersonalCentre.open(game, server);
        ResetPassActivity page = centre.openRow(0).get();
        // The old-password field starts filled with the stored password PASS.
        assertEquals(PASS, text(page, OLD));
        type(page, NEW, "newpass456");
        type(page, AGAIN, "newpass456");
        send(page);
        // The change reply arrives asynchronously; the page finishes only on success.
        assertTrue(idleUntil(page::isFinishing));

        // The server keeps and receives the generatePassword hashes, not the plain passwords.
        String oldHash = UserAction.getInstance().generatePassword(PASS);
        String newHash = UserAction.getInstance().generatePassword("newpass456");
        assertEquals(newHash, server.accountPassHash(USER));
        Map<String, String> sent = server.requests("oauth.account-center.example", "user/userChangePwd").get(0);
        // The sign is md5 of the fields in key name order, cur_password, new_password, time,
        // user_name, joined by "&"; time is read back from the request because it changes with
        // every call.
        assertEquals(Cryptography.md5("cur_password=" + oldHash + "&new_password=" + newHash
                + "&time=" + sent.get("time") + "&user_name=" + USER), sent.get("sign"));
        // The SDK keeps its accounts in the database of the activity it was initialised with.
        assertEquals("newpass456",
                UserManager.getInstance().getStoredUserInfo(UnionSDK.getInstance().getInitContext()).getString("normalPass"));
        centre.comeBack();
        // The reopened page shows the new password, so the centre reads the updated store after
        // coming back.
        assertEquals("newpass456", text(centre.openRow(0).get(), OLD));
    }

    @Test
    public void differentNewPasswordsAreRefused() {
        ResetPassActivity page = PersonalCentre.open(game, server).openRow(0).get();
        type(page, NEW, "newpass456");
        // "456" and "465" differ, so the page refuses locally and no userChangePwd request is
        // sent.
        type(page, AGAIN, "newpass465");
        send(page);
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("oauth.account-center.example", "user/userChangePwd").size());
        assertFalse(page.isFinishing());
    }

    @Test
    public void oldPasswordTheServerRejectsIsReported() {
        // The server's password for USER no longer matches PASS, so the old password the page
        // sends is refused.
        server.addAccount(USER, "changed789");
        ResetPassActivity page = PersonalCentre.open(game, server).openRow(0).get();
        type(page, NEW, "newpass456");
        type(page, AGAIN, "newpass456");
        send(page);
        assertTrue(idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.isFinishing());
    }
}
