package com.jaltano.sdk.union;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.SdkTestCase;
import testsupport.UnionSession;

/** Job 48: the SDK's configuration as the manifest meta-data (and the init reply) give it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SDKManagerTest extends SdkTestCase {

    /**
     * There is one instance per process, so every test here shares the same SDK state.
     */
    private final SDKManager sdk = SDKManager.getInstance();

    /**
     * Init runs before every test, but the SDK itself initialises once per JVM.
     */
    @Before
    public void init() {
        UnionSession.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void configComesFromTheManifest() {
        assertEquals("10001", sdk.getAppKey());
        assertEquals("bn_paysign_demo", sdk.getPaySign());
        assertEquals("jh_demo", sdk.getChannelId());
        // Version and SDK type are joined into one string so that a mismatch shows both values.
        assertEquals("2.1.4.2 2", sdk.getMySDKVersion() + " " + SDKManager.getMySdkType());
        // All six flags are compared as one string so that a failure shows every value at once.
        assertEquals("signUp true realName false realNameTime false showBnInfo false touTiao false openA false",
                "signUp " + SDKManager.getIsShowSignUp() + " realName " + SDKManager.getIsRealName()
                        + " realNameTime " + SDKManager.getIsRealNameTime() + " showBnInfo " + SDKManager.getShowBnInfo()
                        + " touTiao " + SDKManager.getIsTouTiaoSdk() + " openA " + SDKManager.getIsOpenASdk());
        assertFalse(sdk.getDeviceId().isEmpty());
    }

    /**
     * These getters see meta-data removed after init. When a flag is absent, open-A and sign-up
     * default to true and show-info defaults to false.
     */
    @Test
    public void absentFlagsTakeTheirDefaults() {
        android.os.Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
        meta.remove("BN_IS_OPEN_A_S");
        meta.remove("BN_IS_SHOW_SIGN_UP");
        meta.remove("BN_SHOW_BN_INFO");
        assertTrue(SDKManager.getIsOpenASdk());
        assertTrue(SDKManager.getIsShowSignUp());
        assertFalse(SDKManager.getShowBnInfo());
    }

    /**
     * The value must split on commas into exactly two parts, type then number. One part or three
     * parts leave null.
     */
    @Test
    public void qqCustomerServiceNeedsTypeAndNumber() {
        sdk.setQQCustomerService("1,800180310");
        assertArrayEquals(new String[] {"1", "800180310"}, sdk.getQQCustomerService());
        sdk.setQQCustomerService("800180310");
        assertNull(sdk.getQQCustomerService());
        sdk.setQQCustomerService("1,800180310,2");
        assertNull(sdk.getQQCustomerService());
    }
}
