package prj.iyinghun.platform.sdk.common;

/**
 * The platform's log: every message goes to android.util.Log under the tag Constants.TAG.
 * A null message is written as "null".
 */
public class Log {

    public static void d(String msg) {
        // valueOf turns a null message into "null", so android.util.Log never receives null.
        android.util.Log.d(Constants.TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(Constants.TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(Constants.TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(Constants.TAG, String.valueOf(msg));
    }
}
