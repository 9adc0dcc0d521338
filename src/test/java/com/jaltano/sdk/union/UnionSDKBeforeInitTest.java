package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jaltano.sdk.union.ui.ActivityContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 21 and 36 before init: login is refused, the exit dialog works. */
public class UnionSDKBeforeInitTest extends UnionTestCase {

    /**
     * Login before init only toasts: no screen starts and the callback is never called.
     */
    @Test
    public void loginBeforeInitIsRefused() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls login = new Calls();
        UnionSDK.getInstance().invokeAction(game, 33, null, login);

        assertEquals("请先初始化", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(login.codes.isEmpty());
    }

    /**
     * The exit dialog works without init. Continue closes it with no callback, and quit answers 27
     * and closes it.
     */
    @Test
    public void exitDialogQuitsWithoutInit() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls quit = new Calls();
        UnionSDK.getInstance().invokeAction(game, 35, null, quit);
        ActivityContainer dialog = container();
        click(root(dialog), "bn_quit_btn_continue");
        assertTrue(dialog.isFinishing());
        assertTrue(quit.codes.isEmpty());

        // A second dialog is needed because continue has already finished the first.
        UnionSDK.getInstance().invokeAction(game, 35, null, quit);
        dialog = container();
        click(root(dialog), "bn_quit_btn_quit");
        assertEquals(27, quit.await());
        assertTrue(dialog.isFinishing());
    }
}
