package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import prj.iyinghun.platform.sdk.common.AdvertisingIdClient;

@SuppressLint({"NewApi", "HardwareIds", "StaticFieldLeak"})
public class DeviceInfo {

    private static Context context;
    // Created once at class load; getInstance only swaps the context used by later calls.
    private static DeviceInfo ourInstance = new DeviceInfo();
    public static DeviceInfo getInstance(Context context) {
        DeviceInfo.context = context;
        return ourInstance;
    }
    private DeviceInfo() {
    }

    /**
     * 获取手机名称
     * @return
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case-sensitive. Manufacturer "acme" with model "acme X1" gives "Acme
        // X1", and with model "X1" it also gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Null or empty input yields "", and only the first character is changed.
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * 由device id、SIM序列号和android_id生成设备标识
     *
     * @return
     */
    public String getDeviceUUID() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            final String tmDevice, tmSerial, androidId;
            // Prefixing "" turns a null result into the text "null", so the hashes below still
            // work when an id is missing.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // The most significant bits are the Android ID hash. The least significant bits OR the
            // device hash, shifted into the high half, with the serial hash. The serial hash is
            // widened from int to long with its sign, so a negative serial hash sets all of the
            // high half.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial
                    .hashCode());
            return deviceUuid.toString();
        }
        // Reached only when the telephony service is unavailable.
        return "";
    }

    /**
     * 获取Android ID
     *
     * @return
     */
    public String getAndroidID() {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    private static String advertisingId = "";

    // Returns "" until the background lookup started by fetchADID has finished, and keeps returning
    // "" if that lookup fails.
    public String getAD_ID() {
        return advertisingId;
    }

    // Each call starts a new thread. A failed lookup is printed and leaves the previous
    // advertisingId unchanged.
    public void fetchADID() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                    boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                    Log.i("advertisingId" + advertisingId);
                    Log.i("optOutEnabled" + isLAT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start(); //这里直接开了一个线程去获取ID了。
    }


    /**
     * 获取IMEI
     *
     * @return
     */
    public String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (telephonyManager != null) {
            imei = telephonyManager.getDeviceId();
        }
        // Null and empty IMEI values are both normalised to "".
        if (imei == null || imei.isEmpty()) {
            return "";
        }
        return imei;
    }

    /**
     * 获取本地IP函数
     *
     * @return
     */
    public String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        if (wifiManager != null) {
            // The connection info holds the IPv4 address as an int with its low byte first, which
            // intToIp reverses into dotted form.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return intToIp(ipAddress);
        }
        return "0.0.0.0";
    }

    /**
     * 获取本地MAC
     *
     * @return
     */
    public String getMACAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        // With no Wi-Fi manager or connection info the result is "", not null.
        if (wifiInfo != null)
            return wifiInfo.getMacAddress();
        return "";
    }


    /*
     * 将int的ip地址按字节转成点分形式的String
     */
    private String intToIp(int ip) {
        String str = "";
        str += (ip & 0xff) + ".";
        str += (ip >> 8 & 0xff) + ".";
        str += (ip >> 16 & 0xff) + ".";
        str += (ip >>> 24);
        return str;
    }
}
