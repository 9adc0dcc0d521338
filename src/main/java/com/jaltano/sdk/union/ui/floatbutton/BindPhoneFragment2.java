package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.BindPhoneFragment;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

/**
 * 个人中心的绑定手机页：输入手机号，获取验证码（类型 bind），由 ResetPassActivity 的发送按钮调用 send 绑定。
 */
@SuppressLint("NewApi")
public class BindPhoneFragment2 extends Fragment {

    private Activity mActivity;
    private View view;

    private TextView tv_user_name;
    private EditText etx_phone_number;
    private EditText etx_code;

    private Button btn_code;

    private CountDownTimer countDownTimer;

    private String user_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here; onCreateView uses it for resource lookups.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused, so the three init steps run only on the first
        // call. With no parent, the root layout params in the XML are dropped.
        if (view == null) {
            view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_account_bind_phone"), null);

            initView();
            initData();
            initOnClick();
        }
        return view;
    }

    public void initView() {
        tv_user_name = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_user_name"));
        btn_code = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_get_code"));
        etx_phone_number = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_number"));
        etx_code = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_code"));
    }

    public void initData() {
        // Read once at first creation; the cached view keeps this name afterwards.
        user_name = UserManager.getInstance().getUserInfo().getUserName();
        tv_user_name.setText("您的账号：" + user_name);
    }

    public void initOnClick() {
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = etx_phone_number.getText().toString();
                // The phone is checked before the timer starts, so an invalid number never locks
                // the button.
                if (!Validator.validatePhoneNum(tel)) {
                    Toast.makeText(mActivity, "手机号码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSMSCode(tel);
            }
        });
    }

    /**
     * 发送按钮：手机号和验证码有效时绑定手机
     */
    public void send() {
        // Same phone check as the code button; the code is only checked for being empty, not for
        // its format.
        String tel = etx_phone_number.getText().toString();
        if (!Validator.validatePhoneNum(tel)) {
            Toast.makeText(mActivity, "手机号码有误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(etx_code.getText())) {
            Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        bindTel(tel, etx_code.getText().toString());
    }

    private void sendSMSCode(String tel) {
        Log.i(BindPhoneFragment2.class.getSimpleName() + ", sendSMSCode telNumber: " + tel);
        // The timer starts before the request. The button stays locked for 45 s unless a failure
        // code below resets it; success keeps the countdown.
        countDown();
        UserAction.getInstance().requestSMSCode(tel, UserAction.PARAMS.TYPE_BIND, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(BindPhoneFragment2.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    // Failure codes unlock the button at once; a msg in data replaces the default
                    // text.
                    case Constants.User.NET_WORK_REQUEST_FAIL:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
                        break;

                    case Constants.INTERNAL_ERROR:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
                        break;

                    case Constants.User.SEND_SMS_CODE_FAIL:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "木有拿到验证码~"), Toast.LENGTH_SHORT).show();
                        break;

                    case Constants.User.SEND_SMS_CODE_SUCCESS:
                        Toast.makeText(mActivity, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        break;

                    // Other codes leave the countdown running.
                    default:
                        break;
                }
            }
        });
    }

    private void bindTel(String telNumber, String smsCode) {
        Log.i("bind tel, telNumber: " + telNumber);
        // Binds the name read in initData.
        UserAction.getInstance().bindTel(user_name, telNumber, smsCode, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("bindTel, retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case Constants.User.BIND_TEL_SUCCESS:
                        Toast.makeText(mActivity, "绑定手机成功", Toast.LENGTH_LONG).show();
                        // Record the binding locally, mark it for AccountActivity, then close the
                        // host, so AccountActivity resumes and reloads the new number.
                        BindPhoneFragment.saveBindPhone(1, mActivity);
                        AccountActivity.setBindPhoneData("绑定手机");
                        mActivity.finish();
                        break;

                    case Constants.User.BIND_TEL_FAIL:
                        Toast.makeText(mActivity, data.optString("msg", "绑定手机失败"), Toast.LENGTH_LONG).show();
                        break;

                    case Constants.User.NET_WORK_REQUEST_FAIL:
                        Toast.makeText(mActivity, data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
                        break;

                    case Constants.INTERNAL_ERROR:
                        Toast.makeText(mActivity, data.optString("msg", "粗错啦~"), Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void countDown() {
        // setClickable(false) blocks taps but leaves the button looking enabled.
        btn_code.setClickable(false);
        // 45 s with 1 s ticks; the label truncates, so 30500 ms left shows 30秒后重发.
        countDownTimer = new CountDownTimer(1000 * 45, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_code.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                btn_code.setClickable(true);
                btn_code.setText("重新发送");
            }
        };

        countDownTimer.start();
    }

    private void resetGetSMSCode() {
        // Only reached from sendSMSCode's callback, after countDown has created the timer.
        countDownTimer.cancel();
        btn_code.setClickable(true);
        btn_code.setText("重新发送");
    }
}
