package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.SdkTestCase;
import testsupport.YsdkPlayer;

/** Job 10 guards: a buy before init or before a verified login answers 33 without ordering. */
public class BuyGuardTest extends SdkTestCase {

    @Test
    public void buyBeforeInitOrLoginAnswersFailed() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls early = new Calls();
        // With no init yet, the buy fails at once with 33.
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), early);
        assertEquals(33, early.await());
        assertEquals("未初始化", early.lastData().optString("msg"));

        Calls init = new Calls();
        // Init succeeds with 64, but no login has been verified, so the next buy still answers 33.
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        assertEquals(64, init.await());
        Calls noUid = new Calls();
        YH_Platform.getInstance().buy(game, YsdkPlayer.order(600), noUid);
        assertEquals(33, noUid.await());
        assertEquals(33, noUid.lastData().optInt("code"));
        // Let queued work run before checking that neither buy reached the pay server's api/init.
        idle();
        assertTrue(server.requests("pay.gameplatform.example", "api/init").isEmpty());
    }
}
