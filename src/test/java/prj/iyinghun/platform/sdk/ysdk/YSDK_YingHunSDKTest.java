package prj.iyinghun.platform.sdk.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.jaltano.sdk.union.ui.res.UIManager;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Platform;
import testsupport.PlatformTestCase;

/** Jobs 5 and 9: log in through the YSDK channel (chooser, cancel, cached login) and log out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class YSDK_YingHunSDKTest extends PlatformTestCase {

    /**
     * The login sid ends with this device id.
     */
    private static final String IMEI = "860000000000001";

    @Before
    public void phone() {
        Application app = RuntimeEnvironment.getApplication();
        // The device id is only readable with READ_PHONE_STATE granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @Test
    public void qqButtonLogsIn() throws Exception {
        Activity game = initGame();
        Calls login = login(game, "iyh_btn_qq_login");
        assertEquals(0, login.await());
        JSONObject data = login.lastData();
        // The sid is comma-joined fields, the last being the device id.
        assertEquals("stub_qq_access_token,qq,2," + IMEI, data.getString("sid"));
        assertEquals("stub_qq_openid", data.getString("uid"));
        assertEquals("stub_qq_openid", data.getString("extra"));
        assertEquals("登录成功", data.getString("msg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginWithoutPhoneStatePermissionLeavesTheDeviceIdOut() throws Exception {
        Activity game = initGame();
        TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission the last field is empty but its comma stays.
        shadowOf(phone).setReadPhoneStatePermission(false);
        Calls login = login(game, "iyh_btn_qq_login");
        assertEquals(0, login.await());
        assertEquals("stub_qq_access_token,qq,2,", login.lastData().getString("sid"));
    }

    @Test
    public void failedLoginAnswers1AndCancelledLoginAnswers2() {
        Activity game = initGame();
        // The next YSDK login ends with this flag; 1004 gives code 1 and a toast.
        YSDKApi.setNextLoginFlag(1004);
        Calls qq = login(game, "iyh_btn_qq_login");
        assertEquals(1, qq.await());
        assertEquals("手机未安装QQ", ShadowToast.getTextOfLatestToast());
        // 2002 gives code 2 with no data.
        YSDKApi.setNextLoginFlag(2002);
        Calls wx = login(game, "iyh_btn_wx_login");
        assertEquals(2, wx.await());
        assertNull(wx.lastData());
    }

    @Test
    public void backOnTheChooserCancels() {
        Activity game = initGame();
        Calls login = new Calls();
        YH_Platform.getInstance().login(game, login);
        // Back on the chooser cancels the login, with a toast.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(2, login.await());
        assertNull(login.lastData());
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedLoginSkipsTheChooser() throws Exception {
        Activity game = initGame();
        // YSDK is already signed in before the game asks for a login.
        YSDKApi.login(ePlatform.QQ); // YSDK signs in by itself in the background
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        Calls login = new Calls();
        YH_Platform.getInstance().login(game, login);
        assertEquals(0, login.await());
        assertEquals("stub_qq_access_token,qq,2," + IMEI, login.lastData().getString("sid"));
        // No new dialog was shown.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoLoginPromptUsesTheCacheAfterTwoAndAHalfSeconds() throws Exception {
        Activity game = initGame();
        autoLoginPrompt(game);
        YSDKApi.login(ePlatform.WX);
        idle();
        Calls login = new Calls();
        YH_Platform.getInstance().login(game, login);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Nothing at 2400 ms; the answer comes at 2500 ms.
        idleFor(2400);
        assertTrue(login.codes.isEmpty());
        idleFor(100);
        assertEquals(0, login.await());
        assertEquals("stub_wx_access_token,wx,2," + IMEI, login.lastData().getString("sid"));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void autoLoginPromptSwitchShowsTheChooser() throws Exception {
        Activity game = initGame();
        autoLoginPrompt(game);
        YSDKApi.login(ePlatform.WX);
        idle();
        Calls login = new Calls();
        YH_Platform.getInstance().login(game, login);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The switch signs YSDK out and opens the chooser.
        prompt.findViewById(UIManager.getID(game, "iyh_ysdk_btn_sw")).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(YSDKApi.isLoggedIn());
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof YSDK_LoginDialog);
        chooser.findViewById(UIManager.getID(game, "iyh_btn_qq_login")).performClick();
        assertEquals(0, login.await());
        assertEquals("stub_qq_openid", login.lastData().getString("uid"));
        // The prompt's timer does not answer a second time after the switch.
        idleFor(3000);
        assertEquals(1, login.codes.size());
    }

    @Test
    public void logoutSignsOutOfYSDK() {
        Activity game = initGame();
        assertEquals(0, login(game, "iyh_btn_qq_login").await());
        assertFalse(UserInfo.getInstance().getSessionID().isEmpty());
        Calls logout = new Calls();
        YH_Platform.getInstance().logout(game, logout);
        assertEquals(21, logout.await());
        assertNull(logout.lastData());
        assertFalse(YSDKApi.isLoggedIn());
        // The session id is cleared to empty, not null.
        assertEquals("", UserInfo.getInstance().getSessionID());
    }

    @Test
    public void logoutBeforeInitAnswers22() throws Exception {
        // No initGame here: the platform was never inited.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls logout = new Calls();
        YH_Platform.getInstance().logout(game, logout);
        assertEquals(22, logout.await());
        assertEquals("未初始化", logout.lastData().getString("msg"));
    }

    /** Sets the manifest meta-data IS_AUTO_LOGIN, as a game that wants the switch prompt does. */
    private static void autoLoginPrompt(Activity game) {
        // Setting this after init is still enough for the login that follows.
        PackageManager pm = game.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                .putString("IS_AUTO_LOGIN", "true");
    }
}
