package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltano.sdk.union.ui.ActivityContainer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 20: a config reply that holds no bulletin answers 65, and the bulletin screen still opens. */
public class UnionSDKInitUnreadableConfigTest extends UnionTestCase {

    @Test
    public void configReplyWithoutTheBulletinAnswers65() {
        // A config reply without a bulletin is treated like a failed fetch, so init answers 65.
        server.setBulletin(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls init = new Calls();
        UnionSDK.getInstance().init(game, 6, init);

        assertEquals(65, init.await());
        // Action 40 must still open a screen that stays up even though no bulletin was loaded.
        ActivityContainer.invokeAction(game, 40, null, null);
        assertEquals(false, container().isFinishing());
    }
}
