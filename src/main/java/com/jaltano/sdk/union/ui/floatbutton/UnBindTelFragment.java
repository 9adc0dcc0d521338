/*
 * Shows a form for removing the phone number bound to an account, using an SMS code. initData
 * reads "user_name" and "tel" extras from the hosting activity's intent and falls back to the
 * current user's name. It shows the number in the form returned by Validator.ellipsesTel and locks
 * the field. The code button checks the field and then calls sendSMSCode, which starts a 45-second
 * countdown before requesting a code for the stored number. send() checks the token, number and
 * code, then unBindTel submits them. On success it updates the user name in UserManager, the
 * current UserInfo and AccountActivity, then finishes the activity. countDown creates
 * countDownTimer and resetGetSMSCode cancels it, so the reset must only follow a countdown.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
public class UnBindTelFragment extends Fragment
{
     private Activity mActivity;
     private View view;

     private TextView tv_user_name;
     private EditText etx_phone_number;
     private EditText etx_code;

     private Button btn_code;

     /**
      * Created only in countDown; resetGetSMSCode calls cancel on it, so it must not run before
      * any countdown has started.
      */
     private CountDownTimer countDownTimer;

     /**
      * The number as received in the extras; the edit field shows the ellipsesTel form, so
      * requests use this field, not the field text.
      */
     private String tel;

     /**
      * Kept so it can be written back to UserManager, the current UserInfo and AccountActivity
      * after a successful unbind.
      */
     private String user_name;

     @SuppressLint("NewApi")
     @Override
     public void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          mActivity = getActivity();
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
          // The view is inflated and wired once and reused on later calls.
          if (view == null)
          {
               view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_account_unbind_phone"), null);

               initView();
               initData();
               initOnClick();
          }
          return view;
     }

     public void initView()
     {
          tv_user_name = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_user_name"));

          btn_code = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_get_code"));

          etx_phone_number = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_number"));
          etx_code = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_code"));
     }

     public void initData()
     {
          // Any exception while reading extras is swallowed; with no extras the label stays unset
          // and tel stays null.
          try
          {
               Intent intent = mActivity.getIntent();

               Bundle bundle = intent.getExtras();

               if (bundle != null)
               {
                    user_name = bundle.getString("user_name");
                    tel = bundle.getString("tel");

                    // Falls back to the current account's name when the extra is missing or empty.
                    if (TextUtils.isEmpty(user_name))
                    {
                         UserInfo userInfo = UserManager.getInstance().getUserInfo();
                         user_name = userInfo.getUserName();
                    }
                    tv_user_name.setText("您的账号：" + user_name);

                    if (!TextUtils.isEmpty(tel))
                    {
                         // The 11-character checks in send and onClick test this displayed text,
                         // so whatever ellipsesTel returns must be 11 characters long for either
                         // action to proceed.
                         etx_phone_number.setText(Validator.ellipsesTel(tel));
                         etx_phone_number.setFocusable(false);
                    }
               }
          }
          catch (Exception e)
          {

          }
     }

     public void send()
     {
          // An empty access token stops the request before any field is checked.
          if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getAccessToken()))
          {
               Toast.makeText(mActivity, "用户信息异常 , 请重新登陆 再试", Toast.LENGTH_SHORT).show();
               return;
          }

          // Tests the number from the extras rather than the field, so without a "tel" extra this
          // check always stops the request, whatever was typed.
          if (TextUtils.isEmpty(tel))
          {
               Toast.makeText(mActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
               return;
          }

          if (etx_phone_number.getText().length() != 11)
          {
               Toast.makeText(mActivity, "手机号必须为11位", Toast.LENGTH_SHORT).show();
               return;
          }

          if (TextUtils.isEmpty(etx_code.getText()))
          {
               Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
               return;
          }
          // Submits the number from the extras together with the typed code.
          unBindTel(tel, etx_code.getText().toString());
     }

     public void initOnClick()
     {
          btn_code.setOnClickListener(new View.OnClickListener()
          {
               @Override
               public void onClick(View v)
               {
                    // Checks the field text, while sendSMSCode sends the number from the extras.
                    if (TextUtils.isEmpty(etx_phone_number.getText()))
                    {
                         Toast.makeText(mActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                         return;
                    }

                    if (etx_phone_number.getText().length() != 11)
                    {
                         Toast.makeText(mActivity, "手机号必须为11位", Toast.LENGTH_SHORT).show();
                         return;
                    }
                    sendSMSCode();
               }
          });
     }

     private void sendSMSCode()
     {
          Log.i(UnBindTelFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + tel);
          // The countdown starts before the request so the button is blocked at once and the timer
          // exists if a failure callback calls resetGetSMSCode.
          countDown();
          UserAction.getInstance().requestSMSCode(tel, "unbind", new ICallback()
          {
               @Override
               public void onFinished(int retCode, JSONObject data)
               {
                    Log.i(UnBindTelFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
                    // Each failure code restores the button at once. Success and unknown codes
                    // leave the countdown running until it ends.
                    switch (retCode)
                    {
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

                         default:
                              break;
                    }
               }
          });
     }

     @JavascriptInterface
     public void unBindTel(String telNumber, String smsCode)
     {
          Log.i("bind tel, telNumber: " + telNumber);
          Log.i("userInfo: " + UserManager.getInstance().getUserInfo());
          UserAction.getInstance().unBindTel(telNumber, smsCode, new ICallback()
          {
               @Override
               public void onFinished(int retCode, JSONObject data)
               {
                    Log.i("bindTel, retCode: " + retCode + ", data: " + data);
                    // Unknown return codes are ignored and leave the form open.
                    switch (retCode)
                    {
                         case Constants.User.NET_WORK_REQUEST_FAIL:
                              Toast.makeText(mActivity, data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
                              break;

                         case Constants.INTERNAL_ERROR:
                              Toast.makeText(mActivity, data.optString("msg", "粗错啦~"), Toast.LENGTH_LONG).show();
                              break;

                         case Constants.User.UNBIND_TEL_SUCCESS:
                              Toast.makeText(mActivity, "解绑手机成功", Toast.LENGTH_LONG).show();
                              // On success the label shows the bind action again, and the user
                              // name is pushed to UserManager, the current UserInfo and
                              // AccountActivity before the activity closes.
                              AccountActivity.setBindPhoneData("解绑手机");
                              UserManager.getInstance().updateUserName(mActivity, user_name);
                              UserManager.getInstance().getUserInfo().setUserName(user_name);
                              AccountActivity.setUserName(user_name);
                              mActivity.finish();
                              break;

                         case Constants.User.UNBIND_TEL_FAIL:
                              Toast.makeText(mActivity, data.optString("msg", "解绑手机失败"), Toast.LENGTH_LONG).show();
                              break;

                         default:
                              break;
                    }
               }
          });
     }

     private void countDown()
     {
          // setClickable(false) only blocks clicks; the button still looks enabled while counting.
          btn_code.setClickable(false);
          // Runs 45 000 ms, ticking every 1000 ms; integer division truncates, e.g. 44 999 ms left
          // shows 44, and onFinish re-enables the button.
          countDownTimer = new CountDownTimer(1000 * 45, 1000)
          {
               @Override
               public void onTick(long millisUntilFinished)
               {
                    btn_code.setText(millisUntilFinished / 1000 + "秒后重发");
               }

               @Override
               public void onFinish()
               {
                    btn_code.setClickable(true);
                    btn_code.setText("重新发送");
               }
          };

          countDownTimer.start();
     }

     private void resetGetSMSCode()
     {
          // Cancelling prevents onFinish from running, so this method restores the clickable state
          // and text itself.
          countDownTimer.cancel();
          btn_code.setClickable(true);
          btn_code.setText("重新发送");
     }
}
