/*
 * Builds the horizontal menu bar of icon-and-label buttons shown when the float window is
 * expanded, and reacts to taps on those buttons. The constructor sets a default visibility per
 * item, builds the bar with init and then calls FloatWindowSmallView.hideFloatButton(true); show()
 * later asks the server which items to show and, on a valid reply, rebuilds the bar with the new
 * flags. The bar, the context, the on-screen location and the enable flag are static, so the
 * static getters and updateUI work on the bar of the most recently built instance. They need an
 * instance made with the one-argument constructor first.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.floatbutton.AccountActivity;
import com.jaltano.sdk.union.ui.floatbutton.ResetPassActivity;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 悬浮窗展开后显示的菜单按钮视图。
 */
public class FloatButtonView extends LinearLayout {
    /**
     * 记录菜单视图的宽度
     */
    private static int width;

    /**
     * 记录悬浮窗控件的宽度
     */
    private static int float_widget_width;

    /**
     * 记录菜单视图在屏幕上的位置
     */
    private static int location[];


    /**
     * 菜单按钮的容器视图
     */
    private static LinearLayout view;

    /**
     * Layout params of the bar, replaced on each init: 40dp tall when SDKManager.getShowBnInfo()
     * is true, otherwise 45dp.
     */
    private static LinearLayout.LayoutParams params_view;


    /**
     * Indexed like text_item; entries for hidden items stay null, which is why btn_OnClick checks
     * each button before adding a listener.
     */
    private LinearLayout[] btn_view;
    private TextView[] tv;
    private ImageView[] iv;

    /**
     * 菜单按钮的文字
     */

    private String text_item[] = {"个人", "切号", "礼包", "活动", "客服", "官网"};

    /**
     * Drawable resource ids that match text_item by index, looked up by name in init.
     */
    private int image_item[];

    /**
     * Starts true in the constructor. It becomes false when the server sends float_widget false or
     * the reply can't be parsed. It is left as it was when ret is not 1.
     */
    private static boolean isFloatWidgetEnable;
    private static Context mContext;


    /**
     * Visibility per item, in the same order as text_item; it must have at least text_item.length
     * entries.
     */
    private Boolean[] isShow;
    /**
     * This class only sets it to true, on a 切号 tap.
     */
    public static boolean isSA;   //切号状态的判断

    /**
     * Never reset, so all show() calls on one instance share the same retry budget, even after a
     * success.
     */
    private int retryCount; // 读取配置失败后已重试的次数

    public static void setFloat_widget_width(int float_widget_width) {
        FloatButtonView.float_widget_width = float_widget_width;
    }

    /**
     * Does not set mContext, location or isShow and does not call init, so the static methods only
     * work after the other constructor has run.
     */
    public FloatButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FloatButtonView(final Context context) {
        super(context);
        mContext = context;
        location = new int[2];
        isFloatWidgetEnable = true; // 先默认显示

        // Until the server replies, only 个人, 切号 and 客服 (indices 0, 1 and 4) are built.
        isShow = new Boolean[]{true, true, false, false, true, false};
        init();

        FloatWindowSmallView.hideFloatButton(true);
    }


    /**
     * 悬浮按钮
     */
    @SuppressLint("ResourceAsColor")
    public void init() {
        // The order must match text_item, because index i picks both the label and the icon.
        image_item = new int[]{
                UIManager.getDrawable(mContext, "bn_float_item_account"),
                UIManager.getDrawable(mContext, "bn_float_item_sa"),
                UIManager.getDrawable(mContext, "bn_float_item_gift"),
                UIManager.getDrawable(mContext, "bn_float_item_activity"),
                UIManager.getDrawable(mContext, "bn_float_item_customer_service"),
                UIManager.getDrawable(mContext, "bn_float_item_home")};

        view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        Drawable bg_float = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
        view.setBackgroundDrawable(bg_float);
        if (SDKManager.getShowBnInfo()) {
            params_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 40));
        } else {
            params_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 45));
        }
        view.setLayoutParams(params_view);

        btn_view = new LinearLayout[text_item.length];
        iv = new ImageView[text_item.length];
        tv = new TextView[text_item.length];

        for (int i = 0; i < text_item.length; i++) {
            if (isShow[i]) {
                btn_view[i] = new LinearLayout(mContext);
                // Button ids run 1..6, image ids 11..16 and label ids 21..26. btn_OnClick switches
                // on the button id, which is index + 1; for example 客服 at index 4 has id 5.
                btn_view[i].setId(i + 1);
                iv[i] = new ImageView(mContext);
                iv[i].setId(i + 11);
                tv[i] = new TextView(mContext);
                tv[i].setId(i + 21);

                // Each button is a 45dp square with a 1dp top margin, holding a 17dp icon above a
                // 15dp-tall label in 10dip text.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(mContext, 45), dip2px(mContext, 45));
                params.topMargin = dip2px(mContext, 1);
                btn_view[i].setLayoutParams(params);
                btn_view[i].setGravity(Gravity.CENTER);
                btn_view[i].setOrientation(LinearLayout.VERTICAL);
                btn_view[i].setBackgroundResource(UIManager.getDrawable(mContext, "bn_button_click"));


                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dip2px(mContext, 17), dip2px(mContext, 17));
                Drawable iv_drawable = mContext.getResources().getDrawable(image_item[i]);
                iv[i].setImageDrawable(iv_drawable);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);
                iv[i].setLayoutParams(params1);


                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(mContext, 15));

                tv[i].setText(text_item[i]);
                tv[i].setTextColor(Color.WHITE);
                tv[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                tv[i].setGravity(Gravity.CENTER);
                tv[i].setLayoutParams(params2);

                btn_view[i].addView(iv[i]);
                btn_view[i].addView(tv[i]);
                view.addView(btn_view[i]);
            }
        }

        // Applies the padding for gravity 1 before measuring, so that padding is part of the
        // measured width.
        updateUI(1);

        this.addView(view);
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED gives the bar its natural size now, so getViewWidth has a
        // value before any layout pass.
        view.measure(widthSpec, heightSpec);

        //按钮的点击事件
        btn_OnClick();
    }

    /**
     * Must run after init has filled btn_view. It dispatches on the view id rather than the loop
     * index.
     */
    public void btn_OnClick() {
        for (int i = 0; i < text_item.length; i++) {
            if (btn_view[i] != null) {
                final int number = i;
                btn_view[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (btn_view[number].getId()) {
                            case 1:
                                //个人中心
                                Intent accountIntent = new Intent(mContext, AccountActivity.class);
                                mContext.startActivity(accountIntent);
                                break;
                            case 2:
                                //切换账号
                                isSA = true;
                                // Casts the context to Activity, so this item works only when the
                                // view was built with an Activity context; any other context
                                // throws ClassCastException.
                                UnionSDK.getInstance().switchingAccount((Activity) mContext);
                                break;
                            case 3:
                                //礼包
                                MyCommon.showText(getContext(), text_item[number]);
                                break;
                            case 4:
                                //活动
                                MyCommon.showText(getContext(), text_item[number]);
                                break;
                            case 5:
                                //客服
                                Intent serviceIntent = new Intent(mContext, ResetPassActivity.class);
                                Bundle bundle = new Bundle();
                                // The "type" extra tells ResetPassActivity which page to show.
                                bundle.putString("type", "客服中心");
                                serviceIntent.putExtras(bundle);
                                mContext.startActivity(serviceIntent);
                                break;
                            case 6:
                                //官网
                                MyCommon.showText(getContext(), text_item[number]);
                                break;
                            case 7:
                                //新游
                                MyCommon.showText(getContext(), "新游戏");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * 将dip或dp值转换为px值,保证尺寸大小不变
     *
     * @param dipValue （DisplayMetrics类中属性density）
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 45dp at density 2.0 gives 90.5, which becomes 90.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 从服务器读取悬浮窗配置
     */
    public void show() {
        final String interfaceUrl = "http://union.example/index/floatSetting";
        final String appId = SDKManager.getInstance().getAppKey();

        RequestParams params = new RequestParams();
        // The app key from SDKManager is sent as the jh_app_id query parameter.
        params.put("jh_app_id", appId);
        Log.i("initServerSetting appId: " + appId);

        // The request is asynchronous; both callbacks run later. Until the reply arrives the menu
        // built by the constructor is in use.
        AsyncHttpClientInstance.get(interfaceUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.i("initServerSetting, onFailure, error: " + s);
                // Retries with no delay, at most three times, so a server that keeps failing does not
                // keep issuing requests.
                if (retryCount++ < 3) {
                    // Sends a new request with the same parameters and a new handler; retryCount
                    // is the field on this instance, so the count carries over.
                    show(); // 失败后重新请求
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("initServerSetting, server response: " + s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing ret reads as 0, and only 1 counts as success.
                    int ret = jsonObject.optInt("ret", 0);
                    if (ret == 1) {
                        // getJSONObject throws when content is missing, which lands in the catch
                        // block and disables the widget.
                        JSONObject content = jsonObject.getJSONObject("content");
                        isFloatWidgetEnable = content.optBoolean("float_widget", false);
                        if (isFloatWidgetEnable) {
                            Log.i("float widget enable");
                            boolean account = content.optBoolean("account", false);
                            boolean gift = content.optBoolean("gift", false);
                            boolean activity = content.optBoolean("activity", false);
                            boolean home_page = content.optBoolean("home_page", false);
                            boolean new_game = content.optBoolean("new_game", false);
                            // 切号 and 客服 have no flag; new_game has no menu item. The menu bar is
                            // replaced, not added to, so one bar with working clicks stays.
                            isShow = new Boolean[]{account, true, gift, activity, true, home_page};
                            // Clears this container before init, which builds a new static bar and
                            // its listeners.
                            removeAllViews();
                            init();
                        } else {
                            Log.i("float widget disable");
                        }
                    } else {
                        Log.i("server ret=0, float widget disable");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isFloatWidgetEnable = false;
                    Log.w("exception, float widget disable");
                }

                // Runs on every success path, including after an exception, but not on failure.
                FloatWindowSmallView.hideFloatButton(true);
            }
        });
    }

    public static boolean getIsFloatWidgetEnable() {
        return isFloatWidgetEnable;
    }

    public static int getViewWidth() {
        // Returns the size taken by the measure call in init; it throws NullPointerException if no
        // bar has been built yet.
        return view.getMeasuredWidth();
    }

    public static void getViewX(int number) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The post lets pending layout finish before the location is read. The
        // result goes into the static location array rather than being returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.getLocationOnScreen(location);
            }
        });

    }

    /**
     * Gravity 1 and any other value mirror each other. With getShowBnInfo the bar shifts -7dp or
     * +7dp and is padded 15/13dp at the sides; without it there is no shift, and the padding is
     * 45dp on the left and 20dp on the right, or the reverse.
     */
    public static void updateUI(int gravity) {
        if (SDKManager.getShowBnInfo()) {
            if (gravity == 1) {
                view.setTranslationX(UIManager.dip2px(mContext, -7));
                Drawable bg_float = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
                view.setBackgroundDrawable(bg_float);
                view.setPadding(dip2px(mContext, 15), dip2px(mContext, 2), dip2px(mContext, 13), dip2px(mContext, 2));
            } else {
                view.setTranslationX(UIManager.dip2px(mContext, 7));
                Drawable bg_float = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
                view.setBackgroundDrawable(bg_float);
                view.setPadding(dip2px(mContext, 13), dip2px(mContext, 2), dip2px(mContext, 15), dip2px(mContext, 2));
            }
        } else {
            if (gravity == 1) {
                Drawable bg_float = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
                view.setBackgroundDrawable(bg_float);
                view.setPadding(dip2px(mContext, 45), dip2px(mContext, 2), dip2px(mContext, 20), dip2px(mContext, 2));
            } else {
                Drawable bg_float = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
                view.setBackgroundDrawable(bg_float);
                view.setPadding(dip2px(mContext, 20), dip2px(mContext, 2), dip2px(mContext, 45), dip2px(mContext, 2));
            }
        }
        // getWidth is 0 until the bar has been laid out, so the call from init stores 0 here.
        width = view.getWidth();
    }
}
