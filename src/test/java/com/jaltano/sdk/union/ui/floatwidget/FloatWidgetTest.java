package com.jaltano.sdk.union.ui.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jaltano.sdk.union.UnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import testsupport.FloatBall;
import testsupport.SdkTestCase;
import testsupport.UnionSession;

/** Job 41: the float ball, its menu, hiding it on the drop target and bringing it back by a flip. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FloatWidgetTest extends SdkTestCase {

    private Activity game;

    @Before
    public void initGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSession.init(game);
    }

    @After
    public void closeBall() {
        UnionSDK.getInstance().onCloseFloatWidget();
    }

    @Test
    public void ballOpensTheMenuHidesOnTheTargetAndComesBackOnAFlip() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager has no accelerometer until one is added, and it is added
        // before the ball is shown.
        shadowOf(sensors).addSensor(accelerometer);
        FloatWindowSmallView ball = FloatBall.show(game, server);
        assertTrue(ball.isAttachedToWindow());
        // The floatSetting request carries the game's app id.
        assertEquals("10001", server.requests("union.example", "index/floatSetting").get(0).get("jh_app_id"));

        FloatBall.tap(ball);
        assertEquals(List.of("个人", "切号", "客服"), FloatBall.menuLabels(game));

        dragOntoTheHideTarget(ball);
        // The ball is already detached while the hide dialog is asking.
        assertFalse(ball.isAttachedToWindow());
        clickInLatestDialog("隐藏");
        assertFalse(ball.isAttachedToWindow());

        // Face down, then up only after 1.5 s: too slow, the ball stays hidden.
        shadowOf(sensors).sendSensorEventToListeners(facing(accelerometer, -9.8f));
        // 1600 ms is past the 1.5 s limit between face-down and face-up.
        idleFor(1600);
        shadowOf(sensors).sendSensorEventToListeners(facing(accelerometer, 9.8f));
        idle();
        assertFalse(ball.isAttachedToWindow());

        // Down and straight back up, well inside the limit, brings the ball back.
        shadowOf(sensors).sendSensorEventToListeners(facing(accelerometer, -9.8f));
        shadowOf(sensors).sendSensorEventToListeners(facing(accelerometer, 9.8f));
        idle();
        assertTrue(ball.isAttachedToWindow());
    }

    @Test
    public void cancelOnTheHideDialogKeepsTheBall() {
        FloatWindowSmallView ball = FloatBall.show(game, server);
        dragOntoTheHideTarget(ball);
        clickInLatestDialog("取消");
        assertTrue(ball.isAttachedToWindow());
    }

    @Test
    public void droppedElsewhereTheBallDocksToTheNearerEdge() {
        FloatWindowSmallView ball = FloatBall.show(game, server);
        int screenWidth = game.getResources().getDisplayMetrics().widthPixels;
        // Three quarters across is right of centre, so the ball docks right; for example, with a
        // 320 px screen and a 50 px ball, x = 270.
        drag(ball, screenWidth * 3 / 4f, 200);
        // Not dropped on the target, so no hide dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        int[] at = new int[2];
        ball.getLocationOnScreen(at);
        assertEquals(screenWidth - ball.getWidth(), at[0]);
        // The finger holds the ball by its centre, so the top edge ends half a ball above y = 200.
        assertEquals(200 - ball.getHeight() / 2, at[1]);
    }

    @Test
    public void floatSettingAskedAgainAfterAFailure() {
        // Only the first request fails, so the second one succeeds and the ball is shown.
        server.failNext("union.example", "index/floatSetting", 1);
        UnionSDK.getInstance().onShowFloatWidget(game);
        assertTrue(idleUntil(() -> server.requests("union.example", "index/floatSetting").size() == 2));
        assertTrue(FloatWindowSmallView.getInstance().isAttachedToWindow());
    }

    @Test
    public void floatSettingAskedAtMostThreeTimesMoreWhileItFails() {
        // Ten queued failures outlast the retries: 1 first request plus 3 retries gives 4, and
        // settle checks that no fifth request follows.
        server.failNext("union.example", "index/floatSetting", 10);
        UnionSDK.getInstance().onShowFloatWidget(game);
        assertTrue(idleUntil(() -> server.requests("union.example", "index/floatSetting").size() == 4));
        settle();
        assertEquals(4, server.requests("union.example", "index/floatSetting").size());
    }

    @Test
    public void floatSettingItemFlagsPickTheMenuItems() {
        // The gift flag adds 礼包, which appears between 切号 and 客服.
        server.setFloatGift(true);
        FloatWindowSmallView ball = FloatBall.show(game, server);
        FloatBall.tap(ball);
        assertEquals(List.of("个人", "切号", "礼包", "客服"), FloatBall.menuLabels(game));
    }

    @Test
    public void floatSettingOffHidesTheBall() {
        server.setFloatWidget(false);
        FloatWindowSmallView ball = FloatBall.show(game, server);
        assertFalse(ball.isAttachedToWindow());
    }

    @Test
    public void pauseHidesBallAndMenuResumeShowsTheBall() {
        FloatWindowSmallView ball = FloatBall.show(game, server);
        FloatBall.tap(ball);
        UnionSDK.getInstance().onPause(game);
        assertFalse(ball.isAttachedToWindow());
        // Pause closes the menu too, and resume brings back only the ball.
        assertEquals(List.of(), FloatBall.menuLabels(game));
        UnionSDK.getInstance().onResume(game);
        idle();
        assertTrue(ball.isAttachedToWindow());
    }

    // ------------------------------------------------------------------ player's hands

    /**
     * Drags the ball onto the "拖到此处隐藏" target that shows while dragging. Its window sits at
     * the bottom of the screen (Robolectric does not place windows by gravity, so its height is
     * taken from the screen).
     */
    private void dragOntoTheHideTarget(View ball) {
        long t = press(ball);
        // The text sits inside the target's view, and the parent is what gets measured.
        View target = (View) FloatBall.findText(game, null, "拖到此处隐藏").getParent();
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = game.getResources().getDisplayMetrics().heightPixels - target.getHeight() / 2f;
        release(ball, t, x, y);
    }

    /** Drags the ball by its centre to the screen point (x, y) and lets go. */
    private static void drag(View ball, float x, float y) {
        release(ball, press(ball), x, y);
    }

    /** Puts a finger on the ball's centre and starts moving it. */
    private static long press(View ball) {
        float cx = ball.getWidth() / 2f;
        float cy = ball.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // A 40 px move after the down turns the touch into a drag, which is when the target shows.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx + 40, cy + 40, 0));
        // Lets the target window appear before it is looked up.
        idle();
        return t;
    }

    private static void release(View ball, long t, float x, float y) {
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        // Event times keep rising after the press's t + 50.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void clickInLatestDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        FloatBall.findText(game, dialog.getWindow().getDecorView(), button).performClick();
        idle();
        // Either button must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    private static SensorEvent facing(Sensor accelerometer, float z) {
        // z carries gravity: -9.8 is face down and 9.8 is face up.
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 0f, z}).build();
    }
}
