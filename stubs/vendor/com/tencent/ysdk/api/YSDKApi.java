// Stand-in for the Tencent YSDK used in builds and tests: sign-in and recharge answered locally on the
// main looper, no network; not shipped with the product.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Locale;

/**
 * Entry point of the YSDK stand-in. {@link #login(ePlatform)} signs in at once with values derived
 * from the platform; {@link #recharge} answers "not paid" unless a test set the next result with
 * {@link #setNextRechargeResult(PayRet)}.
 */
public class YSDKApi {

    private static UserListener userListener;
    private static UserLoginRet loginRecord;
    private static PayRet nextRechargeResult;
    private static int nextLoginFlag;

    private static String lastRechargeSaveValue;

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /**
     * No crash reports in the stand-in, so the listener is not kept.
     */
    public static void setBuglyListener(BuglyListener listener) {
    }

    /**
     * Signs in on the given platform and posts OnLoginNotify (flag 0) to the listener set last.
     * open_id, pf, pf_key and the tokens are "stub_" + platform name + a suffix, e.g. "stub_qq_openid".
     */
    public static void login(ePlatform platform) {
        String name = "stub_" + platform.name().toLowerCase(Locale.ROOT);
        final UserLoginRet ret = new UserLoginRet();
        ret.flag = nextLoginFlag;
        nextLoginFlag = 0;
        ret.platform = platform.ordinal();
        ret.open_id = name + "_openid";
        ret.pf = name + "_pf";
        ret.pf_key = name + "_pf_key";
        ret.setAccessToken(name + "_access_token");
        ret.setPayToken(name + "_pay_token");
        loginRecord = ret;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    /**
     * Test hook: the next login answers with this flag (e.g. 1004 "QQ not installed", 2002 "cancelled"),
     * once.
     */
    public static void setNextLoginFlag(int flag) {
        nextLoginFlag = flag;
    }

    /**
     * Returns the platform number of the given sign-in result.
     */
    public static int getLoginRecord(UserLoginRet ret) {
        // YSDK fills the given ret with the current sign-in record, but this stub does not, so the
        // platform comes back as the caller set it.
        return ret.platform;
    }

    public static void logout() {
        loginRecord = null;
    }

    /**
     * Test hook: true after {@link #login(ePlatform)} until {@link #logout()}.
     */
    public static boolean isLoggedIn() {
        return loginRecord != null;
    }

    /**
     * Records the save value and posts OnPayNotify to the listener: the result a test set with
     * {@link #setNextRechargeResult(PayRet)} if any (used once), otherwise ret 0 with payState 1 (not paid).
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExt, final PayListener listener) {
        lastRechargeSaveValue = saveValue;

        final PayRet ret;
        if (nextRechargeResult != null) {
            ret = nextRechargeResult;
            nextRechargeResult = null;
        } else {
            ret = new PayRet();
            ret.ret = 0;
            ret.payState = 1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnPayNotify(ret);
                }
            }
        });
    }

    /**
     * Test hook: the next recharge answers with this result (once).
     */
    public static void setNextRechargeResult(PayRet ret) {
        nextRechargeResult = ret;
    }

    public static String getLastRechargeSaveValue() {
        return lastRechargeSaveValue;
    }

    /**
     * These lifecycle and intent hooks do nothing here, whereas YSDK uses them to keep its own
     * state and to take results coming back from QQ or WeChat.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void handleIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
