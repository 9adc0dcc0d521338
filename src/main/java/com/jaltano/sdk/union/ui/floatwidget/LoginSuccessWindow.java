package com.jaltano.sdk.union.ui.floatwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * 登录成功后在屏幕顶部弹出的欢迎横幅：标志图片加 "欢迎回来，用户名"。
 */
public class LoginSuccessWindow extends LinearLayout {

    public LoginSuccessWindow(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The user name is read once, when the view is built, so create this window only after login
     * has stored the user info. The text does not update if the user changes later.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Alpha 0xCC is about 80% opaque, so the game stays faintly visible behind the dark grey
        // bar.
        setBackgroundColor(Color.parseColor("#CC424242"));
        int padding = UIManager.dip2px(context, 8);
        // The horizontal padding is twice the vertical padding: 16dp left and right, 8dp top and
        // bottom.
        setPadding(padding * 2, padding, padding * 2, padding);

        LinearLayout.LayoutParams logo_params = new LinearLayout.LayoutParams(
                UIManager.dip2px(context, 30), UIManager.dip2px(context, 30));
        logo_params.rightMargin = UIManager.dip2px(context, 10);
        ImageView iv_logo = new ImageView(context);
        iv_logo.setImageResource(UIManager.getDrawable(context, "bn_title_bar_logo"));
        iv_logo.setLayoutParams(logo_params);

        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setText("欢迎回来，" + UserManager.getInstance().getUserInfo().getUserName());

        // The order of the addView calls puts the logo left of the text. The logo's 10dp right
        // margin is the only gap between them.
        addView(iv_logo);
        addView(tv);
    }
}
