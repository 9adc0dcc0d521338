/*
 * Prompt for binding a phone number. Both buttons close the host activity and show the bulletin.
 * Back also records the value 1 for the current user in the "BindPhone" SharedPreferences file. OK
 * instead opens ResetPassActivity with a type extra. The static helpers store and read that
 * per-user value.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.floatbutton.ResetPassActivity;
import com.jaltano.sdk.union.ui.res.UIManager;

public class BindPhoneFragment extends BaseFragment  implements View.OnClickListener{

    private Button btn_ok,btn_back;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout
                (activity, "bn_fragment_bind_phone"), container,false);

        btn_ok = view.findViewById(UIManager.getID(activity,"bn_bind_phone_btn_ok"));
        btn_back = view.findViewById(UIManager.getID(activity,"bn_bind_phone_btn_back"));


        btn_ok.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        return view;


    }

    @Override
    public void onClick(View v) {
        // Two separate ifs, but the two buttons have distinct ids, so at most one branch runs.
        int id = v.getId();
        if(id == btn_back.getId()){
            // finish() does not stop the rest of this method; the later calls still use the
            // finishing activity as their context.
            activity.finish();
            BulletinFragment.showBulletin(activity);
            saveBindPhone(1, activity);
        }
        if(id == btn_ok.getId()){
            activity.finish();
            BulletinFragment.showBulletin(activity);
            Intent intent = new Intent(activity, ResetPassActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type","绑定手机");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * The key is the current user name, so UserManager must already hold user info. Mode 0 is
     * MODE_PRIVATE, and apply() writes asynchronously. For example, after back is pressed for a
     * given user, readBindPhone returns 1 for that user; with no entry it returns 0.
     */
    public static void saveBindPhone(int number, Activity activity){

        SharedPreferences bindphone = activity.getSharedPreferences("BindPhone",0);
        SharedPreferences.Editor editor = bindphone.edit();
        editor.putInt(UserManager.getInstance().
                getUserInfo().getUserName(),number);
        editor.apply();
    }
    public static int readBindPhone(Activity activity){
        SharedPreferences bindphone = activity.getSharedPreferences("BindPhone", 0);
        int h = bindphone.getInt(UserManager.getInstance()
                .getUserInfo().getUserName(), 0);
        return h;
    }
}
