package testsupport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.jaltano.sdk.union.ui.res.UIManager;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * Base of the fusion-platform tests: each test starts as a fresh game process would, with the
 * platform not yet initialised (the tests of one class share the SDK's statics, while the
 * application, and with it the freshly loaded YSDK adapter, is new for every test).
 */
public abstract class PlatformTestCase extends SdkTestCase {

    @Before
    public void notInitialised() {
        YH_Common.getInstance().setInitStatus(false);
    }

    /** A game screen initialised as a game does it; the init answers 64. */
    protected static Activity initGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        init(game);
        return game;
    }

    /** {@code YH_Platform.init(game, 7, true, "1.0.0", cb)}; the init answers 64. */
    public static void init(Activity game) {
        Calls init = new Calls();
        YH_Platform.getInstance().init(game, 7, true, "1.0.0", init);
        // await throws an AssertionError if no callback arrives within 20 s.
        assertEquals(64, init.await());
    }

    /** Starts the platform login and presses the QQ or WeChat button of the YSDK chooser. */
    public static Calls login(Activity game, String button) {
        Calls login = new Calls();
        YH_Platform.getInstance().login(game, login);
        // Taken to be the chooser that login has just opened.
        Dialog chooser = ShadowDialog.getLatestDialog();
        // button is a resource name, resolved to an id through UIManager.getID.
        chooser.findViewById(UIManager.getID(game, button)).performClick();
        // Returns without waiting; the caller awaits the login code.
        return login;
    }
}
