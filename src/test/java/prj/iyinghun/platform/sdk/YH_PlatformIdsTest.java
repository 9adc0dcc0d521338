package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.SdkTestCase;

/** Job 18: the game's ids come from the manifest; the channel id reads "2" once init switched channel. */
public class YH_PlatformIdsTest extends SdkTestCase {

    @Test
    public void idsFromTheManifestAndChannelTwoAfterASwitch() throws Exception {
        server.initContent().put("isSwBn", 1); // the manifest's Fx game switches to the union SDK
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calls calls = new Calls();
        YH_Platform.getInstance().init(activity, 7, true, "2.1.4.2", calls);
        // The ids are read before init has answered; the channel id starts as 1.
        assertEquals("1001", YH_Platform.getInstance().getGameID());
        assertEquals("1", YH_Platform.getInstance().getChannelID());
        assertEquals("2001", YH_Platform.getInstance().getAppID());

        assertEquals(64, calls.await());
        // With the switch on, init answers 64 with the game page URL as its msg, and only then
        // does the channel id read 2.
        assertEquals(server.url("stand-in/game.html"), calls.lastData().optString("msg"));
        assertEquals("2", YH_Platform.getInstance().getChannelID());
    }
}
