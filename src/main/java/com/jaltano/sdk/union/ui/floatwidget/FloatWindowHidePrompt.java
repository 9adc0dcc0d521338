/*
 * Builds a strip as wide as the screen with a drop target at its bottom center, showing an icon
 * and the label 拖到此处隐藏. The target is measured at build time, so its width and height can be read
 * before layout. getViewX reads the target's on-screen x, and getViewY returns the screen height.
 * updateView switches the target between its normal look and its highlighted look.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

import prj.iyinghun.platform.sdk.common.ScreenUtils;

/**
 * 隐藏悬浮窗界面上方显示的隐藏按钮界面
 */
public class FloatWindowHidePrompt extends LinearLayout {
    /**
     * 记录隐藏按钮位置使用的View
     */
    private LinearLayout layout;

    /**
     * 隐藏悬浮窗控件的位置
     */
    private int location[];

    /**
     * 显示隐藏悬浮窗按钮以及文字的控件
     */
    private ImageView iv;
    /**
     * Label that updateView recolors: white when not touched and orange when touched.
     */
    private TextView tv;

    /**
     * 隐藏悬浮窗当前上下文
     */
    private static Context mContext;

    /**
     * 隐藏悬浮窗是否被触摸
     */
    private static boolean touch;

    /**
     * 震动提示工具
     */
    private Vibrator vibrator;


    public FloatWindowHidePrompt(Context context) {
        super(context);
        mContext = context;
        location = new int[2];
        initView();
    }

    /**
     * 初始化隐藏悬浮窗方框的基本信息
     */
    @SuppressLint("NewApi")
    public void initView() {
        // Width comes from ScreenUtils.getScreenWidth and height wraps the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout view = new LinearLayout(mContext);
        view.setBackgroundResource(UIManager.getDrawable(mContext, "bn_float_hide_prompt_bg"));
        // Bottom and horizontal-center gravity put the target at the bottom center of the strip.
        view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        view.setLayoutParams(params);


        //简单按钮
        LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(dip2px(mContext, 130), dip2px(mContext, 80));
        layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(btn_params);
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(dip2px(mContext, 50), dip2px(mContext, 50));

        iv = new ImageView(mContext);
        iv.setImageResource(UIManager.getDrawable(mContext, "bn_float_hide_prompt_01"));
        iv.setLayoutParams(iv_params);

        tv = new TextView(mContext);
        tv.setText("拖到此处隐藏");
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(tv_params);

        layout.addView(iv);
        layout.addView(tv);

        view.addView(layout);
        addView(view);
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // measure with UNSPECIFIED sizes the target from its icon and label, because its own
        // 130x80dp LayoutParams are only applied by a parent during layout.
        layout.measure(width, height);

        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public int getViewWidth() {
        return layout.getMeasuredWidth();
    }

    public int getViewHeight() {
        return layout.getMeasuredHeight();
    }

    @SuppressLint("NewApi")
    public float getViewX() {
        // Reads the live on-screen position, so the value is only meaningful once the target is
        // attached and laid out.
        layout.getLocationOnScreen(location);
        return (float) location[0];
    }

    @SuppressLint("NewApi")
    public float getViewY() {
        // Returns the screen height from ScreenUtils, which is the bottom edge of the screen
        // rather than a measured position of the target.
        return (float) ScreenUtils.getScreenHeight(mContext);
    }

    public void updateView(boolean touched) {
        // Not touched shows white text and icon 01; touched shows orange text and icon 02.
        if (!touched) {
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            iv.setImageResource(UIManager.getDrawable(mContext, "bn_float_hide_prompt_01"));
        } else {
            tv.setTextColor(Color.parseColor("#FD8700"));
            iv.setImageResource(UIManager.getDrawable(mContext, "bn_float_hide_prompt_02"));
        }
    }

    /**
     * 将dip或dp值转换为px值,保证尺寸大小不变
     * <p>
     * ( DisplayMetrics类中属性density)
     *
     * @param dipValue
     * @return
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for example, 50dp at density 3.0 gives exactly 150.
        return (int) (dipValue * scale + 0.5f);
    }
}
