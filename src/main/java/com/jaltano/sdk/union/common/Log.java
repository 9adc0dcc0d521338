package com.jaltano.sdk.union.common;

/**
 * SDK 日志，默认关闭；开启后以 Constants.TAG 输出到 android.util.Log
 */
public class Log {

    /**
     * Off by default; enableLog and disableLog switch logging for every caller in the process.
     */
    private static boolean isEnable = false;

    private Log() {
    }

    public static void enableLog() {
        isEnable = true;
    }

    public static void disableLog() {
        isEnable = false;
    }

    public static void d(String msg) {
        if (isEnable) {
            // String.valueOf writes a null message as the text "null".
            android.util.Log.d(Constants.TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isEnable) {
            android.util.Log.i(Constants.TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (isEnable) {
            android.util.Log.w(Constants.TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isEnable) {
            android.util.Log.e(Constants.TAG, String.valueOf(msg));
        }
    }
}
