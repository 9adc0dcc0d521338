/*
 * Runs phone-number sign-up: the user enters a number, requests an SMS code, ticks the agreement
 * box and submits the code, which is validated and then used to register the number. Clicks from
 * all six buttons land in onClick, which dispatches by view id, and the Done key on the code field
 * takes the same path as the OK button. Requesting a code starts a 45-second countdown that locks
 * the resend button, and failure replies unlock it early through resetGetSMSCode. A registration
 * reply either stores the account and reports login, stores it and opens real-name verification,
 * or shows an error.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.AppLogSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

/**
 * Reads the host activity and fragmentChange from BaseFragment to look up resources, show messages
 * and switch to other fragments.
 */
public class TelSignUpFragment extends BaseFragment implements View.OnClickListener {
    private Button btnClose, btnCode, btnOK;
    private EditText etxTelNum, etxCode;
    private CheckBox cb_protocol;
    private TextView btn_tv_protocol, btnSignUp, btn_login;
    /**
     * Static, so it is shared by every instance of this fragment; each countDown replaces it, and
     * resetGetSMSCode cancels whichever timer was started last.
     */
    private static CountDownTimer countDownTimer;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are found by name through UIManager; the inflated view is kept
        // in a field because initView looks up its children from it.
        view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_tel_sign_up"), container, false);
        initView();
        return view;
    }

    private void initView() {
        etxTelNum = view.findViewById(UIManager.getID(activity, "bn_etx_user_tel"));
        etxCode = view.findViewById(UIManager.getID(activity, "bn_etx_code"));
        btnClose = view.findViewById(UIManager.getID(activity, "bn_btn_close"));
        btnCode = view.findViewById(UIManager.getID(activity, "bn_btn_code"));

        cb_protocol = view.findViewById(UIManager.getID(activity, "bn_checkbox_protocol"));
        btn_tv_protocol = view.findViewById(UIManager.getID(activity, "bn_tv_protocol"));
        btnOK = view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
        btnSignUp = view.findViewById(UIManager.getID(activity, "bn_btn_signup"));
        btn_login = view.findViewById(UIManager.getID(activity, "bn_btn_user_login"));
        // When the sign-up screen is turned off, this link reads "forgot password", and onClick
        // tests the same flag to open the matching fragment, so the label and the target stay in
        // step.
        if (!SDKManager.getIsShowSignUp()) {
            btnSignUp.setText("忘记密码");
        }
        btnClose.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        btn_tv_protocol.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        etxCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits, after the same phone check as the OK button;
                // returning true consumes every editor action, not just Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String telNum = etxTelNum.getText().toString();
                    if (Validator.validatePhoneNum(telNum)) {
                        checkSMSCode();
                    } else {
                        MyCommon.showText(activity, "手机号码有误");
                    }
                }
                return true;
            }
        });
        etxTelNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the number field has text; INVISIBLE keeps its
                // layout space so the row does not shift.
                if (etxTelNum.getText().length() > 0) {
                    btnClose.setVisibility(View.VISIBLE);
                } else {
                    btnClose.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == btnCode.getId()) {
            String telNum = etxTelNum.getText().toString();
            // The number is checked before any request, so an invalid number shows an error and
            // starts no countdown.
            if (Validator.validatePhoneNum(telNum)) {
                sendSMSCode();
            } else {
                MyCommon.showText(activity, "手机号码有误");
            }
        }
        if (id == btn_tv_protocol.getId()) {
            ActivityContainer.invokeAction(activity, ActionType.PROTOCOL, null, null);
        }
        if (id == btnClose.getId()) {
            // Clearing the text fires afterTextChanged, which then hides this same clear button.
            etxTelNum.setText("");
        }
        if (id == btnOK.getId()) {
            String telNum = etxTelNum.getText().toString();
            if (Validator.validatePhoneNum(telNum)) {
                checkSMSCode();
            } else {
                MyCommon.showText(activity, "手机号码有误");
            }
        }
        if (id == btnSignUp.getId()) {
            if (SDKManager.getIsShowSignUp()) {
                fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
            } else {
                fragmentChange.onFragmentChange(FragmentID.FORGET_PWD_FRAGMENT, null);
            }
        }
        if (id == btn_login.getId()) {
            fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
        }
    }

    /**
     * 验证码重发倒计时
     */
    private void countDown() {
        // Blocks repeat requests until onFinish or resetGetSMSCode makes the button clickable
        // again.
        btnCode.setClickable(false);
        // Runs 45000 ms with 1000 ms ticks; the label shows whole seconds through integer
        // division, so 44999 ms left reads as 44.
        countDownTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnCode.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                btnCode.setClickable(true);
                btnCode.setText("重新发送");
            }
        }.start();
    }

    /**
     * 重新启用获取验证码
     */
    private void resetGetSMSCode() {
        // Cancelling stops later onTick calls from overwriting the "resend" label set below.
        countDownTimer.cancel();
        btnCode.setClickable(true);
        btnCode.setText("重新发送");
    }

    /****************************************************** 手机号注册流程 ******************************************************/

    /**
     * 获取验证码
     */
    private void sendSMSCode() {
        final String telNumber = etxTelNum.getText().toString();
        Log.i(TelSignUpFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
        // The countdown starts before the request is sent, so the button stays locked while the
        // reply is pending; each failure branch below undoes it.
        countDown();
        // "smsreg" is passed as the kind of code being requested.
        UserAction.getInstance().requestSMSCode(telNumber, "smsreg", new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
                // Success leaves the countdown running; a return code not listed here is ignored
                // and the button stays locked until the timer ends.
                switch (retCode) {
                    case Constants.User.SEND_SMS_CODE_SUCCESS:
                        MyCommon.showText(activity, "验证码发送成功");
                        break;
                    case Constants.User.SEND_SMS_CODE_FAIL:
                        resetGetSMSCode();
                        // optString falls back to the default text when the reply has no "msg"
                        // field.
                        MyCommon.showText(activity, data.optString("msg", "木有拿到验证码~"));
                        break;
                    case Constants.INTERNAL_ERROR:
                        resetGetSMSCode();
                        MyCommon.showText(activity, data.optString("msg", "出错啦~"));
                        break;
                    case Constants.User.NET_WORK_REQUEST_FAIL:
                        resetGetSMSCode();
                        MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
                        break;
                }
            }
        });
    }

    /**
     * 校验验证码
     */
    private void checkSMSCode() {
        String telNumber = etxTelNum.getText().toString();
        String smsCode = etxCode.getText().toString();
        // The agreement box is checked before the code; the number itself has already been
        // validated by both callers. The code is not trimmed here, but telNumReg trims both
        // fields.
        if (!cb_protocol.isChecked()) {
            MyCommon.showText(activity, "请先勾选用户协议");
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            MyCommon.showText(activity, "验证码不能为空");
            return;
        }

        Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode, telNumber: " + telNumber);
        UserAction.getInstance().validateSMSCode(telNumber, smsCode, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    // Only a validated code leads to registration, and telNumReg reads the fields
                    // again at that moment, so edits made while waiting for this reply are what
                    // get sent.
                    case Constants.User.VALIDATE_SMS_CODE_SUCCESS:
                        /** 验证码通过，注册手机号 **/
                        telNumReg();
                        break;
                    case Constants.User.VALIDATE_SMS_CODE_FAIL:
                        MyCommon.showText(activity, data.optString("msg", "验证码不对啊~"));
                        break;
                    case Constants.INTERNAL_ERROR:
                        MyCommon.showText(activity, data.optString("msg", "出错啦~"));
                        break;
                    case Constants.User.NET_WORK_REQUEST_FAIL:
                        MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
                        break;
                }
            }
        });
    }

    /**
     * Registers the trimmed number with the SMS code and handles three reply codes; any other code
     * is ignored.
     */
    private void telNumReg() {
        String telNumber = etxTelNum.getText().toString().trim();
        String smsCode = etxCode.getText().toString().trim();
        UserAction.getInstance().telNumReg(telNumber, smsCode, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(TelSignUpFragment.class.getSimpleName() + ", resetPassword retCode: " + retCode);
                if (retCode == Constants.User.TEL_SIGN_UP_SUCCESS) {
                    // The reply carries the account name, a password and a "code" value that is
                    // passed on as the login token.
                    String userName = data.optString("user_name");
                    String password = data.optString("password");
                    String token = data.optString("code");
                    UserInfo info = new UserInfo();
                    info.setUserName(userName);
                    // The stored UserInfo holds the password as returned by generatePassword,
                    // while storeUserInfo also receives the raw password from the reply.
                    info.setPassword(UserAction.getInstance().generatePassword(password));
                    info.setStatus(Constants.User.STATUS_LOGINED);
                    UserManager.getInstance().storeUserInfo(activity, info, password);
                    // The activity is finished before the message and callbacks below, which still
                    // use the same activity reference.
                    activity.finish();
                    // When SDKManager's flag is on, AppLogSDK records a successful mobile sign-up.
                    if (SDKManager.getIsTouTiaoSdk()) {
                        AppLogSDK.getInstance().signUp("mobile", true);
                    }
                    // After this message, the login window is closed and the registered login
                    // callback receives LOGIN_SUCCESS built from the account name and token.
                    MyCommon.showText(activity, "手机号注册登录成功");
                    //关闭登录窗口
                    ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
                    //返回登录成功
                    ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, UserInfo.makeLoginResponse(null, userName, token));

                } else if (retCode == Constants.User.REAL_NAME) {
                    // Stores the account exactly as on success but reports no login; the message
                    // says that logins from 0 to 8 o'clock need real-name verification first.
                    String userName = data.optString("user_name");
                    String password = data.optString("password");
                    String token = data.optString("code");
                    UserInfo info = new UserInfo();
                    info.setUserName(userName);
                    info.setPassword(UserAction.getInstance().generatePassword(password));
                    info.setStatus(Constants.User.STATUS_LOGINED);

                    UserManager.getInstance().storeUserInfo(activity, info, password);

                    activity.finish();

                    MyCommon.showText(activity, "0点到8点需要实名认证后才能进行登录");

                    //实名认证
                    Bundle bundle = new Bundle();
                    // Tells the real-name screen that the request came from phone sign-up and
                    // hands it the token, so it can finish the login there.
                    bundle.putString("type", "tel_sign_up");
                    bundle.putString("code", token);
                    ActivityContainer.invokeAction(activity, ActionType.REAL_NAME, bundle, null);

                } else if (retCode == Constants.User.TEL_SIGN_UP_FAIL) {
                    // Records a failed mobile sign-up under the same SDKManager flag as on
                    // success, then shows the server message or a default text.
                    if (SDKManager.getIsTouTiaoSdk()) {
                        AppLogSDK.getInstance().signUp("mobile", false);
                    }
                    MyCommon.showText(activity, data.optString("msg", "手机号注册失败啦~"));
                }
            }
        });
    }
}
