package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.SdkTestCase;
import testsupport.UnionSession;

/** Job 48: without BN_APPID the app key is BN_APPKEY (the SDK reads it once, so a class of its own). */
public class SDKManagerAppKeyFallbackTest extends SdkTestCase {

    @Test
    public void appKeyFallsBackToBnAppKey() {
        // This must come before UnionSession.init, because the key is read once per process.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.remove("BN_APPID");
        UnionSession.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("bn_appkey_demo", SDKManager.getInstance().getAppKey());
        // The fallback key is also sent as appid in the config request.
        assertEquals("bn_appkey_demo", server.requests("config.example", "api/getConfig").get(0).get("appid"));
    }
}
