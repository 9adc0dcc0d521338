package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.ui.floatwidget.FloatButtonView;
import com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The player's hands on the union SDK's float ball and its menu (windows added over the game). */
public final class FloatBall {

    private FloatBall() {
    }

    /**
     * {@code UnionSDK.onShowFloatWidget(game)}, then waits until the {@code index/floatSetting}
     * reply has been handled. That reply closes the menu: the menu is opened before the looper
     * runs, so its closing tells that the reply has arrived. Returns the ball.
     */
    public static FloatWindowSmallView show(Activity game, StandInServer server) {
        UnionSDK.getInstance().onShowFloatWidget(game);
        FloatWindowSmallView ball = FloatWindowSmallView.getInstance();
        // The tap opens the menu before any looper round can deliver the floatSetting reply, so
        // the menu's closing below can only come from that reply.
        tap(ball);
        // Fails after 20 s of wall time if the menu never closes.
        assertTrue(SdkTestCase.idleUntil(() -> menuLabels(game).isEmpty()));
        assertTrue(server.requests("union.example", "index/floatSetting").size() > 0);
        return ball;
    }

    /** A tap on the ball (down and up on the same spot). */
    public static void tap(View ball) {
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t and the point (5, 5); the up comes 50 ms after the down.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs only what is already due; a server reply arriving later from a worker thread is not
        // handled here.
        SdkTestCase.idle();
    }

    /** Taps the ball, then the menu item with this label; returns the activity that item started. */
    public static Intent openMenuItem(Activity game, View ball, String label) {
        tap(ball);
        for (View item : menuItems(game)) {
            // contentEquals compares with any CharSequence, so styled or spanned label text still
            // matches.
            if (label.contentEquals(((TextView) item).getText())) {
                ((View) item.getParent()).performClick();
                SdkTestCase.idle();
                // Null when the click started no activity.
                return shadowOf(game).getNextStartedActivity();
            }
        }
        // Also thrown when the label exists but is hidden or not inside a FloatButtonView.
        throw new AssertionError("no menu item " + label);
    }

    /** The labels of the menu items shown, in order. */
    public static List<String> menuLabels(Activity game) {
        List<String> labels = new ArrayList<>();
        for (View item : menuItems(game)) {
            labels.add(((TextView) item).getText().toString());
        }
        return labels;
    }

    private static List<View> menuItems(Activity game) {
        List<View> items = new ArrayList<>();
        for (View root : windows(game)) {
            collect(root, items);
        }
        return items;
    }

    private static void collect(View v, List<View> items) {
        // Only shown TextViews under a FloatButtonView count. Items come depth-first, window by
        // window, which gives the order menuLabels reports.
        if (v instanceof TextView && v.isShown() && inMenu(v)) {
            items.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), items);
            }
        }
    }

    private static boolean inMenu(View v) {
        // Walks up to the window root; a label outside any FloatButtonView is not a menu item.
        for (ViewParent p = v.getParent(); p != null; p = p.getParent()) {
            if (p instanceof FloatButtonView) {
                return true;
            }
        }
        return false;
    }

    /** The root views of the windows shown over the game (its own, the ball, the menu, ...). */
    public static List<View> windows(Activity game) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        // Robolectric's window manager shadow records every root view added to the game's window
        // manager, including the ball and the menu.
        return wm.getViews();
    }

    /** The first view under root (or under any window of game when root is null) showing text. */
    public static View findText(Activity game, View root, String text) {
        List<View> roots = new ArrayList<>();
        if (root != null) {
            roots.add(root);
        } else {
            roots.addAll(windows(game));
        }
        for (View r : roots) {
            View found = find(r, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view showing " + text);
    }

    private static View find(View v, String text) {
        // Unlike collect, this ignores visibility, so a hidden view with the text is found too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
