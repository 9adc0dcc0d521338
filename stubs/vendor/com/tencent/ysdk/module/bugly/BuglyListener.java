// Stand-in for the Tencent YSDK used in builds and tests: the crash report listener; not shipped with the product.
package com.tencent.ysdk.module.bugly;

/**
 * Supplies extra data and an extra message for crash reports.
 */
public interface BuglyListener {

    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
