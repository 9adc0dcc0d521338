package prj.iyinghun.platform.sdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具: unix 时间戳与日期
 */
public class TimeUtil {

    /**
     * Seconds since the epoch.
     */
    public static long unixTime() {
        // Integer division truncates milliseconds to whole seconds.
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }

    /**
     * Today in local time, as "yyyy-MM-dd".
     */
    public static String nowDay() {
        // A new formatter is made per call. The date uses the device time zone, so the day changes
        // at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
