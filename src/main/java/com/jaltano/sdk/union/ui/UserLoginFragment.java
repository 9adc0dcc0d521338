/*
 * Runs an account-and-password login screen: it fills the fields from the stored user record and
 * may jump straight to the auto-login or sign-up screen; otherwise it waits for the confirm button
 * or the keyboard's done key. Input goes through validateInput, then login hashes the typed
 * password (or reuses the stored hash while the field holds the placeholder) and sends it through
 * UserAction. onAutoLogin prefers a stored token through tokenLogin and falls back to login.
 * Results reach onLoginSuccess, which finishes the activity, shows a short success popup and
 * reports to the callback, or onLoginFail, which rewrites the stored record and shows the server
 * message. The views, account list, adapter, dropdown popup and service are static, so the static
 * helpers act on whichever instance last ran onCreateView.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.adapter.UserInfoItemAdapter;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.floatwidget.FloatButtonView;
import com.jaltano.sdk.union.ui.floatwidget.LoginSuccessWindow;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shown in the password field in place of a real password when a stored hash exists; login
     * compares the field with it to decide whether to reuse passwordStored and normalPassStored or
     * hash what was typed.
     */
    private static final String PASSWORD_PLACE_HOLDER = "@@@@@@";
    /**
     * Static so that updateListView, updateEditText and closePopupWindow can reach it without an
     * instance; each onCreateView overwrites these with the newest screen's objects.
     */
    private static EditText etxUserName;
    private static EditText etxPassword;
    private Button btn_ok;
    private static List<Map<String, Object>> user_list;
    /**
     * While true, initData does not jump to the auto-login screen; onLoginSuccess clears it, and
     * being static it carries over to later instances.
     */
    private static boolean isLoginFail;
    private ProgressDialog dialog;
    private static Button btn_Unfold;
    private Button btn_close;
    private RelativeLayout layout_Unfold;
    private static RelativeLayout userNameLayout;
    private ListView listView;
    private static UserInfoItemAdapter adapter;
    private static PopupWindow popupWindow;
    private static PersonService personService;
    private static Activity mActivity;
    /**
     * Cleared when the dropdown opens and set again 300 ms after closePopupWindow, so a tap that
     * arrives while the list is closing is ignored.
     */
    private static boolean isPopupWindow = true;// 防止多次触发弹窗引起异常
    private View view;
    /**
     * Set only by the password watcher while that field has focus; once true, validateInput runs
     * the format checks and login hashes the field's text. Nothing in the fragment resets it.
     */
    private boolean isEditTextModified = false;
    /**
     * Login state read from the stored bundle (STATUS_LOGOUT when the key is missing); it decides
     * between placeholder and empty password, selects the phone-login branches, and sets what
     * onLoginFail stores.
     */
    private int status = Constants.User.STATUS_UNKNOWN;
    /**
     * setAutoLoginInfo always overwrites this during initData: it stays true only for a stored
     * logged-in or phone-login state.
     */
    private boolean isAutoLogin = true;
    /**
     * Public and static, so the redirect to sign-up in initData happens on only the first instance
     * that finds no cached accounts, until other code resets it.
     */
    public static boolean isShowSignUp = false;
    private boolean isUserNameFocus = false;
    private boolean isPasswordFocus = false;
    private boolean isPass = false;
    private boolean isSave = false;
    /**
     * Set when initData hands off to the auto-login screen; onAutoLogin tries a login only while
     * it is true, and success or an auto-login failure clears it.
     */
    private boolean isShowSA = false;
    /**
     * Filled from the stored bundle or a picked dropdown row: passwordStored is the saved hash
     * that is reused while the field shows the placeholder, and normalPassStored is written back
     * to storage when the password was not retyped.
     */
    private String userNameStored;
    private String passwordStored;
    private String normalPassStored;
    /**
     * The value actually sent, either a fresh hash of the field or passwordStored; it is kept as a
     * field so the asynchronous callbacks and onLoginFail store the same value.
     */
    private String md5Password;
    private String userName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static copy serves closePopupWindow and the callbacks that refer to mActivity.
        mActivity = activity;
        view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_user_login"), container, false);
        // initView must run first, because initData writes into the fields and changes the
        // dropdown button found there.
        initView();
        initData();
        return view;
    }

    private void initView() {
        etxUserName = view.findViewById(UIManager.getID(activity, "bn_etx_user_name"));
        etxPassword = view.findViewById(UIManager.getID(activity, "bn_etx_user_pass"));
        btn_close = view.findViewById(UIManager.getID(activity,"bn_btn_close"));
        btn_Unfold = view.findViewById(UIManager.getID(activity,"bn_btn_drop_down"));
        // 新界面的下拉列表可以打开，即使上个界面关闭时列表未收起
        isPopupWindow = true;
        // Drops any popup left by an earlier instance so unfoldUserInfo builds a new one sized to
        // this layout.
        popupWindow = null;
        layout_Unfold = view.findViewById(UIManager.getID(activity,"bn_layout_drop_down"));
        btn_ok = view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
        userNameLayout = view.findViewById(UIManager.getID(activity, "bn_login_layout_username"));
        // unfoldUserInfo replaces this list with a new one every time the dropdown opens.
        listView = new ListView(activity);

        btn_close.setOnClickListener(this);
        btn_Unfold.setOnClickListener(this);
        layout_Unfold.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done key acts like the confirm button; returning false lets the
                // default done handling, such as hiding the keyboard, still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i("actionDone click");
                    if (validateInput()) {
                        login();
                    }
                }
                return false;
            }
        });
        etxPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the field has focus count as changes, so text set in code
                // while the field is unfocused, such as the placeholder, does not mark it
                // modified.
                if (isPasswordFocus) {
                    isEditTextModified = true;
                }
                // The clear button is visible only while the password field holds text; clicking
                // it empties the field, which hides the button again through this watcher.
                if (etxPassword.getText().length() > 0){
                    btn_close.setVisibility(View.VISIBLE);
                }else {
                    btn_close.setVisibility(View.INVISIBLE);
                }
            }
        });
        etxPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isPasswordFocus = hasFocus;
                Log.i("isPasswordFocus: " + isPasswordFocus);
            }
        });

    }

    private void initData() {
        personService = new PersonService(activity);
        // Every cached account row is loaded here; an empty result disables the dropdown button
        // and may lead to sign-up.
        user_list = personService.checkUserInfo("user", null, null);
        //如果有缓存，则显示弹窗下拉按钮
        if (user_list.size() > 0) {
            btn_Unfold.setVisibility(View.VISIBLE);
            btn_Unfold.setFocusable(true);
        } else {
            btn_Unfold.setBackgroundColor(Color.TRANSPARENT);
            btn_Unfold.setClickable(false);
            if (!isShowSignUp) {
                // The sign-up redirect happens only when readSignUpInfo reports 0; the SDKManager
                // flag picks between the general sign-up screen and the phone sign-up screen.
                if (SignUpFragment.readSignUpInfo(mActivity)==0) {
                    isShowSignUp = true;
                    if(SDKManager.getIsShowSignUp())
                    {
                        fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
                    }
                    else {
                        fragmentChange.onFragmentChange(FragmentID.TEL_SIGN_UP_FRAGMENT, null);
                    }
                }
            }
        }
        // Fills the fields and sets status and isAutoLogin, which the checks below rely on.
        setAutoLoginInfo(UserManager.getInstance().getStoredUserInfo(activity));

        if (FloatButtonView.isSA) { return;  }
        // The isMove flag is consumed here, so it skips only one initData and not later ones.
        if (UserManager.isMove) { UserManager.isMove = false; return; }
        // 在有保存用户的情况下 直接显示切换账号界面
        if ( isAutoLogin && !isShowSA && !isLoginFail && !isSwitchingAccounts) {
            isShowSA = true;
            // The auto-login screen shows the name that setAutoLoginInfo just put into the field.
            AutoLoginFragment.setUserName(etxUserName.getText().toString());
            fragmentChange.onFragmentChange(FragmentID.AUTOLOGIN_FRAGMENT, null);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == btn_ok.getId()) {//登陆
            if (validateInput()) {
                login();
            }
        }
        if (id == btn_close.getId()) { //填充删除
            etxPassword.setText("");
        }
        // Both the arrow button and its surrounding layout open the list; isPopupWindow blocks
        // reopening until closePopupWindow re-arms it, and the arrow image is turned 180 degrees
        // to mark the open state.
        if( id == layout_Unfold.getId() || id == btn_Unfold.getId() )
        {
            if (isPopupWindow) {
                isPopupWindow = false;
                unfoldUserInfo();
                btn_Unfold.setBackground(ScreenUtils.getRotationImage(activity, UIManager.getDrawable(activity, "bn_icon_drop_down"), null,180));
            }
        }
    }

    /**
     * 自动登录被调用
     * */
    public void onAutoLogin(){
        //1.验证账号密码格式
        if ( validateInput() ){
            //2. 判断是否为登录失败的重新登陆状态 ：区分 Token/Password
            if (!isSwitchingAccounts && isShowSA) {
                Log.d("自动登录 界面 开始调用登录");
                // The token path needs both stored values and a stored name equal to the field's
                // name; otherwise one of the branches below runs. When accounts are being
                // switched, or the auto-login screen was not opened by initData, nothing is
                // attempted.
                String storedName = UserManager.getInstance().getLoginToken(mActivity, "name");
                String storedToken = UserManager.getInstance().getLoginToken(mActivity, "token");
                userName = etxUserName.getText().toString();
                //3. 存储的Name、Token为空，或 输入Name 和存储Name 不匹配
                if ((TextUtils.isEmpty(storedName)) || (TextUtils.isEmpty(storedToken))||(!storedName.equals(userName))) {
                    // For a phone-login account no password login is tried: the switch-account
                    // state is entered, the phone login view gets the name, and a message is
                    // shown.
                    if (status == Constants.User.STATUS_TEL_LOGIN) {
                        AutoLoginFragment.switchingAccounts();
                        ActivityContainer.getLoginFragment().setTelView(userName);
                        MyCommon.showText(mActivity, "手机号 登录凭证已过期 请重新登陆");
                        return;
                    }
                    Log.d("账号:"+storedName+"\nToken:"+storedToken);
                    Log.d("Token 已过期 或 登录的账号 不是同一个");
                    // Falls back to password login, which reuses the stored hash while the
                    // password field is unmodified.
                    login();
                }else{
                    //4. 存储的Name、Token不为空，使用Token登录
                    Log.d("使用Token登录");
                    tokenLogin(storedToken);
                }
            }
        }else {
            //5. 登录检查，必填项为空时，不允许登录
            AutoLoginFragment.switchingAccounts();
        }
    }

    private void setAutoLoginInfo(Bundle bundle) {
        // A null bundle means no stored user, so auto-login is off and both fields stay as
        // inflated.
        if (bundle != null) {
            userNameStored = bundle.getString("user_name");
            passwordStored = bundle.getString("password");
            normalPassStored =bundle.getString("normalPass");
            // A missing status key counts as STATUS_LOGOUT, which takes the default branch and
            // clears the password field.
            status = bundle.getInt("status", Constants.User.STATUS_LOGOUT);

            // The stored name is shown for every status, including the ones that turn auto-login
            // off.
            etxUserName.append(userNameStored);

            switch (status) {
                case Constants.User.STATUS_LOGINED:
                    isAutoLogin = true;
                    // Only an account logged in with a password gets the placeholder; login later
                    // swaps it for passwordStored.
                    etxPassword.append(PASSWORD_PLACE_HOLDER);
                    break;
                case Constants.User.STATUS_TEL_LOGIN:
                    // Phone-login accounts keep auto-login but nothing is added to the password
                    // field.
                    isAutoLogin = true;
                    break;
                default:
                    Log.i("setAutoLoginInfo, status is not login ");
                    //避免上次登录的时候密码填入，但是没能登录成功，保存的status是SHOW_INPUT，此时如果不做处理，密码仍然显示
                    etxPassword.getText().clear();
                    isAutoLogin = false;
                    break;
            }
        } else {
            isAutoLogin = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private boolean validateInput() {
        Log.i("validateInput");
        Log.i("isAutoLogin: " + isAutoLogin);
        Log.i("isEditTextModified: " + isEditTextModified);
        Log.i("isAutoLogin && !isEditTextModified: " + (isAutoLogin && !isEditTextModified));

        // An auto-login form whose password was never edited passes with no check at all, even
        // with an empty password field, as a phone-login account has.
        if (isAutoLogin && !isEditTextModified) {
            Log.i("isAutoLogin && !isEditTextModified: " + (isAutoLogin && !isEditTextModified));
            isAutoLogin = true;
            return true;
        }

        String username = etxUserName.getText().toString();
        String password = etxPassword.getText().toString();
        // A blank or whitespace-only name or password is rejected with a toast before any format
        // rule is applied.
        if (username == null || username.trim().isEmpty()) {
            Toast.makeText(activity, "用户名是空滴~", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password == null || password.trim().isEmpty()) {
            Toast.makeText(activity, "密码还木有填~", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isEditTextModified) {
            // isPointS tells Validator whether the name ends in ".s"; the format rules run only
            // after the password was edited.
            if (!Validator.validateUserName(username,isPointS(username))) {
                Toast.makeText(activity, "用户名有误~", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!Validator.validatePassword(password)) {
                Toast.makeText(activity, "密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            // Reached when auto-login is off and the password was never edited, for example an
            // account picked from the dropdown that shows the placeholder; only the emptiness
            // checks applied.
            return true;
        }
    }

    @SuppressLint("NewApi")
    private void login(){
        // The name is trimmed, so the request and the stored record use the trimmed form even if
        // the field has spaces.
        userName = etxUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            MyCommon.showText(activity, "账号不能为空~");
            return;
        }
        AutoLoginFragment.setUserName(userName);//自动登陆失败处理页需要显示
        // Example: an account picked from the dropdown has passwordStored set and shows the
        // placeholder, so no hash is made, md5Password stays null from the pick, and the next step
        // substitutes passwordStored; a newly typed password sets isEditTextModified and is
        // hashed.
        if (TextUtils.isEmpty(passwordStored) || passwordStored.trim().isEmpty() || isEditTextModified ) {
            // 对于修改过的输入框、没有保存密码时都进行MD5加密
            md5Password = UserAction.getInstance().generatePassword(etxPassword.getText().toString().trim());
            // 输入框仍为占位符时不使用加密结果
            if (etxPassword.getText().toString().trim().equals(PASSWORD_PLACE_HOLDER)) {
                // Covers a field that was edited earlier and then refilled with the placeholder by
                // a dropdown pick: the placeholder's hash is dropped, so the next step uses
                // passwordStored.
                md5Password = null;
            }
        }
        // 存储密码 更新
        if (!TextUtils.isEmpty(passwordStored) && TextUtils.isEmpty(md5Password)) {
            md5Password = passwordStored;// 将已保存的密码直接赋值
        }
        // Further taps are blocked until the callback re-enables the button or five seconds pass,
        // whichever comes first.
        disableLoginButton();

        // No progress dialog appears during an auto-login started from initData, while the
        // auto-login screen is in front; every other login shows a dialog that cannot be
        // cancelled.
        if (!isAutoLogin || !isShowSA) {
            dialog = ProgressDialog.show(activity, null, "正在登录中，请稍候……", true, false);
        }

        UserAction.getInstance().login(userName, md5Password, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject result) {
                // The button is re-enabled and the dialog dismissed before branching, so every
                // result code releases the form.
                btn_ok.setClickable(true);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (code == Constants.User.LOGIN_SUCCESS) { //登录成功
                    Log.d("login success");
                    // Both password fields get the hash that was sent, and the status is
                    // STATUS_LOGINED, the state that setAutoLoginInfo turns into auto-login with
                    // the placeholder.
                    UserInfo info = new UserInfo();
                    info.setUserName(userName);
                    info.setPass(md5Password);
                    info.setStatus(Constants.User.STATUS_LOGINED);
                    // 无论如何存储login时的密码
                    info.setPassword(md5Password);
                    if (!TextUtils.equals(etxPassword.getText().toString().trim(), PASSWORD_PLACE_HOLDER)) {
                        // 用户密码变更过，不存储明文密码
                        storeUserInfo(info, null);
                    } else {
                        // 用户密码未变更，复写原来的密码
                        storeUserInfo(info, normalPassStored);
                    }
                    onLoginSuccess(code, result);
                } else if(code == Constants.User.REAL_NAME){
                    Log.d("Login Time 00:00 - 08:00 , Need RealName");
                    UserInfo info = new UserInfo();
                    info.setUserName(userName);
                    info.setPass(md5Password);
                    info.setStatus(Constants.User.STATUS_LOGINED);
                    // 无论如何存储login时的密码
                    info.setPassword(md5Password);
                    if (!TextUtils.equals(etxPassword.getText().toString().trim(), PASSWORD_PLACE_HOLDER)) {
                        // 用户密码变更过，不存储明文密码
                        storeUserInfo(info, null);
                    } else {
                        // 用户密码未变更，复写原来的密码
                        storeUserInfo(info, normalPassStored);
                    }
                    activity.finish();
                    MyCommon.showText(activity, result.optString("msg","登录失败"));
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "login");
                    ActivityContainer.invokeAction(mActivity, ActionType.REAL_NAME, bundle, null);
                } else { //登录失败
                    Log.d("login fail");
                    // Every other code, including a network error, goes to onLoginFail with the
                    // server result.
                    onLoginFail(code, result);
                }

            }
        });
    }

    private void tokenLogin(String token){
        UserAction.getInstance().tokenLogin(userName, token, new ICallback() {//跟账号密码登陆使用同样的ICallback
            @Override
            public void onFinished(int code, JSONObject result) {
                if (code == Constants.User.LOGIN_SUCCESS) {
                    // Instead of storing a new record, this updates UserManager's shared UserInfo
                    // in place: both password fields get the stored hash and the status stays as
                    // read from storage.
                    UserInfo initInfo = UserManager.getInstance().getUserInfo();
                    initInfo.setUserName(userName);
                    initInfo.setPass(passwordStored);
                    initInfo.setStatus(status);
                    initInfo.setPassword(passwordStored);
                    onLoginSuccess(code, result);
                }else if(code ==Constants.User.REAL_NAME){
                    Log.d("TokenLogin Time 00:00 - 08:00 , Need RealName");
                    UserInfo initInfo = UserManager.getInstance().getUserInfo();
                    initInfo.setUserName(userName);
                    initInfo.setPass(passwordStored);
                    initInfo.setStatus(status);
                    initInfo.setPassword(passwordStored);
                    activity.finish();
                    MyCommon.showText(activity, result.optString("msg","登录失败"));
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "login");
                    ActivityContainer.invokeAction(mActivity, ActionType.REAL_NAME, bundle, null);
                }
                else {
                    // On failure a phone-login account goes to the switch-account state with no
                    // password attempt; other accounts retry through login, which can then reach
                    // onLoginFail.
                    if (status == Constants.User.STATUS_TEL_LOGIN) {
                        AutoLoginFragment.switchingAccounts();
                        return;
                    }
                    //本地自动登录失败 调用普通登录
                    login();
                }
            }
        });
    }

    private void bindPhone() {
        // A cached value of 1 skips the server check and shows the bulletin at once; otherwise the
        // server answer decides, and saveBindPhone caches it.
        int isPhoneBound = BindPhoneFragment.readBindPhone(activity);
        if (isPhoneBound == 1) {
            BulletinFragment.showBulletin(activity);
        } else {
            UserAction.getInstance().checkBoundPhone(userName, new ICallback() {

                @Override
                public void onFinished(int code, JSONObject result) {
                    if (code == Constants.User.NO_BIND_TEL) {
                        ActivityContainer.invokeAction(activity, ActionType.BIND_PHONE, null, null);
                        Log.i("需要绑定手机");
                        BindPhoneFragment.saveBindPhone(0, activity);
                    } else if (code == Constants.User.BINDED_TEL) {
                        Log.i("已绑定了手机");
                        BindPhoneFragment.saveBindPhone(1, activity);
                        BulletinFragment.showBulletin(activity);
                    } else if (code == 0) {
                        try {
                            MyCommon.showText(activity, result.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BulletinFragment.showBulletin(activity);
                    }
                }
            });
        }
    }

    //设置背景透明
    private void show() {
        //裹主布局
        LinearLayout.LayoutParams mLayout = new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT);
        //主文本设置
        TextView mTextView = new TextView(mActivity);
        mTextView.setBackgroundColor(Color.parseColor("#C7C7C7"));
        mTextView.setTextColor(Color.parseColor("#FFFFFF"));
        mTextView.setText("下拉 查看账号信息");
        mTextView.setLayoutParams(mLayout);
        //布局
        final PopupWindow popup = new PopupWindow(mTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popup.setBackgroundDrawable(colorDrawable);
        popup.update();
        // 设置软键盘与弹窗重叠问题
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //设置弹出窗体可点击
        popup.setTouchable(true);
        // The hint appears 200 px left of and 20 px below the arrow button, and a Handler on the
        // calling thread's looper dismisses it after 3000 ms.
        popup.showAsDropDown(btn_Unfold,-200,20);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 3000);
    }

    @SuppressLint("NewApi")
    private void unfoldUserInfo() {
        // A new list and adapter are built on every open from a fresh query, so the rows match the
        // accounts stored at that moment.
        listView = new ListView(activity);
        //查询数据库-----user_name status password
        user_list = personService.checkUserInfo("user", null, null);
        adapter = new UserInfoItemAdapter(activity, user_list);
        listView.setBackgroundResource(UIManager.getDrawable(activity, "bn_label_listview_row_bg"));
        listView.setAdapter(adapter);

        if (popupWindow == null) {
            // The width follows the user-name row; the popup is created only when none exists, and
            // closePopupWindow nulls it so the next open builds one around the new list.
            popupWindow = new PopupWindow(listView, userNameLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.update();
        // 设置软键盘与弹窗重叠问题
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //设置弹出窗体可点击
        popupWindow.setTouchable(true);
        // Outside touches reach the interceptor below, which closes through closePopupWindow so
        // the arrow icon and the reopen flag are reset as well.
        popupWindow.setOutsideTouchable(true);
        int bottom = userNameLayout.getBottom();
        popupWindow.showAsDropDown(userNameLayout);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //判断如果是弹出布局外点击事件
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        closePopupWindow();
                    }
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                //清除原有账号密码
                etxUserName.getText().clear();
                etxPassword.getText().clear();
                userNameStored = "";
                passwordStored = "";
                md5Password = null;

                Bundle bundle = new Bundle();
                bundle.putString("user_name",user_list.get(position).get("name").toString());
                bundle.putString("password",user_list.get(position).get("pass").toString());
                bundle.putInt("status",Integer.valueOf(user_list.get(position).get("status").toString()));
                closePopupWindow();

                // The row's name and hash replace the cleared values; the placeholder is shown
                // only when the row has a saved password, and md5Password was nulled above so
                // login picks up this row's hash.
                userNameStored = user_list.get(position).get("name").toString();
                passwordStored = user_list.get(position).get("pass").toString();
                etxUserName.append(userNameStored);
                if (!TextUtils.isEmpty(passwordStored)) {
                    etxPassword.append(PASSWORD_PLACE_HOLDER);
                }
                normalPassStored = user_list.get(position).get("normalPass").toString();
            }
        });

    }

    /**
     * Re-queries the stored accounts and pushes them into the adapter; personService and
     * btn_Unfold must already be set by initData, and adapter by a prior unfoldUserInfo.
     */
    public static void updateListView() {
        user_list = personService.checkUserInfo("user", null, null);

        UserInfoItemAdapter.updateData(user_list);
        // 没有保存的用户名和密码了，把拉列表的按钮换没了
        if (user_list.size() <= 0) {
            btn_Unfold.setBackgroundColor(Color.TRANSPARENT);
            btn_Unfold.setClickable(false);
        }
        adapter.notifyDataSetChanged();
    }

    public static void updateEditText(String userName) {
        // An exact, case-sensitive match with the name field is needed; any other name leaves the
        // form untouched.
        if (etxUserName.getText().toString().equals(userName)) {
            etxUserName.getText().clear();
            etxPassword.getText().clear();
        }
    }

    private void storeUserInfo(UserInfo info, String normalPass) {
        // normalPass is passed through as given; callers pass null when the password was retyped
        // or when a normal login failed.
        UserManager.getInstance().storeUserInfo(activity, info, normalPass);
    }

    private void disableLoginButton() {
        btn_ok.setClickable(false);
        // 5000 ms total with 1000 ms ticks; only onFinish matters, and it re-enables the button
        // even if no callback has arrived.
        CountDownTimer ct = new CountDownTimer(5 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                btn_ok.setClickable(true);
            }
        };
        ct.start();
    }

    public static void closePopupWindow() {
        // Expects popupWindow to be non-null; it is dismissed and nulled, the arrow icon is reset,
        // and isPopupWindow is re-armed only after 300 ms so the same tap cannot reopen the list
        // at once.
        btn_Unfold.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_icon_drop_down"));
        popupWindow.dismiss();
        popupWindow = null;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isPopupWindow = true;
            }
        }, 300);
    }

    /*
    * 判断用户输入 最后两个字符是否为 .s
    * */
    private boolean isPointS(String str) {
        // Example: "abc.s" gives true, while "s" and "ab.S" give false, because at least two
        // characters are needed and the comparison is case-sensitive.
        if(str.length() >= 2)
        {
            String sub = str.substring(str.length()-2,str.length());
            if(sub.equals(".s")){
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void onLoginSuccess(int code, JSONObject result) {
        //登录成功 立刻重置 切换状态位
        isShowSA = false;
        // isLoginFail is static, so clearing it lets a later instance of this screen jump to
        // auto-login again; the success popup follows, and the callback receives the original code
        // and result.
        isLoginFail = false;
        activity.finish();
        loginSuccessWindow();
        callback.onFinished(code, result);
    }

    @SuppressLint("NewApi")
    private void onLoginFail(int code, JSONObject result) {
        isSave = false;
        // isSave marks a failure whose message equals the network-error text; only then are the
        // hash and the login status kept, so a network failure does not wipe the saved login.
        if (result.optString("msg","").equals("网络异常~"))
        {
            isSave = true;
        }

        if ( isAutoLogin && isShowSA ) {
            // When accounts are already being switched, this returns before storing anything or
            // showing the failure text.
            if (isSwitchingAccounts) {
                return;
            }
            //登陆失败 开始调用自动登陆失败界面
            Log.i("自动登录失败");
            isShowSA = false;
            AutoLoginFragment.switchingAccounts();
            UserInfo initInfo = new UserInfo();
            initInfo.setUserName(userName);
            initInfo.setStatus(Constants.User.STATUS_UNKNOWN);
            // Example: an auto-login fails with the network-error message, so the record keeps
            // md5Password and the original status; any other message stores STATUS_UNKNOWN with no
            // password.
            if(isSave)
            {
                initInfo.setPassword(md5Password);
                initInfo.setStatus(status);
            }
            storeUserInfo(initInfo, normalPassStored);
        } else {
            Log.i("普通登录失败");
            UserInfo initInfo = new UserInfo();
            initInfo.setUserName(userName);
            initInfo.setStatus(Constants.User.STATUS_UNKNOWN);
            if(isSave)
            {
                // After a network failure a phone-login account keeps STATUS_TEL_LOGIN without a
                // password; any other account keeps the hash as STATUS_LOGINED.
                if( status == Constants.User.STATUS_TEL_LOGIN)
                {
                    initInfo.setStatus(Constants.User.STATUS_TEL_LOGIN);
                }
                else {
                    initInfo.setPassword(md5Password);
                    initInfo.setStatus(Constants.User.STATUS_LOGINED);
                }
            }
            storeUserInfo(initInfo, null);
        }

        // 提示错误信息到屏幕
        String msg = "";
        // Example: a msg of "X" shows the failure text followed by a comma and X; a missing or
        // empty msg shows the failure text alone.
        if (result.has("msg") && !TextUtils.isEmpty(result.optString("msg", ""))) {
            msg = "," + result.optString("msg", "");
        }
        MyCommon.showText(activity, "登录失败" + msg);

    }

    @SuppressLint("NewApi")
    public void loginSuccessWindow(){
        //调用检查用户日志
        UserManager.getInstance().checkUserInfo(mActivity);
        // The window is built on UnionSDK's init context; onLoginSuccess calls activity.finish()
        // just before this, so the popup is anchored on that context's window instead.
        LoginSuccessWindow loginSuccessWindow = new LoginSuccessWindow(UnionSDK.getInstance().getInitContext());

        final PopupWindow popup = new PopupWindow(loginSuccessWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popup.setBackgroundDrawable(colorDrawable);
        popup.update();
        // 设置软键盘与弹窗重叠问题
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //设置弹出窗体可点击
        popup.setTouchable(true);
        // The anchor is looked up in order: the content view, then the root view of the init
        // context's window, then the same two in the login context's window; the first non-null
        // one is used.
        View view = UnionSDK.getInstance().getInitContext().getWindow().getDecorView().findViewById(android.R.id.content);
        if (view == null) {
            android.util.Log.i("Login","RootView one is NULL");
            view = UnionSDK.getInstance().getInitContext().getWindow().getDecorView().getRootView();
        }
        if ( view == null ) {
            android.util.Log.i("Login","RootView two is NULL");
            view = UnionSDK.getInstance().getLoginContext().getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if ( view == null ) {
            android.util.Log.i("Login","RootView three is NULL");
            view = UnionSDK.getInstance().getLoginContext().getWindow().getDecorView().getRootView();
        }

        if(view == null){
            // With no anchor found, a text message alone reports the success.
            MyCommon.showText(activity,"登录成功");
        } else {
            // 弹窗加载失败时退回为文字提示
            try {
                //设置动画效果
                popup.setAnimationStyle(UIManager.getStyle(UnionSDK.getInstance().getInitContext(), "bn_login_popwin_anim_style"));
                //顶部居中显示
                popup.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

                // A Handler bound to the calling thread's looper dismisses the popup after 4000
                // ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, 4000);
            } catch (Exception e) {
                MyCommon.showText(activity,"登录成功");
                android.util.Log.w("LoginFragment.java", "LoginSuccessWindow Load Fail\n" + e.getMessage());
            }
        }
    }
}
