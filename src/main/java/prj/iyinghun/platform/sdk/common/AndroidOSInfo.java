/*
 * Static queries about the running system: SDK level and release string, two checks for
 * vendor-specific systems, and a multi-line text of Build fields.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;

public class AndroidOSInfo {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    @SuppressLint("NewApi")
    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("NewApi")
    public static boolean isMIUI() {
        // A case-sensitive match on manufacturer or brand decides first. Otherwise any of three
        // system properties being set decides. An IOException while reading them leaves the result
        // false.
        boolean result = false;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        if (manufacturer.equals("Xiaomi") || brand.equals("Xiaomi")) {
            result = true;
        } else {
            try {
                BuildProperties prop = BuildProperties.newInstance();
                result = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                        || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                        || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
            } catch (IOException e) {
            }
        }
        return result;
    }

    public static boolean isFlyme() {
        boolean result = false;
        try {
            // getMethod throws rather than returning null when Build lacks this public method, so
            // absence ends in the catch with false.
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    @SuppressLint( {"NewApi", "HardwareIds"})
    public static String getDeviceInfo() {
        // One labelled field per line, joined by newlines with none at the end.
        StringBuilder b = new StringBuilder();
        b.append("主板：" + Build.BOARD);
        b.append("\n" + "系统启动程序版本号：" + Build.BOOTLOADER);
        b.append("\n" + "系统定制商：" + Build.BRAND);
        b.append("\n" + "cpu指令集：" + Build.CPU_ABI);
        b.append("\n" + "cpu指令集2：" + Build.CPU_ABI2);
        b.append("\n" + "设置参数：" + Build.DEVICE);
        b.append("\n" + "显示屏参数：" + Build.DISPLAY);
        b.append("\n" + "无线电固件版本：" + Build.getRadioVersion());
        b.append("\n" + "硬件识别码：" + Build.FINGERPRINT);
        b.append("\n" + "硬件名称：" + Build.HARDWARE);
        b.append("\n" + "HOST：" + Build.HOST);
        b.append("\n" + "修订版本列表：" + Build.ID);
        b.append("\n" + "硬件制造商：" + Build.MANUFACTURER);
        b.append("\n" + "版本：" + Build.MODEL);
        b.append("\n" + "硬件序列号：" + Build.SERIAL);
        b.append("\n" + "手机制造商：" + Build.PRODUCT);
        b.append("\n" + "描述Build的标签：" + Build.TAGS);
        b.append("\n" + "TIME：" + Build.TIME);
        b.append("\n" + "builder类型：" + Build.TYPE);
        b.append("\n" + "USER：" + Build.USER);
        return b.toString();
    }
}
