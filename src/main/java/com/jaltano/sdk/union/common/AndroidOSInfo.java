/*
 * Reports facts about the running Android device from android.os.Build fields. It detects MIUI
 * first by manufacturer or brand, then by whether any of three system properties is set. It
 * detects Flyme only by manufacturer. It also returns SDK and release versions and a labelled
 * multi-line dump of Build fields. All methods are static and keep no state.
 */
package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.IOException;

import prj.iyinghun.platform.sdk.common.BuildProperties;

public class AndroidOSInfo {

    /**
     * Property names whose presence, with any value, marks a MIUI system in isMIUI.
     */
    private static final String KEY_MIUI_VERSION_CODE="ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME="ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE="ro.miui.internal.storage";

    @SuppressLint("NewApi")
    public static int getAndroidSDKInt(){
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    @SuppressLint("NewApi")
    public static boolean isMIUI(){
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        if ("Xiaomi".equals(manufacturer) || "Xiaomi".equals(brand)) return true;
        boolean result = false;
        try {
            BuildProperties buildProperties = BuildProperties.newInstance();
            result = buildProperties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || buildProperties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || buildProperties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final IOException e) {
            result = false;
        } return result;
    }

    public static boolean isFlyme() {
        // Case-sensitive exact match on the manufacturer only; the brand is not checked.
        return "Meizu".equals(Build.MANUFACTURER);
    }

    @SuppressLint({"NewApi", "HardwareIds"})
    public static String getDeviceInfo(){
        String info_board = Build.BOARD;  //主板

        String info_bootloader = Build.BOOTLOADER; //系统启动程序版本号

        String info_brand = Build.BRAND; //系统定制商

        String info_cpu_abi = Build.CPU_ABI; //cpu指令集

        String info_cpu_abi2 = Build.CPU_ABI2; //cpu指令集2


        String info_device = Build.DEVICE;//设置参数

        String info_display = Build.DISPLAY;//显示屏参数

        String info_radio = Build.getRadioVersion();//无线电固件版本

        String info_fingerprint = Build.FINGERPRINT; // 硬件识别码

        String info_hardware = Build.HARDWARE;//硬件名称

        String info_host = Build.HOST;

        String info_id = Build.ID; //修订版本列表

        String info_manufacturer = Build.MANUFACTURER; //硬件制造商

        String info_model = Build.MODEL; //版本

        String info_serial = Build.SERIAL; //硬件序列号

        String info_product = Build.PRODUCT; //手机制造商

        String info_tag = Build.TAGS; //描述Build的标签

        String info_time = Build.TIME + "";

        String info_type = Build.TYPE; //builder类型

        String info_user = Build.USER;

        return "主板：" + info_board + "\n"
                + "系统启动程序版本号：" + info_bootloader + "\n"
                + "系统定制商：" + info_brand + "\n"
                + "cpu指令集：" + info_cpu_abi + "\n"
                + "cpu指令集2：" + info_cpu_abi2 + "\n"
                + "设置参数：" + info_device + "\n"
                + "显示屏参数：" + info_display + "\n"
                + "无线电固件版本：" + info_radio + "\n"
                + "硬件识别码：" + info_fingerprint + "\n"
                + "硬件名称：" + info_hardware + "\n"
                + "HOST：" + info_host + "\n"
                + "修订版本列表：" + info_id + "\n"
                + "硬件制造商：" + info_manufacturer + "\n"
                + "版本：" + info_model + "\n"
                + "硬件序列号：" + info_serial + "\n"
                + "手机制造商：" + info_product + "\n"
                + "描述Build的标签：" + info_tag + "\n"
                + "TIME：" + info_time + "\n"
                + "builder类型：" + info_type + "\n"
                + "USER：" + info_user;
    }

}
