// Stand-in for the ByteDance AppLog SDK used in builds and tests: accepts the calls and sends nothing; not
// shipped with the product.
package com.ss.android.common.applog;

import android.content.Context;

/**
 * AppLog entry point. Nothing is sent anywhere.
 */
public class TeaAgent {

    public static void init(TeaConfig teaConfig) {
    }

    public static void setUserUniqueID(String id) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
