// Stand-in for the ByteDance AppLog SDK used in builds and tests: records the calls in memory, no I/O; not
// shipped with the product.
package com.ss.android.common.applog;

import android.content.Context;

/**
 * AppLog entry point. Each call is only recorded; the getters let a test read what was recorded.
 */
public class TeaAgent {
    private static TeaConfig config;
    private static String userUniqueID;
    private static int resumeCount;
    private static int pauseCount;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
    }

    public static void onResume(Context context) {
        resumeCount++;
    }

    public static void onPause(Context context) {
        pauseCount++;
    }

    /** The settings of the last {@link #init(TeaConfig)}, or null. */
    public static TeaConfig getConfig() {
        return config;
    }

    /** The last user id set, or null. */
    public static String getUserUniqueID() {
        return userUniqueID;
    }

    /** How many times {@link #onResume(Context)} was called. */
    public static int getResumeCount() {
        return resumeCount;
    }

    /** How many times {@link #onPause(Context)} was called. */
    public static int getPauseCount() {
        return pauseCount;
    }
}
