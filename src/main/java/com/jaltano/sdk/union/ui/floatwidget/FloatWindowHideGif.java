/*
 * Builds a 250x225dp dark panel with a title, an animated picture and 取消/隐藏 buttons, used as the
 * content of a confirmation dialog for hiding the float window. showDialog wraps the panel in a
 * new AlertDialog and starts a Handler loop that cycles the picture through four frames.
 * closeDialog dismisses the dialog and stops the loop. The two buttons and the Back key each close
 * the dialog and then call FloatWindowSmallView.getInstance().hideFloatWindow, passing true only
 * for 隐藏.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * 隐藏悬浮窗的确认弹出框
 */

public class FloatWindowHideGif extends LinearLayout {
    private Context mContext;

    private LinearLayout view;

    private ImageView iv_gif;

    /**
     * 隐藏悬浮窗提示框
     */
    private AlertDialog dialog;

    /**
     * 动画运行标志
     */
    public static boolean isStart;

    /**
     * Index into image_item of the next frame, kept in 0..3 by startPlay and reset to 0 by
     * closeDialog.
     */
    private int number = 0;//循环记录播放的动画图片

    private int image_item[];

    private Handler handler = new Handler();

    public FloatWindowHideGif(Context context) {
        super(context);
        mContext = context;
        // The panel is this widget itself; showDialog moves it into each new dialog.
        view = this;

        // The frame sequence is 03, 02, 03, 01, so frame 03 appears twice in one cycle.
        image_item = new int[]{
                UIManager.getDrawable(mContext, "bn_float_hide_gif_03"),
                UIManager.getDrawable(mContext, "bn_float_hide_gif_02"),
                UIManager.getDrawable(mContext, "bn_float_hide_gif_03"),
                UIManager.getDrawable(mContext, "bn_float_hide_gif_01")};
        initView();
    }

    public void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dip2px(mContext, 250), dip2px(mContext, 50));
        LinearLayout view_title = new LinearLayout(mContext);
        view_title.setLayoutParams(params);

        LinearLayout.LayoutParams logo_params = new LinearLayout.LayoutParams(
                dip2px(mContext, 40), dip2px(mContext, 40));
        logo_params.rightMargin = dip2px(mContext, 10);
        ImageView iv_logo = new ImageView(mContext);
        iv_logo.setImageResource(UIManager.getDrawable(mContext, "bn_title_bar_logo"));
        iv_logo.setLayoutParams(logo_params);

        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        tv.setText("翻一翻可以显示/隐藏哦 !");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        view_title.setGravity(Gravity.CENTER);
        view_title.addView(tv);



        // The 125dp picture sits between the 50dp title and the 50dp button row, giving the
        // panel's 225dp height.
        LinearLayout.LayoutParams bg_params = new LinearLayout.LayoutParams(
                dip2px(mContext, 250), dip2px(mContext, 125));
        iv_gif = new ImageView(mContext);
        iv_gif.setImageResource(UIManager.getDrawable(mContext, "bn_float_hide_gif_01"));
        iv_gif.setLayoutParams(bg_params);


        //底部按钮
        LinearLayout.LayoutParams params_view = new LinearLayout.LayoutParams(
                dip2px(mContext, 250), dip2px(mContext, 50));
        // With weight 1 each and a weight sum of 2, the two buttons split the row in half; both
        // share this params object, including its 5dp margins.
        LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout view_btn = new LinearLayout(mContext);
        view_btn.setWeightSum(2);
        Button btn_cancel = new Button(mContext);
        Button btn_sure = new Button(mContext);
        btn_cancel.setText("取消");
        btn_sure.setText("隐藏");
        btn_cancel.setTextColor(Color.BLACK);
        btn_sure.setTextColor(Color.WHITE);
        btn_cancel.setBackgroundResource(UIManager.getDrawable(mContext, "bn_button_gray"));
        btn_sure.setBackgroundResource(UIManager.getDrawable(mContext, "ibn_button_blue"));
        int padding = dip2px(mContext, 5);
        btn_params.setMargins(padding, padding, padding, padding);
        btn_cancel.setLayoutParams(btn_params);
        btn_sure.setLayoutParams(btn_params);
        view_btn.setLayoutParams(params_view);
        view_btn.addView(btn_cancel);
        view_btn.addView(btn_sure);

        // dialog布局
        LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(
                dip2px(mContext, 250), dip2px(mContext, 225));
        view.setLayoutParams(view_params);
        view.setGravity(Gravity.CENTER);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(view_title);
        view.addView(iv_gif);
        view.addView(view_btn);
        view.setBackgroundColor(Color.parseColor("#424242"));

        // 取消按钮点击事件
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeDialog also stops the frame loop, so it runs before hideFloatWindow.
                closeDialog();
                FloatWindowSmallView.getInstance().hideFloatWindow(false);
            }
        });

        // 隐藏按钮点击事件
        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                FloatWindowSmallView.getInstance().hideFloatWindow(true);
            }
        });


    }

    @SuppressLint("NewApi")
    public void showDialog() {
        // A new dialog is made on every call while the view is the same, so the view is first taken
        // out of the previous dialog.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(view).create();
        dialog.setOnKeyListener(keylistener);
        // Touches outside the dialog are ignored, so only the buttons and Back close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Set after show() so the 300dp width applies to the window that now exists.
        dialog.getWindow().setLayout(dip2px(mContext, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        // startPlay posts nothing unless isStart is already true.
        isStart = true;
        startPlay();
    }

    /**
     * 返回键关闭弹出框，不隐藏悬浮窗
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // A repeat count of 0 limits this to the first Back event of a press. Returning true
            // consumes it, while other keys return false and keep the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                closeDialog();
                FloatWindowSmallView.getInstance().hideFloatWindow(false);
                return true;
            } else {
                return false;
            }
        }
    };


    public void closeDialog() {
        // Does nothing if the dialog was never shown or is already dismissed, so the animation
        // state is reset only on a real close.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            isStart = false;
            // Removes the pending frame runnable; with number at 0, the next showDialog starts
            // again from the first frame.
            handler.removeCallbacksAndMessages(null);
            number = 0;
        }
    }

    /**
     * Each run schedules the next one, so the loop continues until closeDialog clears isStart and
     * removes the pending callback.
     */
    public void startPlay() {
        if (isStart) {
            // One frame every 700ms; a full cycle of four frames takes 2.8s. The Handler uses the
            // Looper of the thread that built this view.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, when number is 3, frame 01 is shown and number becomes 4, which
                    // wraps to 0.
                    iv_gif.setImageResource(image_item[number]);
                    number++;
                    if (number >= 4) {
                        number = 0;
                    }
                    startPlay();
                }
            }, 700);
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
        // Rounds to the nearest pixel; for example, 250dp at density 1.5 gives 375.5, which
        // becomes 375.
        return (int) (dipValue * scale + 0.5f);
    }
}
