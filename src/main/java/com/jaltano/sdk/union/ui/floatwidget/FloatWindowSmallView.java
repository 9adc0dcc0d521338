package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.ui.res.UIManager;

import prj.iyinghun.platform.sdk.common.ScreenUtils;

/**
 * 悬浮窗小球。以子窗口（PopupWindow）显示在游戏 Activity 之上，点击展开/收起 FloatButtonView 菜单，
 * 拖动时底部出现隐藏区域，拖到其中松手弹出隐藏确认框，否则停靠到较近的屏幕边缘。
 * 所有静态方法在 showFloatWindow 之前调用都不做任何事。
 */
@SuppressLint("NewApi")
public class FloatWindowSmallView extends LinearLayout {

    /**
     * One ball per process; onDestroy clears it, so the next showFloatWindow builds a new one for
     * the new activity.
     */
    private static FloatWindowSmallView instance;

    private Activity mActivity;

    /**
     * 小球图片，左右停靠时使用不同的图片
     */
    private ImageView iv_float;

    /**
     * 小球、菜单、隐藏区域各自所在的弹出窗口
     */
    private PopupWindow ballWindow;
    private PopupWindow menuWindow;
    private PopupWindow promptWindow;

    private FloatButtonView floatButtonView;
    private FloatWindowHidePrompt hidePrompt;

    /**
     * 小球的大小和在窗口中的位置
     */
    private int ballWidth;
    private int ballHeight;
    private int ballX;
    private int ballY;

    /**
     * 小球是否停靠在左边
     */
    private boolean isLeft = true;

    /**
     * 按下时手指在小球内和屏幕上的位置
     */
    private float xInView;
    private float yInView;
    private float xDown;
    private float yDown;

    private int touchSlop;
    private boolean isMoving;
    private boolean isOverPrompt;

    /**
     * 用户选择了隐藏小球（翻转手机可重新显示）
     */
    private boolean isHidden;
    private boolean isPaused;
    private boolean isShakeStarted;

    private FloatWindowSmallView(Activity activity) {
        super(activity);
        mActivity = activity;
        LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, "bn_float_window"), this);
        iv_float = findViewById(UIManager.getID(activity, "ibn_float_widget"));

        // Measured without limits, so the ball size is known before its popup is shown; menu
        // placement and docking rely on it.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        ballWidth = getMeasuredWidth();
        ballHeight = getMeasuredHeight();
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        ballWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 子面板层级高于普通弹出窗口，小球始终盖在菜单和隐藏区域之上
        ballWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);

        // Starts on the left edge, a third of the way down: y is 640 on a screen 1920 pixels high.
        ballX = 0;
        ballY = ScreenUtils.getScreenHeight(activity) / 3;
        updateBallImage();
    }

    public static FloatWindowSmallView getInstance() {
        return instance;
    }

    /**
     * 在 activity 上显示悬浮窗，小球只创建一次
     */
    public static void showFloatWindow(Activity activity) {
        Log.i("FloatWindowSmallView showFloatWindow");
        // An existing ball keeps its first activity; the argument is ignored until onDestroy
        // clears the instance.
        if (instance == null) {
            instance = new FloatWindowSmallView(activity);
            // 切号菜单需要 Activity 作为上下文
            instance.floatButtonView = new FloatButtonView(activity);
            instance.floatButtonView.show();
        }
        // Cleared before showBall, which refuses to show while paused.
        instance.isPaused = false;
        instance.showBall();
    }

    /**
     * 收起菜单；服务器配置关闭悬浮窗时同时隐藏小球
     */
    public static void hideFloatButton(boolean hide) {
        if (instance == null) {
            return;
        }
        if (hide) {
            instance.dismissMenu();
        }
        // When the widget is disabled, the ball hides whatever hide is.
        if (!FloatButtonView.getIsFloatWidgetEnable()) {
            instance.hideBall();
        }
    }

    public static void onPause() {
        if (instance == null) {
            return;
        }
        // Set first, so a showBall still waiting in a post does not bring the ball back during the
        // pause.
        instance.isPaused = true;
        instance.dismissPrompt();
        instance.hideBall();
        instance.stopShake();
    }

    public static void onResume() {
        if (instance == null) {
            return;
        }
        instance.isPaused = false;
        // A ball the user hid stays hidden; only shake listening resumes.
        if (instance.isHidden) {
            instance.startShake();
        } else {
            instance.showBall();
        }
    }

    public static void onClosePopupWindow() {
        if (instance == null) {
            return;
        }
        instance.dismissMenu();
    }

    public static void onDestroy() {
        if (instance == null) {
            return;
        }
        instance.dismissMenu();
        instance.dismissPrompt();
        instance.hideBall();
        instance.stopShake();
        // Cleared last; posts still pending compare instance and do nothing.
        instance = null;
    }

    /**
     * true 隐藏小球并开始监听翻转手机；false 重新显示小球
     */
    public void hideFloatWindow(boolean hide) {
        // Set before showBall, which refuses to show while isHidden is true.
        isHidden = hide;
        if (hide) {
            dismissMenu();
            hideBall();
            startShake();
        } else {
            stopShake();
            showBall();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDown = event.getRawX();
                yDown = event.getRawY();
                isMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger passes touch slop on either axis; below that
                // the gesture stays a click.
                if (!isMoving && (Math.abs(event.getRawX() - xDown) > touchSlop
                        || Math.abs(event.getRawY() - yDown) > touchSlop)) {
                    isMoving = true;
                    dismissMenu();
                    showPrompt();
                }
                if (isMoving) {
                    // Keeps the grab point under the finger: raw x 500 grabbed 40 into the ball
                    // puts its left edge at 460.
                    ballX = (int) (event.getRawX() - xInView);
                    ballY = (int) (event.getRawY() - yInView);
                    ballWindow.update(ballX, ballY, -1, -1);
                    checkOverPrompt();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMoving) {
                    dismissPrompt();
                    // Docking runs first, so if the dialog brings the ball back it sits on an
                    // edge.
                    dockToEdge();
                    if (isOverPrompt) {
                        // 先隐藏小球，确认框的取消/隐藏按钮再决定是否重新显示
                        hideBall();
                        new FloatWindowHideGif(mActivity).showDialog();
                    }
                } else {
                    // A press that never passed the slop counts as a click.
                    performClick();
                }
                isMoving = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isMoving) {
                    dismissPrompt();
                    dockToEdge();
                }
                isMoving = false;
                break;
            default:
                break;
        }
        // Always consume, so the ball receives the rest of the gesture.
        return true;
    }

    /**
     * 点击小球展开或收起菜单
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            showMenu();
        }
        return true;
    }

    private View getParentView() {
        return mActivity.getWindow().getDecorView();
    }

    private void showBall() {
        // Each flag blocks showing. The isShowing check keeps the popup from being shown twice.
        if (isHidden || isPaused || !FloatButtonView.getIsFloatWidgetEnable() || ballWindow.isShowing()) {
            return;
        }
        View parent = getParentView();
        if (parent.getWindowToken() == null) {
            // Activity 的窗口还没有附加，附加后再显示
            parent.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the post if onDestroy ran or a new instance replaced this one in the
                    // meantime.
                    if (instance == FloatWindowSmallView.this) {
                        showBall();
                    }
                }
            });
            return;
        }
        ballWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, ballX, ballY);
    }

    private void hideBall() {
        if (ballWindow.isShowing()) {
            ballWindow.dismiss();
        }
    }

    private void showMenu() {
        if (menuWindow == null) {
            menuWindow = new PopupWindow(floatButtonView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuWindow.setAnimationStyle(UIManager.getStyle(mActivity, "bn_float_popwin_anim_style"));
        }
        // FloatButtonView receives 1 when the ball is docked left and 2 when docked right.
        FloatButtonView.updateUI(isLeft ? 1 : 2);
        FloatButtonView.setFloat_widget_width(ballWidth);

        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        floatButtonView.measure(spec, spec);
        // 菜单靠小球所在的一边展开，小球盖住菜单留出的内边距
        int menuX = isLeft ? ballX : ballX + ballWidth - FloatButtonView.getViewWidth();
        // Centred on the ball: ball height 60 and menu height 80 give menuY = ballY - 10.
        int menuY = ballY + (ballHeight - floatButtonView.getMeasuredHeight()) / 2;
        menuWindow.showAtLocation(getParentView(), Gravity.LEFT | Gravity.TOP, menuX, menuY);
        FloatButtonView.getViewX(isLeft ? 1 : 2);
    }

    private void dismissMenu() {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
    }

    private void showPrompt() {
        if (hidePrompt == null) {
            hidePrompt = new FloatWindowHidePrompt(mActivity);
            promptWindow = new PopupWindow(hidePrompt, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Reset each drag, so a hover state left from the last drag never opens the hide dialog.
        isOverPrompt = false;
        hidePrompt.updateView(false);
        promptWindow.showAtLocation(getParentView(), Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }

    private void dismissPrompt() {
        if (promptWindow != null && promptWindow.isShowing()) {
            promptWindow.dismiss();
        }
    }

    /**
     * 小球中心进入或离开隐藏区域时更新隐藏区域的提示
     */
    private void checkOverPrompt() {
        // Only the ball's centre counts. The hide area spans left to left + width, and bottom -
        // height to bottom, with getViewY as its bottom edge.
        float centerX = ballX + ballWidth / 2f;
        float centerY = ballY + ballHeight / 2f;
        float left = hidePrompt.getViewX();
        float bottom = hidePrompt.getViewY();
        boolean over = centerX >= left && centerX <= left + hidePrompt.getViewWidth()
                && centerY >= bottom - hidePrompt.getViewHeight() && centerY <= bottom;
        // The prompt view is updated only when the state changes, not on every move.
        if (over != isOverPrompt) {
            isOverPrompt = over;
            hidePrompt.updateView(over);
        }
    }

    /**
     * 停靠到较近的左右边缘，并保持在屏幕内
     */
    private void dockToEdge() {
        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
        int screenHeight = ScreenUtils.getScreenHeight(mActivity);
        // The nearer edge is chosen by the ball centre. On a 1080-wide screen with a 60-wide ball,
        // centre 530 docks left and centre 560 docks right at x 1020.
        isLeft = ballX + ballWidth / 2 < screenWidth / 2;
        ballX = isLeft ? 0 : screenWidth - ballWidth;
        // Clamps y to the range 0 to screenHeight - ballHeight.
        ballY = Math.max(0, Math.min(ballY, screenHeight - ballHeight));
        updateBallImage();
        if (ballWindow.isShowing()) {
            ballWindow.update(ballX, ballY, -1, -1);
        }
    }

    private void updateBallImage() {
        iv_float.setImageResource(UIManager.getDrawable(mActivity, isLeft ? "bn_float_logo_left" : "bn_float_logo_right"));
    }

    private void startShake() {
        // Guard so repeated hides do not register another listener.
        if (isShakeStarted) {
            return;
        }
        ShakeListener shakeListener = ShakeListener.newInstance(mActivity);
        shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                // Shaking clears isHidden; showBall still waits for resume and for the widget to
                // be enabled.
                hideFloatWindow(false);
            }
        });
        shakeListener.start();
        isShakeStarted = true;
    }

    private void stopShake() {
        if (isShakeStarted) {
            ShakeListener.newInstance(mActivity).stop();
            isShakeStarted = false;
        }
    }
}
