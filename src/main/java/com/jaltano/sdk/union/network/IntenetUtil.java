package com.jaltano.sdk.union.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class IntenetUtil {

    /**
     * Callers compare against these exact lower-case labels.
     */
    private static final String NETWORK_NONE = "none";
    private static final String NETWORK_WIFI = "wifi";
    private static final String NETWORK_2G = "2g";
    private static final String NETWORK_3G = "3g";
    private static final String NETWORK_4G = "4g";
    private static final String NETWORK_MOBILE = "mobile";

    /**
     * 获取当前网络类型
     *
     * @return "none", "wifi", "2g", "3g", "4g" 或 "mobile"
     */
    public static String getNetworkType(Context context) {
        // A null context counts as no network instead of throwing.
        if (context == null) {
            return NETWORK_NONE;
        }
        // Any failure here reports "none", for example a SecurityException when
        // ACCESS_NETWORK_STATE is not granted.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            // Wi-Fi is checked before the subtype, because cellular subtype codes mean nothing on
            // a Wi-Fi connection.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            // Any other connected type also reaches this switch. Unlisted subtypes, such as NR or
            // unknown, fall through to "mobile". IWLAN counts as 4g.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_4G;
                default:
                    return NETWORK_MOBILE;
            }
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }
}
