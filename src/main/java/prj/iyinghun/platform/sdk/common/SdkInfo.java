package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the platform's settings from the application's meta-data in the manifest. Every getter
 * answers "" (false for isDebugEnable) when the context, the meta-data or the key is missing.
 */
public class SdkInfo {
    /**
     * Each key must match the android:name of a meta-data entry in the manifest exactly.
     */
    private static final String YH_GAME_ID = "YH_GAME_ID";
    private static final String YH_CHANNEL_ID = "YH_CHANNEL_ID";
    private static final String YH_APP_ID = "YH_APP_ID";
    private static final String YH_PAY_SIGN = "YH_PAY_SIGN";
    private static final String YH_CHANNEL_CONFIG = "YH_CHANNEL_CONFIG";
    private static final String YH_SDK_CONFIG = "YH_SDK_CONFIG";
    private static final String YH_DEBUG = "YH_DEBUG";
    /**
     * This key contains a space, and the manifest entry must use the same spelling.
     */
    private static final String JH_CHANNEL = "JUNHAI Channel";
    private static final String BN_APPKEY = "BN_APPKEY";
    private static final String BN_APPID = "BN_APPID";

    /**
     * This single instance is created at class load, so the orientation set here is shared by the
     * whole process.
     */
    private static final SdkInfo instance = new SdkInfo();
    /**
     * Sensor landscape applies until setOrientation is called.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    public static SdkInfo getInstance() {
        return instance;
    }

    private SdkInfo() {
    }

    /** 设置界面方向 */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** 获取界面方向 */
    public int getOrientation() {
        return orientation;
    }

    /** 游戏标识 */
    public String getGameID(Context context) {
        return getChannelXml(context, YH_GAME_ID);
    }

    /** 渠道标识 */
    public String getChannelId(Context context) {
        return getChannelXml(context, YH_CHANNEL_ID);
    }

    /** 支付签名 */
    public String getPaySign(Context context) {
        return getChannelXml(context, YH_PAY_SIGN);
    }

    /** 渠道 appId */
    public String getAppID(Context context) {
        return getChannelXml(context, YH_APP_ID);
    }

    public String getBnAppKey(Context context) {
        return getChannelXml(context, BN_APPKEY);
    }

    public String getBnAppID(Context context) {
        return getChannelXml(context, BN_APPID);
    }

    public String getJHChannel(Context context) {
        return getChannelXml(context, JH_CHANNEL);
    }

    /** 渠道参数 (JSON) */
    public String getConfig(Context context) {
        return getChannelXml(context, YH_CHANNEL_CONFIG);
    }

    /** 游戏给 SDK 的参数 (JSON) */
    public String getSDKConfig(Context context) {
        return getChannelXml(context, YH_SDK_CONFIG);
    }

    /**
     * The meta-data value of key as text; "" when it cannot be read.
     */
    public String getChannelXml(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Checking the key first makes a missing key return "" instead of the text "null".
        if (metaData == null || metaData.get(key) == null) {
            return "";
        }
        // Meta-data that is not a string comes back in its String.valueOf form, so an int 123
        // becomes "123".
        return String.valueOf(metaData.get(key));
    }

    public static boolean isDebugEnable(Context context) {
        Bundle metaData = getMetaData(context);
        // getBoolean answers false for a missing key and for a value that is not a boolean, such
        // as the string "true".
        return metaData != null && metaData.getBoolean(YH_DEBUG);
    }

    private static Bundle getMetaData(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // metaData is null when the application declares no meta-data, and getChannelXml
            // checks for that.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // This is the app's own package. Failure is logged and treated as having no meta-data.
            Log.e("SdkInfo, package not found: " + e.getMessage());
            return null;
        }
    }
}
