/*
 * Shows a change-password form for the signed-in account and submits it. onCreate captures the
 * hosting activity, and onCreateView inflates the layout once, reads a "pass" extra from that
 * activity's intent and fills the views. send() checks the fields in a fixed order, then hands the
 * texts to unionChangePassword. That method converts both passwords with generatePassword and
 * calls unionResetPassword. On success it stores the new credentials, passes the plain new
 * password to AccountActivity.setNewPass and finishes the activity.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ResetPassFragment extends Fragment
{
     /**
      * Set in onCreate and used for resource lookup, the intent extras, toasts and finishing, so
      * onCreate must run before onCreateView.
      */
     private Activity mActivity;
     private View view;

     private TextView tv_user_name;
     private EditText etx_old_pass;
     private EditText etx_new_pass;
     private EditText etx_new_pass_two;

     /**
      * Starts empty so initData can test it with TextUtils.isEmpty without a null check when no
      * "pass" extra exists.
      */
     private String oldPass = "";

     @Override
     public void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          mActivity = getActivity();
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
          // The inflated view is cached, so a later onCreateView returns the same view without
          // re-reading extras or re-filling fields; the container is not used as a parent.
          if (view == null)
          {
               view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_account_reset_pass"), null);

               Bundle bundle = mActivity.getIntent().getExtras();
               // Extras come from the hosting activity's intent, not fragment arguments; any value
               // type is turned into text by toString.
               if (bundle != null && bundle.containsKey("pass"))
                    oldPass = bundle.get("pass").toString();

               // initView must run first because initData writes into the views it looks up.
               initView();
               initData();
          }
          return view;
     }

     public void initView()
     {
          tv_user_name = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_user_name"));
          etx_old_pass = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_old_pass"));
          etx_new_pass = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_new_pass"));
          etx_new_pass_two = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_new_pass_two"));
     }

     public void initData()
     {
          tv_user_name.setText("您的账号：" + UserManager.getInstance().getUserInfo().getUserName());

          // A passed-in old password is shown but made non-focusable so it cannot be edited; with
          // no extra the field stays editable and is set to empty.
          if (!TextUtils.isEmpty(oldPass))
               etx_old_pass.setFocusable(false);
          etx_old_pass.setText(oldPass);
     }

     public void send()
     {
          // Each check shows one toast and returns, so only the first failing rule is reported;
          // the confirm field is covered later by the equality check.
          if (TextUtils.isEmpty(etx_old_pass.getText()) || TextUtils.isEmpty(etx_new_pass.getText()))
          {
               Toast.makeText(mActivity, "密码不能为空", Toast.LENGTH_SHORT).show();
               return;
          }

          // Both lengths must be 6 to 20 inclusive, e.g. 5 characters is rejected and 20 is
          // accepted; the confirm field must equal the new one, so it inherits the same range.
          if (etx_old_pass.getText().length() < 6 || etx_new_pass.getText().length() < 6 || etx_old_pass.getText().length() > 20 || etx_new_pass.getText().length() > 20)
          {
               Toast.makeText(mActivity, "密码 长度 必须为6-20位", Toast.LENGTH_SHORT).show();
               return;
          }

          if (TextUtils.equals(etx_old_pass.getText(), etx_new_pass.getText()))
          {
               Toast.makeText(mActivity, "新密码和旧密码不能相同", Toast.LENGTH_SHORT).show();
               return;
          }

          if (!TextUtils.equals(etx_new_pass.getText(), etx_new_pass_two.getText()))
          {
               Toast.makeText(mActivity, "输入的两次密码不一致", Toast.LENGTH_SHORT).show();
               return;
          }

          // validateInput adds a whitespace-only check and Validator rules, and shows its own
          // toast when it returns false.
          if (etx_old_pass.getText().length() >= 6 && etx_new_pass.getText().length() >= 6 && validateInput())
               unionChangePassword(etx_old_pass.getText().toString(), etx_new_pass.getText().toString());
     }

     /**
      * As a JavascriptInterface method it can also be reached from a WebView script, in which case
      * send's checks do not run.
      */
     @JavascriptInterface
     public void unionChangePassword(String currentPassword, final String newPassword)
     {
          Log.i("unionChangePassword");
          UserInfo userInfo = UserManager.getInstance().getUserInfo();
          Log.i("userInfo: " + userInfo);

          // Only the generatePassword results go to the server; the plain new password is kept for
          // storeUserInfo and setNewPass on success.
          final String md5CurrentPassword = UserAction.getInstance().generatePassword(currentPassword);
          final String md5NewPassword = UserAction.getInstance().generatePassword(newPassword);

          UserAction.getInstance().unionResetPassword(userInfo.getUserName(), md5CurrentPassword, md5NewPassword, new ICallback()
          {
               @Override
               public void onFinished(int retCode, JSONObject data)
               {
                    Log.i("unionChangePassword, retCode: " + retCode + ", data: " + data);
                    // Codes other than the four handled cases are ignored, leaving the form open
                    // with no message.
                    switch (retCode)
                    {
                         case Constants.User.NET_WORK_REQUEST_FAIL:
                              // optString falls back to the given text when the response has no
                              // "msg" key; data must not be null here.
                              Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
                              break;

                         case Constants.INTERNAL_ERROR:
                              Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "粗错鸟~"), Toast.LENGTH_LONG).show();
                              break;

                         case Constants.User.RESET_PASSWORD_FAIL:
                              Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码失败"), Toast.LENGTH_LONG).show();
                              break;

                         case Constants.User.RESET_PASSWORD_SUCCESS:
                              Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码成功"), Toast.LENGTH_LONG).show();
                              // User info is fetched again at callback time, given the converted
                              // new password, and stored together with the plain one.
                              UserInfo userInfo1 = UserManager.getInstance().getUserInfo();
                              userInfo1.setPassword(md5NewPassword);
                              UserManager.getInstance().storeUserInfo(UnionSDK.getInstance().getInitContext(), userInfo1, newPassword);
                              AccountActivity.setNewPass(newPassword);
                              // The activity closes only on success, so after any failure the user
                              // can correct the fields and retry.
                              mActivity.finish();
                              break;

                         default:
                              break;
                    }
               }
          });
     }

     private boolean validateInput()
     {
          String currentPassword = etx_old_pass.getText().toString();
          String newPassword = etx_new_pass.getText().toString();
          // Trimming rejects passwords made only of spaces, e.g. six spaces pass the length checks
          // in send but are stopped here.
          if (currentPassword == null || currentPassword.trim().isEmpty() || newPassword == null || newPassword.trim().isEmpty())
          {
               Toast.makeText(mActivity, "密码不能为空~", Toast.LENGTH_SHORT).show();
               return false;
          }
          if (!Validator.validatePassword(currentPassword))
          {
               Toast.makeText(mActivity, "旧密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
               return false;
          }
          if (!Validator.validatePassword(newPassword))
          {
               Toast.makeText(mActivity, "新密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
               return false;
          }

          return true;
     }
}
