package com.jaltano.sdk.union.ui.floatbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.ui.ActivityContainer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.List;

/** Job 42: the personal centre shows the player and the rows that fit the account's bind state. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountActivityTest extends CentreTestCase {

    @Test
    public void centreShowsThePlayerAndItsRows() {
        PersonalCentre centre = PersonalCentre.open(game, server);
        assertEquals(USER, centre.userName());
        // With no phone bound, row 1 reads "未绑定".
        assertEquals(List.of("修改密码", "绑定手机 (未绑定)", "实名认证"), centre.rows());
        // The centre asks user/info for the logged-in name.
        assertEquals(USER, server.requests("oauth.account-center.example", "user/info").get(0).get("username"));
    }

    @Test
    public void switchAccountOpensTheLoginScreen() {
        UnionSDK.getInstance().setSwitchingAccountCallBack(new Calls());
        PersonalCentre centre = PersonalCentre.open(game, server);
        PersonalCentre.press(centre.controller.get(), "bn_float_btn_account_sa");
        assertEquals(ActivityContainer.class.getName(),
                shadowOf(centre.controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Switching account opens the login screen and closes the centre.
        assertTrue(centre.controller.get().isFinishing());
    }

    @Test
    public void boundPhoneGivesTheUnbindRow() {
        server.bindPhone(USER, "13800138000");
        PersonalCentre centre = PersonalCentre.open(game, server);
        // Row 1 changes only after the bind state arrives, so the test waits for it.
        assertTrue(centre.awaitRow(1, "解绑手机 (已绑定)"));
        Activity page = centre.openRow(1).get();
        assertEquals("解绑手机", PersonalCentre.text(page, "bn_float_btn_account_title"));
        // Only the first 3 and last 4 digits show: 13800138000 becomes 138****8000.
        assertEquals("138****8000", PersonalCentre.text(page, "bn_float_btn_account_bind_phone_number"));
    }
}
