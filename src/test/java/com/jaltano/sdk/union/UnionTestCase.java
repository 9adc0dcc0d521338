package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import testsupport.SdkTestCase;
import testsupport.UnionSession;

/**
 * Union SDK screens as a game and a player use them: the game's activity, the SDK's containers
 * it starts, typing into the fields and pressing the buttons found by their resource names.
 */
public abstract class UnionTestCase extends SdkTestCase {

    /**
     * This is the activity handed to the SDK as the game, set by initSdk or by the test itself.
     */
    protected Activity game;

    /** A game activity with the union SDK initialised (the SDK inits once per JVM). */
    protected void initSdk() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSession.init(game);
    }

    /** Moves the clock on a second at a time (retries wait 5 s) until done holds. */
    protected static boolean clockUntil(BooleanSupplier done) {
        return idleUntil(() -> {
            idleFor(1000);
            return done.getAsBoolean();
        });
    }

    /** This device signed up before, so the login tabs open without the sign-up screen. */
    protected static void signedUpBefore() {
        // Use commit so the flag is written before the next screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SignUpInfo", 0).edit()
                .putInt("isGetSignUpInfo", 1).commit();
    }

    /** An account saved on this device by an earlier login (row of table user). */
    protected static void savedAccount(String user, String plainPassword, int status) {
        UserInfo info = new UserInfo();
        info.setUserName(user);
        info.setStatus(status);
        // The stored password is the SDK's generated form, or empty when there is none, while
        // storeUserInfo also receives the plain one.
        info.setPassword(plainPassword == null ? "" : UserAction.getInstance().generatePassword(plainPassword));
        UserManager.getInstance().storeUserInfo(RuntimeEnvironment.getApplication(), info, plainPassword);
    }

    /** The game asks for the login screen; returns the container it opens. */
    protected ActivityContainer openLogin(Calls calls) {
        // Action 33 opens the login container.
        UnionSDK.getInstance().invokeAction(game, 33, null, calls);
        return container();
    }

    /** The player logs user in on the "账号" tab; returns the login screen. */
    protected ActivityContainer logIn(Calls login, String user, String password) {
        ActivityContainer screen = openLogin(login);
        View tab = page(screen, "bn_etx_user_name");
        type(tab, "bn_etx_user_name", user);
        type(tab, "bn_etx_user_pass", password);
        click(tab, "bn_btn_ok");
        // The login must answer 0 before this returns, so a failed login stops the test here.
        assertEquals(0, login.await());
        return screen;
    }

    /** Waits for the next SDK container started and builds it. */
    protected static ActivityContainer container() {
        // peek leaves the intent queued for getNextStartedActivity below.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Only SDK containers are expected, so any other started screen fails here.
        assertEquals(ActivityContainer.class.getName(), intent.getComponent().getClassName());
        ActivityContainer c = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        // Let fragments and posted work settle before the caller looks up views.
        idle();
        return c;
    }

    /** The page of the login tabs that holds the view named {@code name}. */
    protected static View page(Activity a, String name) {
        View v = view(a.getWindow().getDecorView(), name);
        // Climb to the direct child of the ViewPager so that later lookups by name stay within
        // that one tab.
        while (!(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    protected static View view(View root, String name) {
        // Ids are resolved by name through UIManager, and a missing view fails with its name.
        View v = root.findViewById(UIManager.getID(root.getContext(), name));
        assertNotNull(name, v);
        return v;
    }

    /** Taps into the field and types text. */
    protected static void type(View root, String name, String text) {
        EditText e = (EditText) view(root, name);
        // Focus first, as a tap would, so focus listeners run before the text changes.
        e.requestFocus();
        e.setText(text);
    }

    protected static void click(View root, String name) {
        view(root, name).performClick();
        // Run posted work so the click's effects are visible when this returns.
        idle();
    }

    protected static String toast() {
        // Run posted work so a toast shown after the last action is the latest one.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The saved row of user in bn_game_user_info.db (table user), or null. */
    protected static Map<String, Object> row(String user) {
        List<Map<String, Object>> rows = new PersonService(RuntimeEnvironment.getApplication())
                .checkUserInfo("user", "name", user);
        // Only the first matching row is returned.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
