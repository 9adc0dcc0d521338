package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.jaltano.h5sdk.ui.GameWebViewActivity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import prj.iyinghun.platform.sdk.ui.GameSpiritView;
import testsupport.PlatformTestCase;

/** Jobs 15, 16 and 17 in the H5 shell: exit on Back, the game spirit page, background and return. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class YH_PlatformTest extends PlatformTestCase {

    /**
     * The kill check and the listed process both use this pid.
     */
    private static final int PID = 4242;

    @Before
    public void processId() {
        ShadowProcess.setPid(PID); // Robolectric's default pid 0 is skipped by the code's kill guards
    }

    @Test
    public void backThenQuitEndsTheGame() {
        GameWebViewActivity game = shell().get();
        AlertDialog confirm = pressBack(game);
        // The positive button quits: the activity finishes, the process is killed and an EXIT
        // event is sent.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(PID));
        // The EXIT report is sent asynchronously, so poll for it rather than checking once.
        assertTrue(idleUntil(() -> !stats("EXIT").isEmpty()));
    }

    @Test
    public void backThenContinueKeepsPlaying() {
        GameWebViewActivity game = shell().get();
        AlertDialog confirm = pressBack(game);
        assertEquals("继续游戏", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(game.isFinishing());
        // Continuing must neither finish the activity nor kill the process.
        assertFalse(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void gameSpiritShowsTheInitPageAndCloses() {
        GameWebViewActivity game = shell().get();
        YH_Platform.getInstance().showGameSpirit(game);
        Dialog spirit = ShadowDialog.getLatestDialog();
        assertTrue(spirit instanceof GameSpiritView);
        WebView page = find(spirit.getWindow().getDecorView(), WebView.class);
        // The dialog loads the spirit page URL given by the init reply.
        assertEquals(server.url("stand-in/spirit.html"), shadowOf(page).getLastLoadedUrl());
        Button close = find(spirit.getWindow().getDecorView(), Button.class);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertFalse(spirit.isShowing());
    }

    @Test
    public void gameSpiritWithoutUrlShowsNothing() throws Exception {
        // The init reply is given no spirit page URL before the shell starts, so init sees it.
        server.initContent().put("gameSpiritUrl", "");
        GameWebViewActivity game = shell().get();
        Dialog before = ShadowDialog.getLatestDialog();
        YH_Platform.getInstance().showGameSpirit(game);
        // Comparing with the latest dialog from before the call catches any new dialog, even when
        // earlier ones exist.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backgroundReportsEndAndReturnReportsStart() {
        ActivityController<GameWebViewActivity> shell = shell();
        assertTrue(idleUntil(() -> stats("START").size() == 2)); // platform start and game start at init
        // The reported importance is set before each lifecycle step, so that step sees the app as
        // cached or as foreground.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        shell.pause().stop();
        assertTrue(idleUntil(() -> stats("END").size() == 1));
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        shell.restart().resume();
        // Returning adds a third START on top of the two sent at init.
        assertTrue(idleUntil(() -> stats("START").size() == 3));
    }

    /** Launches the H5 shell and waits until init has loaded the game page. */
    private static ActivityController<GameWebViewActivity> shell() {
        // setup() runs create, start and resume.
        ActivityController<GameWebViewActivity> shell = Robolectric.buildActivity(GameWebViewActivity.class).setup();
        // Init loads the game page asynchronously; wait until a URL has reached the static
        // gameView.
        assertTrue(idleUntil(() -> shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl() != null));
        return shell;
    }

    /** The player presses the device Back key; returns the confirmation dialog it brings up. */
    private static AlertDialog pressBack(GameWebViewActivity game) {
        // Both halves of a key press are sent, so the dialog comes up whether the down or the up
        // event is handled.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确认是否要退出游戏！", shadowOf(confirm).getMessage().toString());
        return confirm;
    }

    /** Makes the system report the app's process with the given importance. */
    private static void importance(int importance) {
        // Only this one process is listed, under the test's pid and the app's package name.
        Context app = GameWebViewActivity.gameWebView.getApplicationContext();
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), PID, new String[0]);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /**
     * Stats reports that carry the given event name.
     */
    private List<Map<String, String>> stats(String event) {
        return server.requests("tj.gamesdk.example", "fxapp").stream()
                .filter(p -> event.equals(p.get("event"))).collect(Collectors.toList());
    }

    /**
     * Depth-first search for the first view of the given type; returns null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
