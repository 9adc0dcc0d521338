package com.jaltano.sdk.union.ui.floatbutton;

import android.app.Activity;

import com.jaltano.sdk.union.UnionSDK;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import testsupport.SdkTestCase;
import testsupport.UnionSession;

/**
 * A game that initialised the union SDK, with player01 (password pass123, known to the stand-in)
 * logged in through the SDK's password login.
 */
abstract class CentreTestCase extends SdkTestCase {

    static final String USER = "player01";
    static final String PASS = "pass123";

    Activity game;
    /** The authorize code of the login, which the game hands back as access token. */
    String authorizeCode;

    @Before
    public void logIn() {
        server.addAccount(USER, PASS);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSession.init(game);
        // Each test starts logged in, so the centre has a player. The authorize code is kept for
        // tests that need it.
        authorizeCode = UnionSession.logIn(game, USER, PASS);
    }

    @After
    public void closeBall() {
        // Closes the float widget after each test, so it does not carry into the next one.
        UnionSDK.getInstance().onCloseFloatWidget();
    }
}
