/*
 * Shows a "logging in" screen with a stored user name and, two seconds after its view is created,
 * starts auto-login through the login fragment held by ActivityContainer. A button lets the user
 * switch accounts by going to the login screen instead. setUserName must run before the view is
 * created. The static button and host reference let the static methods reach the latest instance.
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

import com.jaltano.sdk.union.ui.iapi.IFragmentChange;
import com.jaltano.sdk.union.ui.res.UIManager;

public class AutoLoginFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_text;
    private static Button btn_as;
    private static String name;
    private static IFragmentChange lastFragmentChange;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout
                (activity,"bn_fragment_auto_login"), container, false);

        btn_as = view.findViewById(UIManager.getID(activity,"bn_auto_login_btn_as"));
        tv_text = view.findViewById(UIManager.getID(activity,"bn_auto_login_text"));
        btn_as.setOnClickListener(this);

        // If setUserName was never called, name is null and the text shows "null".
        tv_text.setText("正在登录\n"+name);

        // Saved statically so switchingAccounts can reach the host without an instance.
        lastFragmentChange = fragmentChange;

        // Fires after 2000 ms. It needs ActivityContainer.getLoginFragment() to be non-null, which
        // holds only if the login screen was built earlier in the process.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityContainer.getLoginFragment().getUserFragment()
                        .onAutoLogin();
            }
        },1000 * 2);
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if (v.getId() == btn_as.getId()) {
            fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT,null);
            setSwitchingAccounts(true);
        }
    }

    /**
     * Opens the login screen through the last saved host. If that throws, for example because no
     * view has been created yet, it falls back to clicking the button, and a second failure is
     * ignored.
     */
    @SuppressLint("NewApi")
    public static void switchingAccounts(){
        try {
            lastFragmentChange.onFragmentChange
                    (FragmentID.LOGIN_FRAGMENT,null);
            setSwitchingAccounts(true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                btn_as.performClick();
            }catch (Exception e1){

            }

        }
    }
    public static void setUserName(String name){
        AutoLoginFragment.name = name;
    }

    /**
     * true makes the button focusable at once; false takes effect only after 1700 ms (1000 + 700).
     */
    public static void isClick(final Boolean b){
        if(b){
            btn_as.setFocusable(b);
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn_as.setFocusable(b);
                }
            },1000 * 1 + 700);
        }
    }
}
