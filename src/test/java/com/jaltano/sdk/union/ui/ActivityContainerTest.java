package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.UnionTestCase;
import com.jaltano.sdk.union.ui.floatbutton.ResetPassActivity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

/** Jobs 36 and 37: the exit dialog and the other SDK screens the game opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivityContainerTest extends UnionTestCase {

    @Before
    public void setUp() {
        // The quit ad only shows when the server offers one.
        server.setAd(true);
        initSdk();
    }

    @Test
    public void exitDialogWithTheQuitAd() {
        Calls quit = new Calls();
        UnionSDK.getInstance().invokeAction(game, 35, null, quit);
        ActivityContainer dialog = container();
        click(root(dialog), "bn_quit_ad_image");
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(server.url("stand-in/game.html"), ad.getDataString());
        // Continue closes the dialog without calling back.
        click(root(dialog), "bn_quit_btn_continue");
        assertTrue(dialog.isFinishing());
        assertTrue(quit.codes.isEmpty());

        UnionSDK.getInstance().invokeAction(game, 35, null, quit);
        // Quitting answers 27 and sends the online time as a DUR event.
        click(root(container()), "bn_quit_btn_quit");
        assertEquals(27, quit.await());
        assertTrue(idleUntil(() -> server.requests("tj.stats-sdk.example", "webapp/").stream()
                .anyMatch(r -> "DUR".equals(r.get("event")))));
    }

    @Test
    public void otherScreensOpenAndOnlyCloseThemselves() throws Exception {
        Calls none = new Calls();
        UnionSDK.getInstance().invokeAction(game, 41, null, none);
        ActivityContainer protocol = container();
        String text = ((TextView) view(root(protocol), "bn_tv_protocol")).getText().toString();
        assertTrue(text.startsWith("用户协议"));
        // The shown text is the whole asset file, unchanged.
        assertEquals(new String(protocol.getAssets().open("bnsdk/config/bn_h5_protocol.txt").readAllBytes(), "UTF-8"), text);
        click(root(protocol), "bn_protocol_btn_back");
        assertTrue(protocol.isFinishing());

        UnionSDK.getInstance().invokeAction(game, 38, null, none);
        click(root(container()), "bn_bind_phone_btn_ok");
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResetPassActivity.class.getName(), bind.getComponent().getClassName());
        // The bind-phone button opens ResetPassActivity with type "绑定手机".
        assertEquals("绑定手机", bind.getStringExtra("type"));

        UnionSDK.getInstance().invokeAction(game, 34, null, none);
        ActivityContainer empty = container();
        // Action 34 opens a container with no fragment, starts nothing and answers nothing.
        assertEquals(0, empty.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(none.codes.isEmpty());
    }
}
