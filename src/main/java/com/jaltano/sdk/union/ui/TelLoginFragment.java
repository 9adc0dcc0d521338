/*
 * Logs a user in with a phone number and an SMS code. The code button validates the number, starts
 * a 45-second resend countdown and requests a code; any failure reply cancels the countdown. The
 * OK button or the keyboard's done action checks the code, shows a blocking progress dialog and
 * validates the code with the server. Only after that succeeds does telNumLogin run, which closes
 * the dialog and then either completes the login or hands off to the real-name flow. The countdown
 * timer is static, so it is shared by every instance.
 */
package com.jaltano.sdk.union.ui;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.TextView;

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
 * 手机号验证码登录
 *
 */

public class TelLoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Created in checkSMSCode. It is only removed through closeDialog, because it cannot be
	 * cancelled by the user.
	 */
	private ProgressDialog dialog;
	private View view;
	private EditText etxTelNum, etxCode;
	private Button btnClose, btnCode, btnOK;
	/**
	 * Static, so resetGetSMSCode cancels the timer most recently started by any instance.
	 * sendSMSCode always calls countDown before its request can answer, so the timer is set by the
	 * time a failure reply arrives.
	 */
	private static CountDownTimer countDownTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(UIManager.getLayout(activity,
				"bn_fragment_tel_login"), container, false);
		initView();
		return view;
	}
	
	private void initView() {
		etxTelNum = view.findViewById(UIManager.getID(activity,
				"bn_etx_user_tel"));
		etxCode = view.findViewById(UIManager.getID(activity,
				"bn_etx_code"));
		btnClose = view.findViewById(UIManager.getID(activity,
				"bn_btn_close"));
		btnCode = view.findViewById(UIManager.getID(activity,
				"bn_btn_code"));
		btnOK = (Button) view
				.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		btnClose.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		
		// Returns true for every editor action, not just done, so the keyboard never handles these
		// actions itself.
		etxCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
						// 点击软键盘的完成后调用
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (Validator.validatePhoneNum(etxTelNum.getText()
									.toString())) {
								checkSMSCode();
							} else {
								MyCommon.showText(activity, "手机号码有误");
							}
						}
						return true;
					}
				});
		
		// 监听手机号输入框内容是否变化，显示或隐藏清除标志
		etxTelNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the clear button's space in the layout while
				// the field is empty.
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
			if (Validator.validatePhoneNum(etxTelNum.getText().toString())) {
				sendSMSCode();
			} else {
				MyCommon.showText(activity, "手机号码有误");
			}
		}
		if (id == btnOK.getId()) {
			if (Validator.validatePhoneNum(etxTelNum.getText().toString())) {
				checkSMSCode();
			} else {
				MyCommon.showText(activity, "手机号码有误");
			}
		}
		if (id == btnClose.getId()) {
			etxTelNum.setText("");
		}
	}
	
	/** 开启倒计时 */
	private void countDown() {
		// 按钮不可点击
		btnCode.setClickable(false);
		// Runs 45000 ms with 1000 ms ticks. Integer division truncates the remaining time, so
		// 44980 ms shows 44.
		countDownTimer = new CountDownTimer(45 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// 倒计时中
				btnCode.setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				btnCode.setClickable(true);
				btnCode.setText("重新发送");
			}
		}.start();
	}
	
	/** 重置获取验证码 */
	private void resetGetSMSCode() {
		// Cancelling stops onFinish from running, so the button is restored here by hand.
		countDownTimer.cancel();
		btnCode.setClickable(true);
		btnCode.setText("重新发送");
	}

	/**
	 * 发送验证码
	 */
	private void sendSMSCode() {
		final String telNumber = etxTelNum.getText().toString();
		Log.i(TelLoginFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		
		// Started before the request so the button is blocked while it is in flight. The failure
		// cases below undo it.
		countDown();
		
		// 请求获取验证码
		UserAction.getInstance().requestSMSCode(telNumber, "smslogin", new ICallback() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
						switch (retCode) {
						// On success the countdown keeps running until resend is allowed. Unlisted
						// codes fall to default and leave the timer running too.
						case Constants.User.SEND_SMS_CODE_SUCCESS: // 验证码已发送成功
							MyCommon.showText(activity, "验证码发送成功");
							break;
						case Constants.INTERNAL_ERROR:
							resetGetSMSCode();
							// optString falls back to the given text when the reply has no "msg"
							// field.
							MyCommon.showText(activity, data.optString("msg", "出错啦~"));
							break;
						case Constants.User.NET_WORK_REQUEST_FAIL: // 网络出错
							resetGetSMSCode();
							MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
							break;
						case Constants.User.SEND_SMS_CODE_FAIL: // 没有获取到验证码
							resetGetSMSCode();
							MyCommon.showText(activity, data.optString("msg", "木有拿到验证码~"));
							break;
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * 校验验证码并登录
	 */
	private void checkSMSCode() {
		final String telNumber = etxTelNum.getText().toString();
		final String smsCode = etxCode.getText().toString();
		// 验证码为空
		if (TextUtils.isEmpty(smsCode)) {
			MyCommon.showText(activity, "验证码不能为空");
			return;
		}
		Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode, telNumber: " + telNumber);
		// indeterminate is true and cancelable is false, so the back key cannot remove the dialog.
		dialog = ProgressDialog.show(activity, null,
				"正在登录中，请稍候……", true, false);
		UserAction.getInstance().validateSMSCode(telNumber, smsCode, new ICallback() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode retCode: " + retCode + ", data: " + data);
						switch (retCode) {
						case Constants.User.VALIDATE_SMS_CODE_SUCCESS: // 通过验证码效验
							// The dialog stays up here. telNumLogin's callback closes it, so it
							// covers both requests.
							telNumLogin();
							break;
						case Constants.User.VALIDATE_SMS_CODE_FAIL: // 验证码不对啊~
							MyCommon.showText(activity, data.optString("msg", "验证码不对啊~"));
							closeDialog();
							break;
						case Constants.INTERNAL_ERROR:
							MyCommon.showText(activity, data.optString("msg", "出错啦~"));
							closeDialog();
							break;
						case Constants.User.NET_WORK_REQUEST_FAIL: // 网络出错
							MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
							closeDialog();
							break;
						default:
							break;
						}
					}
				});
	}

	// 关闭加载对话框
	private void closeDialog() {
		// Makes repeated calls harmless, as well as a call when no dialog was ever shown.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void telNumLogin() {
		// These values are trimmed, unlike the ones checkSMSCode sent for validation.
		final String telNumber = etxTelNum.getText().toString().trim();
		final String smsCode = etxCode.getText().toString().trim();

		UserAction.getInstance().telNumLogin(telNumber, smsCode,
				new ICallback() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						Log.i(TelLoginFragment.class.getSimpleName()
								+ ", resetPassword retCode: " + retCode
								+ ", data: " + data);
						// Dismissed before the switch, so every result code, including unlisted
						// ones, closes the dialog.
						closeDialog();
						switch (retCode) {
						case Constants.User.TEL_LOGIN_SUCCESS:// 登录成功
							// Comes from the top-level reply and is passed to makeLoginResponse
							// for the login callback.
							String code = data.optString("code"); 
							
							// Updates the in-memory current user's name, then saves a separate
							// record with an empty password and tel-login status.
							UserManager.getInstance().getUserInfo()
									.setUserName(telNumber);
							UserInfo userInfo = new UserInfo();
							userInfo.setUserName(telNumber);
							userInfo.setPassword("");
							userInfo.setStatus(Constants.User.STATUS_TEL_LOGIN);
							UserManager.getInstance().storeUserInfo(activity,
									userInfo, null); // 保存用户信息
							// The activity is finished first. It still serves as the toast
							// context, and the success window and login callback follow.
							activity.finish();
							MyCommon.showText(activity, "登录成功");
							ActivityContainer.getLoginFragment()
									.getUserFragment().loginSuccessWindow();// 登录成功弹窗
							ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS,
									UserInfo.makeLoginResponse(null,
											telNumber,code));// 回调
							break;
						case Constants.User.REAL_NAME:// 登录时段不允许
							Log.d("TelLogin Time 00:00 - 08:00 , Need RealName");
							// Here the code is read from the nested "content" object. The account
							// is saved as on success, but instead of the login callback the
							// REAL_NAME action runs with type "tel_login" and this code.
							String content = data.optJSONObject("content").optString("code"); 
							
							UserManager.getInstance().getUserInfo()
									.setUserName(telNumber);
							UserInfo restrictedUserInfo = new UserInfo();
							restrictedUserInfo.setUserName(telNumber);
							restrictedUserInfo.setPassword("");
							restrictedUserInfo.setStatus(Constants.User.STATUS_TEL_LOGIN);
							UserManager.getInstance().storeUserInfo(activity,
									restrictedUserInfo, null); // 保存用户信息
							activity.finish();
							MyCommon.showText(activity, data.optString("msg", "登录失败"));
							Bundle bundle = new Bundle();
							bundle.putString("type", "tel_login");
							bundle.putString("code", content);
							ActivityContainer.invokeAction(activity, ActionType.REAL_NAME, bundle, null);
							
							break;
						case Constants.User.TEL_LOGIN_FAIL:
							// The dialog is already closed and the activity stays open, so the
							// user can try again.
							MyCommon.showText(activity, data.optString("msg", "登录失败"));
							break;
						default:
							break;
						}
					}
				});
	}
	//切入登录界面输入框自动获取账号
	public void setTelText(String number){
		// Only works after onCreateView, because initView is what assigns etxTelNum.
		etxTelNum.setText(number);
	}

}
