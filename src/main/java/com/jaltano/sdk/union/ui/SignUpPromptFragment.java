/*
 * Shows the account name and password saved by signUpInfo and closes itself when the user taps the
 * button or after a five-second countdown, whichever comes first. The name and password are
 * static, so signUpInfo must run before the view is created. Both exit paths finish the activity,
 * set isLogin back to true, report 0 to the sign-up prompt callback and open the login-success
 * window. isFinish makes sure this happens once.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

public class SignUpPromptFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Shared across instances. It is false while the prompt is on screen and true again once it
	 * closes.
	 */
	public static boolean isLogin=true;
	private static String my_name,my_pass;
	private Button btn_ok;
	private TextView tv_name,tv_pass;
	/**
	 * Set by whichever exit path runs first, so a click and the timer cannot both finish the
	 * activity.
	 */
	private boolean isFinish=false;
	/**
	 * Seconds left before the prompt closes itself. The button label shows this value and update()
	 * counts it down.
	 */
	private int number=5;
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View lv=inflater.inflate(UIManager.getLayout(activity,"bn_fragment_sign_up_prompt"), container,false);
		isLogin=false;
		btn_ok=lv.findViewById(UIManager.getID(activity, "bn_sign_up_btn_ok"));
		btn_ok.setOnClickListener(this);
		tv_name=lv.findViewById(UIManager.getID(activity, "bn_sign_up_tv_name"));
		tv_pass=lv.findViewById(UIManager.getID(activity, "bn_sign_up_tv_pass"));
		tv_name.setText("账号："+my_name);
		tv_pass.setText("密码："+my_pass);
		btn_ok.setText("进入游戏 (" + number + ")");
		update();
		return lv;
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==btn_ok.getId() && !isFinish)
		{
			isFinish=true;
			activity.finish();
			isLogin=true;
			ActivityContainer.getSignUpPromptCallback().onFinished(0, null);
			ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
		}
	}
	public static void signUpInfo(String name,String pass)
	{
		my_name=name;
		my_pass=pass;
	}
	// 定时器启动
    private void update()
    {
        // The no-argument Handler uses the looper of the calling thread, here the UI thread from
        // onCreateView. Each run schedules the next one a second later, so the label goes 4, 3, 2,
        // 1, 0 over about five seconds.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                number--;                 
                btn_ok.setText("进入游戏(" + number + ")");                 
                if (number <= 0 && !isFinish)
                {
                	isFinish=true;
                	activity.finish();
                	isLogin=true;
                	ActivityContainer.getSignUpPromptCallback().onFinished(0, null);
                	ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
                }
                else if (number > 0)
                {
                    // 如果number>0 继续更新
                    update();
                }
            }
        }, 1000);
     }
}
