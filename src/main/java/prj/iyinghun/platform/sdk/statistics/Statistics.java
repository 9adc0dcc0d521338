package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.RetryRequest;

/**
 * 数据上报: the channel and device maps sent with platform requests, and the fire-and-forget
 * event reports (START, END, EXIT, DEVICE, ENTER, ROLE, ...).
 */
public class Statistics {
    // 数据上报接口
    private static final String STATS_URL = "https://tj.gamesdk.example/fxapp";
    /**
     * This flag is static, so DEVICE is reported at most once per process, even across activities.
     */
    private static boolean deviceReported = false;

    /**
     * 渠道信息
     */
    public static HashMap<String, Object> getChannelParams() {
        ChannelManager cm = ChannelManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("gameId", cm.getGameID());
        map.put("channelId", cm.getChannelID());
        map.put("appId", cm.getAppID());
        map.put("jhChannel", cm.getJHChannel());
        map.put("sdkVersion", cm.getMySDKVersion());
        map.put("gameVersion", cm.getGameVersion());
        map.put("apkVersion", cm.getApkVersion());
        map.put("apkVersionCode", cm.getApkVersionCode());
        map.put("packageName", cm.getApkPackageName());
        return map;
    }

    /**
     * 设备信息 (ChannelManager.init must have run)
     */
    public static HashMap<String, Object> getInfoParams() {
        ChannelManager cm = ChannelManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("device_id", cm.getDeviceId());
        map.put("device_name", cm.getDeviceName());
        map.put("imei", cm.getIMEI());
        map.put("android_id", cm.getAndroidID());
        map.put("ad_id", cm.getADID());
        map.put("mac", cm.getMACAddress());
        map.put("ip", cm.getLocalIpAddress());
        map.put("os", "android");
        map.put("os_version", cm.getAndroidVersion());
        map.put("sdk_level", cm.getAndroidSDKLevel());
        Activity activity = YH_Common.getInitActivity();
        // Without an init activity, the screen field is sent as an empty string rather than left
        // out.
        map.put("screen", activity != null ? ScreenUtils.getScreen(activity) : "");
        return map;
    }

    /** 平台打开 */
    public static void reportStart() {
        reportEvent("START", null, null);
    }

    /** 切换到后台 */
    public static void reportEnd() {
        reportEvent("END", null, null);
    }

    /** 退出游戏 */
    public static void reportExit() {
        reportEvent("EXIT", null, null);
    }

    /**
     * 设备信息上报, once per process.
     */
    public static void report(Activity activity) {
        if (deviceReported) {
            return;
        }
        // The flag is set before sending, so a report that fails or throws inside reportEvent is
        // not tried again in this process.
        deviceReported = true;
        reportEvent("DEVICE", null, null);
    }

    /**
     * Sends one event with the given role and order maps (either may be null). Never throws.
     */
    public static void reportEvent(String event, HashMap<String, Object> role, HashMap<String, Object> order) {
        // Any exception while building the map is caught and logged, and then nothing is sent for
        // this event.
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("event", event);
            map.put("gameId", ChannelManager.getInstance().getGameID());
            map.put("channelId", ChannelManager.getInstance().getChannelID());
            map.put("appId", ChannelManager.getInstance().getAppID());
            map.put("userId", UserInfo.getInstance().getUid());
            // channel and info go as URL-encoded JSON, and role and order as plain JSON. A null
            // role or order is left out of the map.
            map.put("channel", HttpParam.map2JsonURLEncodeString(getChannelParams()));
            map.put("info", HttpParam.map2JsonURLEncodeString(getInfoParams()));
            if (role != null) {
                map.put("role", HttpParam.map2JsonString(role));
            }
            if (order != null) {
                map.put("order", HttpParam.map2JsonString(order));
            }
            // time must be in the map before sign, which is put last so it is computed over every
            // other entry.
            map.put("time", TimeUtil.unixTimeString());
            map.put("sign", MyCommon.getSign(map));
            Log.d("Statistics report : " + event);
            // This starts at attempt 1, so up to three GETs run, and the outcome is only logged.
            RetryRequest.getWithRetry(STATS_URL, new RequestParams(MyCommon.getMapString(map)), 1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Statistics report " + event + " fail : " + e.getMessage());
        }
    }
}
