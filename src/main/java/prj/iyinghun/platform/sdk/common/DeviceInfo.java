/*
 * Eager singleton giving device identifiers from Build, Settings.Secure, TelephonyManager and
 * WifiManager. Each getInstance call stores its Context in a static field, replacing the last one,
 * and every other method reads that field, so getInstance must run before the rest. The
 * advertising ID is fetched on a new thread by getADID and written to a volatile field that
 * getAD_ID reads. Until that fetch succeeds, getAD_ID returns "".
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 获取手机基本信息的方法
 */
@SuppressLint({ "NewApi", "HardwareIds", "StaticFieldLeak" })
public class DeviceInfo {
    // Replaced on every getInstance call; all methods use the latest one.
    private static Context context;
    private static DeviceInfo ourInstance = new DeviceInfo();
    // volatile so a value written by getADID's worker thread is seen by callers on other threads.
    private static volatile String advertisingId = "";

    public static DeviceInfo getInstance(Context ct) {
        context = ct;
        return ourInstance;
    }

    private DeviceInfo() {
    }

    /**
     * 获取手机名称(制造商和型号)
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme X1", and with model
        // "Z5" gives "Acme Z5".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * 首字母大写
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character changes: "acme" becomes "Acme", "ACME" stays as is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * 获取手机的唯一标识
     */
    public String getDeviceUUID() {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceID;
        if (tm != null) {
            String tmDevice = "null", tmSerial = "null";
            final String androidId;
            // The "" + prefix turns null into the text "null", so hashCode never throws. Without the
            // phone-state permission both reads throw, and the values count as null.
            try {
                // A failed read keeps the "null" text set above, so the UUID is still built from
                // the Android ID alone plus fixed hashes.
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
            } catch (SecurityException e) {
            }
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // High 64 bits come from the Android ID's hash. Low 64 bits put the device ID hash in
            // the upper half and OR in the SIM serial hash, so the same inputs give the same UUID
            // on every call.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            deviceID = deviceUuid.toString();
        } else {
            // No telephony service gives "" rather than a UUID.
            deviceID = "";
        }
        return deviceID;
    }

    /**
     * 获取手机的ANDROID_ID
     */
    public String getAndroidID() {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取google play广告追踪id
     */
    public String getAD_ID() {
        return advertisingId;
    }

    // Returns at once. Each call starts a new thread. Any failure is printed and leaves the
    // earlier value in place, "" if none.
    public void getADID() {
        Thread it = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                    boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                    Log.i("advertisingId" + advertisingId);
                    Log.i("optOutEnabled" + optOutEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        it.start();
    }

    /**
     * 获取手机IMEI码
     */
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            // Thrown without the phone-state permission; the IMEI is then "".
        }
        // Null and empty both end as "".
        if (imei == null || imei.isEmpty()) {
            imei = "";
        }
        return imei;
    }

    /**
     * 获取手机ip
     */
    public String getLocalIpAddress() {
        String unknown = "0.0.0.0";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        return wifiManager != null ?
                intToIp(wifiManager.getConnectionInfo().getIpAddress()) : unknown;
    }

    /**
     * 获取手机MAC地址
     */
    public String getMACAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = wifiManager != null ?
                wifiManager.getConnectionInfo() : null;
        return info != null ? info.getMacAddress() : "";
    }

    /**
     * 将获取到的int型(小端序)IP转成字符串类型
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                (i >> 8 & 0xFF) + "." +
                (i >> 16 & 0xFF) + "." +
                (i >>> 24);
    }
}
