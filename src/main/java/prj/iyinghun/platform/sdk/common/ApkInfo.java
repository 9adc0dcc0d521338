package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取应用包名和版本; "" or 0 when there is no context or the package is not found.
 */
public class ApkInfo {

    public static String getApkPackageName(Context context) {
        if (context == null) {
            return "";
        }
        // This needs no PackageManager lookup, so it cannot fail for a non-null context.
        return context.getPackageName();
    }

    public static String getApkVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can itself be null when the manifest declares none.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // This looks up the app's own package. On failure the stack trace is printed and
            // callers get "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
