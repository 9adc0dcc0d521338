/*
 * Collects a name and ID-card number, checks them locally, submits them through
 * UserAction.realName, and then continues whichever flow opened the screen. The caller passes a
 * Bundle through setRealNameInfo before the view is built. Its "type" entry ("login", "tel_login",
 * "tel_sign_up", "quit" or another value) chooses the back button's label in initView and the
 * follow-up after a successful check in send. It also decides whether backing out reports a
 * cancelled login. After a plain login succeeds here, autoLogin signs in again with the stored
 * name and password and reports to the shared login callback held by ActivityContainer.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.statistics.UploadData;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RealNameFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Captured from BaseFragment's activity in onCreateView and used by the click handler and the
     * realName callback.
     */
    private Activity mActivity;

    private View view;
    private TextView tv_prompt;
    private EditText etx_name, etx_id_card;
    private Button btn_back, btn_name_close, btn_card_close, btn_ok;

    /** Regex IDCard (15位 or 18位) */
    public static final String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
    /**
     * Accepts exactly 15 digits, or 17 digits followed by one more digit or an uppercase X. For
     * example, seventeen digits plus "X" passes, while a trailing lowercase "x" or 16 digits
     * fails. Only the shape is checked, no check digit, and the pattern is compiled again on each
     * call.
     */
    public static boolean isIDCard(String idcard) {
        boolean flag = false;

        Pattern pattern = Pattern.compile(REGEX_ID_CARD);
        Matcher matcher = pattern.matcher(idcard);
        flag = matcher.matches();
        return flag;
    }

    /**
     * Null when the screen was opened without context. initView reads it once while building the
     * view, so setRealNameInfo must be called before onCreateView for the labels to reflect it.
     */
    private Bundle infoBundle;
    public void setRealNameInfo(Bundle bundle) {
        infoBundle = bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mActivity = activity;
        view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_real_name"), parent, false);
        // initView needs view assigned first, because every lookup goes through it.
        initView();
        initData();
        return view;
    }

    private void initData() {

    }
    private void initView(){
        tv_prompt = view.findViewById(UIManager.getID(activity, "bn_tv_real_name_prompt"));
        etx_name = view.findViewById(UIManager.getID(activity, "bn_etx_real_name"));
        etx_id_card = view.findViewById(UIManager.getID(activity, "bn_etx_real_idc"));
        btn_name_close = view.findViewById(UIManager.getID(activity, "bn_btn_name_close"));
        btn_card_close = view.findViewById(UIManager.getID(activity, "bn_btn_card_close"));
        btn_ok = view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
        btn_back = view.findViewById(UIManager.getID(activity, "bn_btn_back"));

        btn_name_close.setOnClickListener(this);
        btn_card_close.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // The prompt varies with the SDKManager flag: one text warns that unverified accounts get
        // five hours of play per day, the other only says the account is unverified.
        if (SDKManager.getIsRealNameTime()) {
            tv_prompt.setText("*若未进行实名认证\n每天只能进行5小时的游戏时间");
        } else {
            tv_prompt.setText("*当前账号尚未进行实名认证");
        }
        // The back button's text doubles as state. onClick compares it against these same two
        // literals to choose between closing and quitting, so a label changed here must also be
        // changed there.
        if(infoBundle!=null){
            if (infoBundle.getString("type").equals("quit")) {
                btn_back.setText("退出游戏");
            }else{
                btn_back.setText("下次再说");
            }
        }else{
            btn_back.setText("下次再说");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The branches are separate ifs rather than else-ifs; the view ids differ, so at most one
        // matches.
        int id = v.getId();

        if(id == btn_name_close.getId()){
        }
        if(id == btn_card_close.getId()){
        }
        if(id == btn_ok.getId()){
            String name = etx_name.getText().toString();
            String card = etx_id_card.getText().toString();

            // Checks run in order: both fields must be non-empty, then the card must match
            // REGEX_ID_CARD. The name gets no format check, and only input that passes both
            // reaches send.
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(card)){
                MyCommon.showText(mActivity, "姓名 或 身份证不能为空");
            }else{
                if(!isIDCard(card)){
                    MyCommon.showText(mActivity, "身份证格式不正确");
                }else{
                    send(name, card);
                }
            }
        }
        if(id == btn_back.getId()){
            // The activity is finished first. LOGIN_CANCEL is reported only for the login,
            // tel_login and tel_sign_up types. With no bundle the bulletin is shown instead, and
            // any other type just closes.
            if(btn_back.getText().toString().equals("下次再说")){
                mActivity.finish();
                if(infoBundle != null){//登录流程中关闭实名界面，回调登录取消

                    String type = infoBundle.getString("type");
                    if(type.equals("login") || type.equals("tel_login") || type.equals("tel_sign_up")){
                        ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_CANCEL, MyCommon.jsonMsg("登录取消"));
                    }
                }else{
                    BulletinFragment.showBulletin(mActivity);
                }
            }else if(btn_back.getText().toString().equals("退出游戏")){
                // Online time is uploaded and the login context finished before the process is
                // killed, since nothing after killProcess runs.
                UploadData.uploadOnlineTime();//退出游戏计算在线时长
                UnionSDK.getInstance().getLoginContext().finish();

                int pid = android.os.Process.myPid();
                if (pid !=0) {
                    android.os.Process.killProcess(pid);
                }
            }
        }
    }

    /**
     * 发送
     * @param name
     * @param card
     */
    private void send(String name, String card){
        // Name and password come from the current UserInfo. Only a tel_login bundle supplies a
        // code; otherwise an empty string is sent.
        final String userName = UserManager.getInstance().getUserInfo().getUserName();
        final String pass = UserManager.getInstance().getUserInfo().getPassword();
        String code = "";
        if(infoBundle!=null && infoBundle.getString("type").equals("tel_login")){
            code = infoBundle.getString("code");
        }
        UserAction.getInstance().realName(userName, name, card,
                pass, code, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject json) {
                        // On success, the bundle type picks the follow-up. "login" logs in again
                        // through autoLogin. "tel_login" and "tel_sign_up" report success at once
                        // using the bundle's code. Any other type just closes, and without a
                        // bundle the screen closes and phone binding may be offered.
                        if (retCode == Constants.User.REAL_NAME_SUCCESS) {//认证成功
                            if(infoBundle!=null){
                                String type = infoBundle.getString("type");
                                switch (type) {
                                    case "login":
                                        autoLogin(userName, pass);
                                        break;
                                    case "tel_login":
                                    case "tel_sign_up": {
                                        MyCommon.showText(mActivity, json.optString("msg", "认证成功 , 自动登录成功"));
                                        String telCode = infoBundle.getString("code");
                                        // The activity is finished before loginSuccessWindow is
                                        // called on the login fragment's user fragment.
                                        ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS,
                                                UserInfo.makeLoginResponse(null, userName, telCode));

                                        mActivity.finish();
                                        //显示登录成功窗口
                                        ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
                                        break;
                                    }
                                    default:
                                        MyCommon.showText(mActivity, json.optString("msg", "认证成功"));
                                        mActivity.finish();
                                        break;
                                }
                            }else{
                                MyCommon.showText(mActivity, json.optString("msg", "认证成功"));
                                mActivity.finish();

                                //判断是否开启手机绑定
                                UserManager.getInstance().isShowBindPhone(mActivity);
                            }
                        } else {//认证失败
                            // On failure the screen stays open, so the user can correct the input
                            // and press OK again.
                            MyCommon.showText(mActivity, json.optString("msg", "认证失败"));
                        }
                    }
                });
    }

    /**
     * 自动登录
     * @param userName
     * @param md5Password
     */
    private void autoLogin(final String userName, final String md5Password) {
        // Three outcomes are handled. Success closes the screen and passes the server json to the
        // login callback. REAL_NAME closes the screen and reopens the real-name screen with the
        // same bundle, so the cycle can repeat. LOGIN_FAIL shows a message and reports failure but
        // leaves the screen open. Other codes produce only the log line.
        UserAction.getInstance().login(userName, md5Password, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject json) {

                Log.i("after RealName, autoLogin. retCode: " + retCode + ", data: " + json);
                UserInfo userInfo = new UserInfo();

                if (retCode == Constants.User.LOGIN_SUCCESS) {//登录成功
                    MyCommon.showText(activity, "认证成功 , 自动登录成功");
                    activity.finish();
                    ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, json);
                    //显示登录成功窗口
                    ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
                }else if (retCode == Constants.User.REAL_NAME){//非实名制用户，不能进行登录

                    Log.d("ForgetPawLogin Time 00:00 - 08:00 , Need RealName");
                    activity.finish();
                    MyCommon.showText(activity, json.optString("msg", "登录失败"));
                    //跳转至实名制界面
                    ActivityContainer.invokeAction(activity, ActionType.REAL_NAME, infoBundle, null);
                } else if (retCode == Constants.User.LOGIN_FAIL) {//登录失败
                    MyCommon.showText(activity, json.optString("msg", "自动登录粗错啦~"));
                    ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_FAIL, json);
                }
            }
        });
    }

}
