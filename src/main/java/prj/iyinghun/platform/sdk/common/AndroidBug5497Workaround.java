/*
 * Lets a WebView cope with the soft keyboard by watching every global layout pass of the content
 * view's first child and comparing the bottom of the visible window frame with the root view
 * height. When the hidden part exceeds a quarter of that height the keyboard counts as open, and
 * the fixed mode decides how to react: resize and scroll, shift by the full keyboard height, or
 * shift only as far as needed to keep the last touch visible. The constructor wires up both
 * listeners. The touch listener stores the touch Y in the static yDownInScreen, which mode 3 reads
 * on the next layout pass. The static isKeyBoard flag is shared by every instance and limits mode
 * 3 to one shift per keyboard opening.
 */
package prj.iyinghun.platform.sdk.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Resizes or shifts the WebView when the soft keyboard opens or closes. Each assistActivity call
 * keeps its Activity and WebView in its own instance, which lives as long as that view tree.
 */
public class AndroidBug5497Workaround {
    /**
     * First child of android.R.id.content; its layout passes drive the checks, and mode 1 changes
     * its layout height.
     */
    private View mChildOfContent;
    /**
     * Last visible-frame bottom handled; it starts at 0, so the first layout pass always runs the
     * check.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    public Activity mActivity;
    public WebView webView;
    public static boolean isKeyBoard = false;
    /**
     * Fixed at 3: mode 1 resizes the content and scrolls, mode 2 shifts by the whole keyboard
     * height, mode 3 shifts only by the part covering the touch point.
     */
    private int mode = 3;
    /**
     * getY is relative to the WebView's top edge, so this holds a view coordinate of the latest
     * touch, shared by all instances.
     */
    public static float yDownInScreen;

    private AndroidBug5497Workaround(Activity activity, WebView webView) {
        this.webView = webView;
        mActivity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Fires on every layout pass, not only keyboard changes, so possiblyResizeChildOfContent
        // filters out passes where nothing moved.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        // The cast holds because the child sits directly in a FrameLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();
        // webView is set at the top of the constructor, before this listener uses it.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yDownInScreen = motionEvent.getY();
                Log.d("当前按下的Y轴坐标 : " + yDownInScreen + ", WebView高度 : " + webView.getHeight());
                // Returning false leaves the touch for the WebView's own handling.
                return false;
            }
        });
    }

    public static void assistActivity(Activity activity, WebView webView) {
        new AndroidBug5497Workaround(activity, webView);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root height 1920, visible bottom 1100, so the difference is 820; that
            // exceeds 480, so the keyboard counts as open. Smaller gaps count as closed.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                //如果两次高度不一致 ,将高度变成更小
                if (mode == 1) {
                    //将高度调整为原始的窗口高度(不包括输入法)减去键盘高度
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                    webView.scrollTo(0, heightDifference);
                } else if (mode == 2) {
                    //让webview的底部贴着键盘
                    webView.setTranslationY(-heightDifference);
                } else if (mode == 3) {
                    /**
                     * 只有当键盘会遮住touch点时才上移webview,偏移量为被遮住的高度
                     */
                    if (!isKeyBoard) {
                        isKeyBoard = true;
                        // Example: WebView height 1800, touch at 1500 gives 300 below the touch;
                        // an 820 keyboard covers 520 more, so the view moves up 520. A touch at
                        // 800 leaves 1000 below it, which is more than 820, so the offset clamps
                        // to 0.
                        int height = webView.getHeight();
                        float downY = height - yDownInScreen;
                        float offsetHeigth = heightDifference - downY;
                        offsetHeigth = offsetHeigth <= 0 ? 0f : offsetHeigth;
                        webView.setTranslationY(-offsetHeigth);
                        Log.d("WebView高度 : " + height+ " , 相对WebView底部的高度 : " + downY);
                        Log.d("键盘高度 : " + heightDifference + " , 偏移 : " + offsetHeigth);
                    }
                }
            } else {
                //将布局恢复原来的样子
                if (mode == 1) {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                    webView.scrollTo(0, 0);
                } else {
                    //放下软键盘后还原位置
                    webView.setTranslationY(0);
                    // The flag clears 300 ms after closing, so a layout pass within that window
                    // does not shift again.
                    if(isKeyBoard){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isKeyBoard = false;
                            }
                        }, 300l);
                    }
                }
            }
            // Needed so a changed frameLayoutParams.height takes effect.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Returns the visible frame's bottom edge in window coordinates, not its height, so an area
     * above the frame still counts toward the value.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom);
    }
}
