/*
 * Keeps one process-wide SDKManager that, on its first init call, stores the activity, sets up
 * SdkInfo and DeviceInfo (starting the advertising-ID fetch) and prepares the local database. When
 * a callback is given, that same init also starts online-time tracking, the optional AppLogSDK
 * tracker and the quit-image and bulletin fetches. Later getters delegate to SdkInfo, DeviceInfo,
 * ApkInfo or ChannelManager. The device and package getters need init to have run, because
 * deviceInfo and mActivity are assigned only there. App key and pay sign come from ChannelManager
 * or SdkInfo depending on getIsBnGame, which re-checks the channel on every call.
 */
package com.jaltano.sdk.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.union.account.AppLogSDK;
import com.jaltano.sdk.union.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import com.jaltano.sdk.union.common.DeviceInfo;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.database.DBOpenHelper;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.iapi.ISDKManager;
import com.jaltano.sdk.union.statistics.UploadData;
import com.jaltano.sdk.union.ui.BulletinFragment;
import com.jaltano.sdk.union.ui.QuitFragment;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * SDK 对外封装类
 */

@SuppressLint("StaticFieldLeak")
public class SDKManager implements ISDKManager {

    /**
     * Returns the instance created when the class loads, so callers always get the same object
     * whether or not init has run.
     */
    public static SDKManager getInstance() {
        return instance;
    }

    /**
     * 我方 SDKManager 管理类初始化必须先初始化该类, 才可以获取以下各项相关参数
     * 对象默认为空, 只有初始化后, 才可以进行使用
     */
    private static SDKManager instance = new SDKManager();
    /**
     * Assigned only by the first init; a non-null value is what makes later init calls no-ops, and
     * it is the context the ApkInfo getters read.
     */
    private Activity mActivity;

    /**
     * 设备静态参数信息
     * 在 SDKManager 初始化时, 一并进行处理
     */
    private DeviceInfo deviceInfo;

    /**
     * SDK版本。
     */
    private final static String MY_SDK_VERSION = "2.1.4.2";
    /**
     * Taken from BuildConfig, where it is 2; the login path in UnionSDK changes the authorize code
     * only when this equals 3.
     */
    private final static int MY_SDK_TYPE = BuildConfig.SDK_TYPE;

    /**
     * Caches the last successful channel check, so getIsBnGame can fall back to it when
     * ChannelManager throws; it starts as false.
     */
    private static boolean IS_BN_GAME = false;
    private static boolean IS_REAL_NAME = false;
    private static boolean IS_REAL_NAME_TIME = false;

    /**
     * h5_url and qq_number have no defaults and stay null until their setters are called.
     */
    private static String h5_url;
    private static String qq_number;
    private static boolean isPayActivity = false;
    /**
     * These flags mark that a setter has overridden the real-name settings; once set, they stay
     * true for the life of the process.
     */
    private static boolean isUpdataRealName = false;
    private static boolean isUpdataRealNameTime = false;

    @Override
    public void init(Activity activity, ICallback callback) {
        // Only the first call does any work, so the activity and callback of any later call are
        // ignored.
        if (mActivity == null) {
            Log.i("union sdk init");

            Log.i("SDK Version: " + MY_SDK_VERSION);
            mActivity = activity;

            SdkInfo.getInstance().initSdk(activity);

            deviceInfo = DeviceInfo.getInstance(activity);
            deviceInfo.fetchADID();

            // Opening and then closing a writable database makes the SQLiteOpenHelper create or
            // upgrade the schema now rather than on first use.
            new DBOpenHelper(activity).getWritableDatabase().close(); // 初始化数据库

            //callback 为空，不初始化sdk
            if (callback != null) {
                // Online-time tracking, the tracker and the remote fetches all start only when a
                // callback is passed; a null callback sets up only the configuration, device and
                // database parts.
                UploadData.initStartTime();

                //字节跳动
                if (getIsTouTiaoSdk()) {
                    AppLogSDK.getInstance().init(activity);
                }

                //拉取 退出弹窗图片 与公告信息
                QuitFragment.getImageUrl(null);
                // The caller's callback is handed to the bulletin fetch rather than being called
                // here.
                BulletinFragment.getBulletinUrl(activity, callback);
            }

        } else {
            Log.d("SDKManager init 不重复初始化");
        }
    }

    public static boolean getIsShowSignUp() {
        return SdkInfo.getInstance().getIsShowSignUp();
    }

    public static boolean getIsRealNameTime() {
        // Until setIsRealNameTime runs, the value comes from SdkInfo; after that, the last value
        // set wins.
        if (!isUpdataRealNameTime) {
            return SdkInfo.getInstance().getIsRealNameTime();
        } else {
            return IS_REAL_NAME_TIME;
        }
    }

    public static void setIsRealNameTime(boolean isRealName) {
        isUpdataRealNameTime = true;
        IS_REAL_NAME_TIME = isRealName;
    }

    public static boolean getIsRealName() {
        // Same override rule as getIsRealNameTime; UnionSDK.onPay reads this to decide whether to
        // run the real-name check before paying.
        if (!isUpdataRealName) {
            return SdkInfo.getInstance().getIsRealName();
        } else {
            return IS_REAL_NAME;
        }
    }

    public static void setIsRealName(boolean isRealName) {
        isUpdataRealName = true;
        IS_REAL_NAME = isRealName;
    }

    public static boolean getShowBnInfo() {
        return SdkInfo.getInstance().getShowBnInfo();
    }

    public static boolean getIsTouTiaoSdk() {
        return SdkInfo.getInstance().getIsTouTiaoSdk();
    }

    public static boolean getIsOpenASdk() {
        return SdkInfo.getInstance().getIsOpenASdk();
    }

    @Override
    public String getAppKey() {
        String appKey;

        // For BN games the ChannelManager app ID is used; otherwise the SdkInfo app ID is used,
        // and when that is null or empty the SdkInfo app key is returned instead.
        if (getIsBnGame()) {
            appKey = ChannelManager.getInstance().getAppID();

        } else {
            appKey = SdkInfo.getInstance().getAppID();
            if (TextUtils.isEmpty(appKey)) {
                Log.d("AppID 不存在 , 进行获取 AppKey");
                appKey = SdkInfo.getInstance().getAppKey();
            }
        }
        return appKey;
    }

    @Override
    public String getPaySign() {
        String paySign;
        if (getIsBnGame()) {
            // Uses the same channel split as getAppKey, but with no fallback when the value is
            // empty.
            paySign = ChannelManager.getInstance().getPaySign();
        } else {
            paySign = SdkInfo.getInstance().getPaySign();
        }
        return paySign;
    }

    @Override
    public String getChannelId() {
        return SdkInfo.getInstance().getChannelId();
    }

    static boolean isDebugEnble(Context context) {
        return SdkInfo.isDebugEnable(context);
    }

    /*************************
     * 实时获取 与 静态存储 的各项设备信息
     **************************/

    public String getADID() {
        // deviceInfo is null until init runs, so this getter and the other DeviceInfo-backed
        // getters below need init first.
        return deviceInfo.getAD_ID();
    }

    public String getDeviceId() {
        return deviceInfo.getDeviceUUID();
    }

    public String getAndroidID() {
        return deviceInfo.getAndroidID();
    }

    public String getIMEI() {
        return deviceInfo.getIMEI();
    }

    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }

    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }

    public String getAndroidSDKLevel() {
        // Appending an empty string turns the int API level into text, e.g. 30 becomes "30".
        return AndroidOSInfo.getAndroidSDKInt() + "";
    }

    public String getPackageName() {
        return ApkInfo.getApkPackageName(mActivity);
    }

    public String getVersionName() {
        return ApkInfo.getApkVersion(mActivity);
    }

    public int getVersionCode() {
        return ApkInfo.getVersionCode(mActivity);
    }

    public String getLocalIpAddress() {
        return deviceInfo.getLocalIpAddress();
    }

    public String getMACAddress() {
        return deviceInfo.getMACAddress();
    }

    public String getH5Url() {
        // Null and empty both come back as "", so callers never receive null from this getter.
        if (TextUtils.isEmpty(h5_url)) {
            return "";
        } else {
            return h5_url;
        }
    }

    public void setH5Url(String h5Url) {
        h5_url = h5Url;
    }

    public static boolean getIsPayActivity() {
        return isPayActivity;
    }

    public static void setIsPayActivity(boolean isPayActivityPage) {
        isPayActivity = isPayActivityPage;
    }

    /**
     *
     * 本方法为: 每次都检测是否为本方渠道, 而不是单纯静态变量判断
     * 检测失败时沿用上一次的结果
     *
     */
    public boolean getIsBnGame() {
        // The channel counts as BN when ChannelManager reports that it is not an Fx game. When the
        // check throws, the exception is logged and the value from the previous call is kept.
        try {
            IS_BN_GAME = !ChannelManager.getInstance().isFxGame();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Current is Pure Bn Channel");
        }
        return IS_BN_GAME;
    }

    public String getChannelXml(Context context, String item) {
        String config = SdkInfo.getInstance().getChannelXml(context, item);
        Log.i("Get Channel XML , Config Info : " + item + " ===> " + config);

        return config;
    }

    public void setQQCustomerService(String qqKey) {
        qq_number = qqKey;
    }

    public String[] getQQCustomerService() {
        if (!TextUtils.isEmpty(qq_number)) {
            // Only a value that splits into exactly two comma-separated parts is returned; for
            // example "111,222" gives two entries, while "111" or "1,2,3" gives null.
            String[] qqnumber = qq_number.split(",");
            //有两个号码数据就返回，没有就设置null
            if (qqnumber.length == 2) {
                return qqnumber;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static int getMySdkType() {
        return MY_SDK_TYPE;
    }

    public String getMySDKVersion() {
        return MY_SDK_VERSION;
    }
}
