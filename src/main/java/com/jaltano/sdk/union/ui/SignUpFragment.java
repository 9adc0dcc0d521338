/*
 * Registration screen for an account and password. It fills in a server-suggested name and
 * password on demand, validates input, registers through UserAction.signUp, and then logs in with
 * the same credentials. A successful registration is recorded in the "SignUpInfo" preferences, so
 * initData requests suggested credentials automatically only when no users are stored and no
 * earlier registration succeeded. After sign-up, savePhone captures the window to a PNG. autoLogin
 * then stores the user, closes the activity and reports to the shared login callback, going
 * through the screenshot action first when the capture succeeded. Several view fields are static,
 * so they refer to the views of the most recently created instance.
 */
package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private static Activity mActivity;

    private static EditText etxUserName;
    private static EditText etxPassword;
    private static CheckBox cbxProtocol;
    private static TextView txvProtocol;
    private static Button btn_refresh;
    private static Button btn_close;
    private static Button btnOk;
    private TextView btn_login;
    private TextView btn_tel_signUp;
    private View view;
    private ProgressDialog dialog;

    /**
     * userName and password follow every edit through afterTextChanged and are set again, trimmed,
     * in signUp. mUserName keeps the last suggested name so isPointS can tell whether it was
     * edited.
     */
    private String userName;
    private String password;
    private String md5Password;
    private String mUserName;
    /**
     * Set from savePhone's result in signUp and read by screenShots to decide whether the
     * screenshot action runs before LOGIN_SUCCESS is reported.
     */
    private boolean isScreenShots = false;

    /**
     * Guards getQuickSignUpInfo against overlapping requests; it is reset in the request callback.
     */
    private boolean isGetSignUpInfo = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        mActivity = activity;
        view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_sign_up"), parent, false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        etxUserName = view.findViewById(UIManager.getID(activity, "bn_etx_user_name"));
        etxPassword = view.findViewById(UIManager.getID(activity, "bn_etx_user_pass"));

        btn_refresh = view.findViewById(UIManager.getID(activity, "bn_btn_refresh"));
        btn_close = view.findViewById(UIManager.getID(activity, "bn_btn_close"));
        btnOk = view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
        cbxProtocol = view.findViewById(UIManager.getID(activity, "bn_checkbox_protocol"));
        txvProtocol = view.findViewById(UIManager.getID(activity, "bn_tv_protocol"));
        btn_login = view.findViewById(UIManager.getID(activity, "bn_btn_user_login"));
        btn_tel_signUp = view.findViewById(UIManager.getID(activity, "bn_btn_tel_signup"));

        btn_refresh.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        txvProtocol.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_tel_signUp.setOnClickListener(this);
        etxUserName.addTextChangedListener(this);
        etxPassword.addTextChangedListener(this);
    }

    private void initData() {
        // Fetches suggestions automatically only when PersonService finds no stored user and the
        // SignUpInfo flag is still 0. performClick goes through onClick to getQuickSignUpInfo.
        if (new PersonService(activity).checkUserInfo("user", null, null).size() <= 0) {
            int signUpState = SignUpFragment.readSignUpInfo(mActivity);
            if (signUpState == 0) {
                btn_refresh.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {//点击事件
        int id = v.getId();
        if (id == btn_refresh.getId()) {
            getQuickSignUpInfo();
        }

        if (id == btnOk.getId()) {
            // The checkbox is checked first. validateInput already runs both Validator checks with
            // messages, so the repeated checks on this line add no new message.
            if (!cbxProtocol.isChecked()) {
                MyCommon.showText(activity, "请先勾选用户协议");
            } else {
                if (validateInput() && Validator.validateUserName(etxUserName.getText().toString(), isPointS()) && Validator.validatePassword(etxPassword.getText().toString())) {
                    signUp();
                }
            }
        }

        if (id == btn_close.getId()) {
            // Clears only the password field; afterTextChanged then hides this button again.
            etxPassword.setText("");
        }

        if (id == txvProtocol.getId()) {
            ActivityContainer.invokeAction(activity, ActionType.PROTOCOL, null, null);
        }
        if (id == btn_login.getId()) {
            // fragmentChange comes from BaseFragment and swaps this fragment for the login or
            // phone sign-up one.
            fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
        }
        if(id == btn_tel_signUp.getId()){//跳转至手机注册
            fragmentChange.onFragmentChange(FragmentID.TEL_SIGN_UP_FRAGMENT, null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves both fields, so each edit re-reads both. This keeps userName current
        // for isPointS, and the clear button is shown only while the password field has text.
        userName = etxUserName.getText().toString();
        password = etxPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            btn_close.setVisibility(View.INVISIBLE);
        } else {
            btn_close.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 若isGetSignUpInfo为true，说明正在请求用户名和密码，点击不再响应；
     * 点击时将其设置为true，点击有效，开始请求接口，
     * 同时开始旋转，调用接口后将其设置为false，停止旋转，然后等待用户点击响应
     */
    private void getQuickSignUpInfo() {
        if (isGetSignUpInfo) {
            return;
        }
        isGetSignUpInfo = true;

        //旋转刷新按钮
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        // One full turn every 1500 ms, repeated indefinitely until the request callback cancels
        // it.
        rotate.setDuration(1500);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        rotate.setStartOffset(10);
        btn_refresh.setAnimation(rotate);

        UserAction.getInstance().getQuickSignUpInfo(new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject json) {
                Log.i( "retCode=" + retCode + ", json=" + json);
                if (retCode == Constants.User.SIGN_UP_SUCCESS) {
                    Log.i( "get sign up user name, password success");
                    // Saving the suggestion in mUserName lets isPointS detect later edits. The
                    // setText calls fire afterTextChanged, which copies both values into userName
                    // and password.
                    String userName = json.optString("user_name");
                    String password = json.optString("password");
                    mUserName = userName;

                    etxUserName.setText(userName);
                    etxPassword.setText(password);

                } else {
                    Log.i( "get sign up user name, password fail");
                    // json may be null on failure, so the fallback message is used then.
                    String msg = json != null ? json.optString("msg", "~注册异常~") : "~注册异常~";
                    MyCommon.showText(activity, msg);
                }
                // The flag is reset and the spin cancelled on both outcomes, so refresh works
                // again.
                isGetSignUpInfo = false;
                rotate.cancel();
            }
        });
    }

    /**
     * Stops at the first failure with its own message: empty name, empty password (whitespace-only
     * counts as empty), name length 6–14, password length 6–20, then the Validator rules. Lengths
     * use the untrimmed text, so " abcde" (six characters with a leading space) passes the length
     * check.
     */
    private boolean validateInput() {
        Log.i( "validateInput");
        String userName = etxUserName.getText().toString();
        String password = etxPassword.getText().toString();

        if (userName == null || userName.trim().isEmpty()) {
            MyCommon.showText(activity, "用户名是空滴~");
            return false;
        }

        if (password == null || password.trim().isEmpty()) {
            MyCommon.showText(activity, "密码还木有填~");
            return false;
        }

        if (userName.length() < 6 || userName.length() > 14) {
            MyCommon.showText(activity, "账号长度 必须 6~14位");
            return false;
        }

        if (password.length() < 6 || password.length() > 20) {
            MyCommon.showText(activity, "密码长度 必须6~20位");
            return false;
        }

        if (!Validator.validateUserName(userName, isPointS())) {
            MyCommon.showText(activity, "用户名包含特殊字符~");
            return false;
        }

        if (!Validator.validatePassword(password)) {
            MyCommon.showText(activity, "密码包含非法字符~");
            return false;
        }

        return true;
    }

    private void signUp() {
        // The dialog cannot be cancelled by the user, and the button stays disabled until
        // closeDialog runs on failure or after autoLogin. This blocks a second submission while
        // one is pending.
        dialog = ProgressDialog.show(activity, null, "正在注册中，请稍候……",
                true, false);
        btnOk.setClickable(false);
        userName = etxUserName.getText().toString().trim();
        password = etxPassword.getText().toString().trim();
        // The trimmed password goes through generatePassword, and the same converted value is used
        // for both signUp and autoLogin.
        md5Password = UserAction.getInstance().generatePassword(password);
        UserAction.getInstance().signUp(userName, md5Password, isPointS(), new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject json) {
                Log.i( "sign up onFinished, retCode: " + retCode + ", json: " + json);
                if (retCode == Constants.User.SIGN_UP_SUCCESS) { // 注册成功
                    // Flag 1 stops initData from fetching suggestions automatically on later
                    // openings.
                    saveSignUpInfo(1, mActivity);
                    if (SDKManager.getIsTouTiaoSdk()) {
                        AppLogSDK.getInstance().signUp("normal", true);
                    }
                    // The screenshot is taken here because it draws the activity's decor view,
                    // which autoLogin later closes. SignUpPromptFragment receives the plain
                    // password.
                    isScreenShots = savePhone();
                    SignUpPromptFragment.signUpInfo(userName, password);
                    autoLogin(userName, md5Password);
                } else {
                    if (SDKManager.getIsTouTiaoSdk()) {
                        AppLogSDK.getInstance().signUp("normal", false);
                    }
                    // Uses the server's msg when it is present and non-empty, otherwise a generic
                    // failure text. The dialog is closed only on this branch, because success
                    // continues into autoLogin.
                    String msg = null;
                    if (json != null && json.has("msg")) {
                        msg = json.optString("msg");
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        MyCommon.showText(activity, msg);
                    } else {
                        MyCommon.showText(activity, "注册失败");
                    }
                    closeDialog();
                }
            }
        });
    }

    private void autoLogin(final String userName, final String md5Password) {
        UserAction.getInstance().login(userName, md5Password, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject json) {
                Log.i("autoLogin, retCode=" + retCode + ", json=" + json);
                // The user is stored as logged in, and the activity finished, whatever the login
                // result. storeUserInfo also receives the plain password read back from the field.
                UserInfo userInfo = new UserInfo();
                userInfo.setUserName(userName);
                userInfo.setPassword(md5Password);
                userInfo.setStatus(Constants.User.STATUS_LOGINED);
                UserManager.getInstance().storeUserInfo(activity, userInfo, etxPassword.getText().toString().trim());
                activity.finish();

                if (retCode == Constants.User.LOGIN_SUCCESS) {//登录成功

                    // LOGIN_SUCCESS is reported only after screenShots calls back, and it carries
                    // the login json, not the screenshot callback's data.
                    screenShots(new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, json);
                        }
                    });

                }else if (retCode == Constants.User.REAL_NAME){//非实名制用户，不能进行登录

                    Log.d( "SignUpLogin Time 00:00 - 08:00 , Need RealName");
                    MyCommon.showText(activity, json.optString("msg", "登录失败"));
                    //处理相应跳转登录--实名制提示
                    Bundle b = new Bundle();
                    b.putString("type", "login");
                    ActivityContainer.invokeAction(mActivity, ActionType.REAL_NAME, b, null);
                } else {//登录失败
                    MyCommon.showText(activity, "注册完成，但自动登录失败");
                    ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg("注册成功,但登录失败"));
                }

                // Runs after every outcome, closing the dialog and re-enabling OK.
                closeDialog();
            }
        });
    }
    /**
     * Parses result and forwards it as LOGIN_SUCCESS. Malformed JSON only prints a stack trace,
     * and no callback is made.
     */
    public static void callbackLoginSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void closeDialog() {
        // The button is re-enabled only when the dialog is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            btnOk.setClickable(true);
        }
    }

    /**
     * 开关截屏
     *
     * @param iCallback
     */
    private void screenShots(ICallback iCallback) {
        // When no screenshot was saved, the callback fires at once with code 0 and null data.
        if (isScreenShots) {
            ActivityContainer.invokeAction(activity, ActionType.SCREEN_SHOTS, null, iCallback);
        } else {
            iCallback.onFinished(0, null);
        }
    }

    /**
     * 注册成功截屏
     */
    private boolean savePhone() {
        File fileSave;
        // The PNG goes to DCIM/Camera on external storage and is named after userName, so user
        // "abc123" gives abc123.png. An existing file with that name is overwritten.
        String dir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        String fileName = userName + ".png";

        View dView = activity.getWindow().getDecorView();
        // The bitmap has the decor view's current size and captures the whole window, including
        // the typed password.
        Bitmap bitmap = Bitmap.createBitmap(dView.getWidth(), dView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        dView.draw(canvas);
        fileSave = new File(dir, fileName);
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(fileSave);
            // PNG is lossless, so the quality value 90 is ignored. On success the media scanner
            // broadcast makes the image visible to galleries and true is returned; a compress
            // failure or an IO exception returns false.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush();
                out.close();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(fileSave);
                intent.setData(uri);
                activity.sendBroadcast(intent);
                return true;
            }
            out.close();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when a suggestion exists, ends in ".s", and the current userName still equals it.
     * A suggested "ab1234.s" left unedited gives true; edited to "ab1234" it gives false. The
     * result is passed to Validator and signUp.
     */
    private boolean isPointS() {//判断快速注册得到的用户名是否以.s结尾且未被修改
        if (!TextUtils.isEmpty(mUserName) && mUserName.length() > 0) {
            String end = mUserName.substring(mUserName.length() - 2, mUserName.length());
            if (end.equals(".s")) {
                if (userName.equals(mUserName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Written as an int under "isGetSignUpInfo" in the private (mode 0) "SignUpInfo" file; commit
     * writes synchronously.
     */
    public static void saveSignUpInfo(int b, Activity mActivity) {//写入本地数据
        SharedPreferences sp = mActivity.getSharedPreferences("SignUpInfo", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("isGetSignUpInfo", b);
        editor.commit();
    }

    /**
     * Returns 0 when the value has never been written.
     */
    public static int readSignUpInfo(Activity mActivity) {//读取本地数据
        SharedPreferences sp = mActivity.getSharedPreferences("SignUpInfo", 0);
        return sp.getInt("isGetSignUpInfo", 0);
    }
}
