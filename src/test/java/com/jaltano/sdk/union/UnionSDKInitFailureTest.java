package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 20: init answers 65 once the config fetch failed seven rounds. */
public class UnionSDKInitFailureTest extends UnionTestCase {

    /**
     * 28 = 7 rounds × 4 requests. With fewer failures, a fetch would succeed and init would not
     * answer 65.
     */
    @Test
    public void configFetchFailingSevenRoundsAnswers65() {
        // Each round is one request and three retries 5 s apart.
        server.failNext("config.example", "api/getConfig", 28);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        UnionSDK.getInstance().init(game, 6, init);

        // clockUntil advances a second per check so the 5 s retries can fire.
        assertTrue(clockUntil(() -> !init.codes.isEmpty()));
        assertEquals(65, init.await());
        assertEquals(28, server.requests("config.example", "api/getConfig").size());
        // 65 is answered once, not once for each failed round.
        assertEquals(1, init.codes.size());
    }
}
