/*
 * Resets a password by phone. The user enters a number, requests an SMS code, then submits the
 * code with a new password, after which the fragment logs in automatically. Button clicks go
 * through one handler that dispatches on view id. validateInput gates the reset from both the OK
 * button and the keyboard Done action. Requesting a code starts a 45-second countdown that
 * disables resending, and failed requests cancel it early. After a successful reset, autoLogin
 * stores the user, finishes the hosting activity, and either reports through ActivityContainer's
 * login callback or opens the real-name action.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.union.SDKManager;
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

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private EditText etxTelNum, etxVerifyCode, etxPassword;
	private Button btnClose, btnCode, btnOK;
	/**
	 * Static, so resetGetSMSCode cancels whichever timer was started last, even from another
	 * instance.
	 */
	private static CountDownTimer countDownTimer;
	private TextView btn_login,btn_signUp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				UIManager.getLayout(activity, "bn_fragment_forgetpwd"),
				container, false);
		initView();
		return view;
	}

	private void initView() {
		etxTelNum = view.findViewById(UIManager.getID(activity,
				"bn_etx_user_tel"));
		etxVerifyCode = view.findViewById(UIManager.getID(activity,
				"bn_etx_code"));
		etxPassword = view.findViewById(UIManager.getID(activity,
				"bn_etx_user_pass"));

		btnClose = (Button) view
				.findViewById(UIManager.getID(activity, "bn_btn_close"));
		btnCode = (Button) view
				.findViewById(UIManager.getID(activity, "bn_btn_code"));
		btnOK = (Button) view
				.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		btn_login = view.findViewById(UIManager.getID(activity,
				"bn_btn_user_login"));
		btn_signUp =view.findViewById(UIManager.getID(activity,
				"bn_btn_signup"));
		btnClose.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_signUp.setOnClickListener(this);

		etxPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The reset runs only on Done with valid input; returning true consumes
						// the action in every case.
						if (actionId == EditorInfo.IME_ACTION_DONE 
								&& validateInput()) {
							resetPassword();
						}
						return true;
					}

				});
		
		// The clear button is shown only while the number field has text; clicking it empties the
		// field.
		etxTelNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(etxTelNum.getText().length() > 0){
					btnClose.setVisibility(View.VISIBLE);
				}else{
					btnClose.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == btnClose.getId()){
			etxTelNum.setText("");
		}
		
		if (id == btnCode.getId()) {
			// If the number fails Validator, a toast is shown and no countdown or request starts.
			if (Validator.validatePhoneNum(etxTelNum.getText().toString())) {
				sendSMSCode();
			} else {
				MyCommon.showText(activity, "手机号码有误");
			}
		}

		if (id == btnOK.getId() && validateInput()) {
			resetPassword();
		}
		
		if(id == btn_login.getId()){
			fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
		}
		
		if(id == btn_signUp.getId()){
			// The SDKManager flag chooses between the plain sign-up screen and the phone sign-up
			// screen.
			if (SDKManager.getIsShowSignUp()){
				fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
			} else {
				fragmentChange.onFragmentChange(FragmentID.TEL_SIGN_UP_FRAGMENT, null);
			}
		}

	}

	/**
	 * Checks run in order and the first failure shows its toast and returns false; for example, a
	 * trimmed password of "abc12" has 5 characters and fails the 6–20 length rule before the
	 * character check.
	 */
	private boolean validateInput() {
		String telNumber = etxTelNum.getText().toString().trim();
		String password = etxPassword.getText().toString().trim();

		if (!Validator.validatePhoneNum(telNumber)) {
			MyCommon.showText(activity, "手机号码有误");
			return false;
		}

		if (password.length() < 6 || password.length() > 20) {
			MyCommon.showText(activity, "密码 必须为6-20位");
			return false;
		}

		if (!Validator.validatePassword(password)) {
			MyCommon.showText(activity, "密码包含非法字符~");
			return false;
		}

		return true;
	}

	// 45秒倒计时
	private void countDown() {
		btnCode.setClickable(false);
		// 45000 ms with 1000 ms ticks; the label shows whole seconds left, so 44999 ms displays
		// 44.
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
		};

		countDownTimer.start();
	}
	
	// 重置获取验证码效果
	private void resetGetSMSCode(){
		// Called only from sendSMSCode's failure cases, which run after countDown has created the
		// timer.
		countDownTimer.cancel();
		btnCode.setClickable(true);
		btnCode.setText("重新发送");
	}

	/**
	 * 请求发送重置密码的SMS验证码
	 */
	private void sendSMSCode() {
		String telNumber = etxTelNum.getText().toString();

		Log.i(ForgetPwdFragment.class.getSimpleName()
				+ ", sendSMSCode telNumber: " + telNumber);

		// The countdown starts before the request so the button locks immediately; the failure
		// branches below unlock it.
		countDown();
		UserAction.getInstance().requestSMSCode(telNumber, "reset",
				new ICallback() {

					@Override
					public void onFinished(int retCode, JSONObject data) {

						Log.i(ForgetPwdFragment.class.getSimpleName()
								+ ", sendSMSCode retCode: " + retCode
								+ ", data: " + data);

						switch (retCode) {
						// On success the countdown keeps running until it finishes.
						case Constants.User.SEND_SMS_CODE_SUCCESS:
							MyCommon.showText(activity, "验证码发送成功");
							break;
						
						case Constants.User.SEND_SMS_CODE_FAIL:
							resetGetSMSCode();
							MyCommon.showText(activity, 
									data.optString("msg", "木有拿到验证码~"));
							break;
							
						case Constants.INTERNAL_ERROR:
							resetGetSMSCode();
							MyCommon.showText(activity, 
									data.optString("msg", "出错啦~"));
							break;
							
						case Constants.User.NET_WORK_REQUEST_FAIL:
							resetGetSMSCode();
							MyCommon.showText(activity, 
									data.optString("msg", "网络出错啦~"));
							break;

						default:
							break;
						}
					}
				});
	}

	private void resetPassword() {
		final String telNumber = etxTelNum.getText().toString().trim();
		String verifyCode = etxVerifyCode.getText().toString().trim();
		String pwd = etxPassword.getText().toString().trim();
		// The value from generatePassword, not the typed text, is sent to resetPassword and later
		// reused for the automatic login.
		final String password = UserAction.getInstance().generatePassword(pwd);

		Log.i(ForgetPwdFragment.class.getSimpleName()
				+ ", resetPassword telNumber: " + telNumber);

		UserAction.getInstance().resetPassword(telNumber, verifyCode, password,
				new ICallback() {

					@Override
					public void onFinished(int retCode, JSONObject data) {

						Log.i(ForgetPwdFragment.class.getSimpleName()
								+ ", resetPassword retCode: " + retCode
								+ ", data: " + data);

						switch (retCode) {
						case Constants.User.RESET_PASSWORD_FAIL:
							MyCommon.showText(activity,
									data.optString("msg", "重置密码粗错啦~"));
							break;

						case Constants.User.RESET_PASSWORD_SUCCESS:
							MyCommon.showText(activity, "重置密码成功");
							// Logs in with the same number and generated password that the reset
							// just accepted.
							autoLogin(telNumber, password);
							break;
						case Constants.INTERNAL_ERROR:
							MyCommon.showText(activity,
									data.optString("msg", "出错啦~"));
							break;
						case Constants.User.NET_WORK_REQUEST_FAIL:
							MyCommon.showText(activity,
									data.optString("msg", "网络出错啦~"));
							break;

						default:
							break;
						}
					}
				});
	}

	private void autoLogin(final String telNumber, final String password) {
		Log.i("after resetPassword, autoLogin. " + "telNumber: " + telNumber);

		UserAction.getInstance().login(telNumber, password, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i("after resetPassword, autoLogin. " + "retCode: "
						+ retCode + ", data: " + data);

				// Shared by the success and REAL_NAME branches; the fail branch builds its own
				// object.
				UserInfo userInfo = new UserInfo();

				switch (retCode) {

				case Constants.User.LOGIN_SUCCESS:
					MyCommon.showText(activity, "自动登录成功");
					userInfo.setUserName(telNumber);
					userInfo.setPassword(password);
					userInfo.setStatus(Constants.User.STATUS_LOGINED);
					// The third argument is the password field's trimmed text, read again when the
					// callback runs.
					UserManager.getInstance().storeUserInfo(activity, userInfo,etxPassword.getText().toString().trim());

					// The activity is finished before the login callback is notified and the
					// success window is shown.
					activity.finish();

					ActivityContainer.getLoginCallback().onFinished(
							Constants.User.LOGIN_SUCCESS, data);
					ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
					break;
				case Constants.User.LOGIN_FAIL:
					MyCommon.showText(activity,
							data.optString("msg", "自动登录粗错啦~"));
					
					// On failure only the number is stored, with STATUS_UNKNOWN and a null third
					// argument.
					UserInfo user = new UserInfo();
					user.setUserName(telNumber);
					user.setStatus(Constants.User.STATUS_UNKNOWN);
					
					UserManager.getInstance().storeUserInfo(activity, user, null);

					ActivityContainer.getLoginCallback().onFinished(
							Constants.User.LOGIN_FAIL, data);
					break;
				//是零点到八点不让登录时需執行
				case Constants.User.REAL_NAME:

					// This branch stores the user as logged in and finishes the activity, then
					// opens the REAL_NAME action with type login; the login callback is not
					// invoked here.
					Log.d("ForgetPawLogin Time 00:00 - 08:00 , Need RealName");

					userInfo.setUserName(telNumber);
					userInfo.setPassword(password);
					userInfo.setStatus(Constants.User.STATUS_LOGINED);
					UserManager.getInstance().storeUserInfo(activity, userInfo,etxPassword.getText().toString().trim());
					activity.finish();

					MyCommon.showText(activity,
							data.optString("msg","登录失败"));

					Bundle mybundle = new Bundle();
					mybundle.putString("type","login");
					ActivityContainer.invokeAction(activity, ActionType.REAL_NAME,mybundle, null);
					break;
				default:
					break;
				}
			}
		});
	}
	
}
