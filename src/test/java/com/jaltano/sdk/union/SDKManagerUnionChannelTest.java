package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import testsupport.SdkTestCase;
import testsupport.UnionSession;

/** Job 48: in a union-channel game (IS_FX_GAME false) the app key and pay sign are the YH ones. */
public class SDKManagerUnionChannelTest extends SdkTestCase {

    @Test
    public void unionChannelGameUsesTheYhAppIdAndPaySign() {
        // The meta-data changes before ChannelManager.init, and ChannelManager is initialised
        // before the union SDK, which is the order YH_Platform.init follows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("YH_SDK_CONFIG", "{\"IS_FX_GAME\":\"false\"}");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelManager.getInstance().init(game); // as YH_Platform.init does first
        UnionSession.init(game);
        // A union-channel game uses the YH app id and pay sign instead of the BN ones, and the
        // config request also carries that app id.
        assertEquals("2001", SDKManager.getInstance().getAppKey());
        assertEquals("yh_paysign_demo", SDKManager.getInstance().getPaySign());
        assertEquals("2001", server.requests("config.example", "api/getConfig").get(0).get("appid"));
    }
}
