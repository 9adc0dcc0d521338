package com.jaltano.sdk.union.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class Time {

    /**
     * 当前 Unix 时间戳(秒)
     */
    public static String unixTime() {
        // Integer division truncates, so 1700000000999 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 毫秒时间转为本地时间 "yyyy-MM-dd HH:mm"
     */
    public static String formatTime(long ms) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // output follows the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
    }
}
