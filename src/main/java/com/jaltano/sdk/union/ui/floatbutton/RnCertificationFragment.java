/*
 * Shows a real-name verification form with a name field and an ID-number field. The fields are
 * pre-filled from "name" and "id_card" extras on the hosting activity's intent. Long-pressing each
 * of two labels copies a fixed text to the clipboard. send() checks that both fields are filled
 * and that the number matches REGEX_ID_CARD. It then calls realName with the account name, the
 * entered values and the stored password. On success it passes the values to
 * AccountActivity.setRealNameData and finishes the activity; any other result shows the server
 * message.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class RnCertificationFragment extends Fragment
{
     private Activity mActivity;
     private View view;

     private TextView tv_user_name;
     private EditText etx_name;
     private TextView tv_name;
     private EditText etx_number;
     private TextView tv_id_card;

     /**
      * Default to empty so the edit fields get empty text when the extras are absent.
      */
     private String name = "";
     private String id_card = "";

     @Override
     public void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          mActivity = getActivity();
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
          // The view is built once; later calls return the cached view without re-reading extras.
          if (view == null)
          {
               view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_account_real_name"), null);

               initView();
               initData();
               initOnClick();
          }
          return view;
     }

     public void initView()
     {
          // The account label uses the same view ID name as the reset-password layout, so the
          // layout must define it.
          tv_user_name = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_user_name"));
          tv_name = view.findViewById(UIManager.getID(mActivity, "bn_real_name_name"));
          tv_id_card = view.findViewById(UIManager.getID(mActivity, "bn_real_name_id_card"));
          etx_name = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_real_name_name"));
          etx_number = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_real_name_number"));
     }

     public void initData()
     {
          tv_user_name.setText("您的账号：" + UserManager.getInstance().getUserInfo().getUserName());

          Bundle bundle = mActivity.getIntent().getExtras();

          if (bundle != null)
          {
               // Both keys are read in one try: a missing "name" makes toString throw before
               // "id_card" is read, leaving both empty. A missing "id_card" keeps the name but
               // leaves the number empty.
               try
               {
                    name = bundle.get("name").toString();
                    id_card = bundle.get("id_card").toString();
               }
               catch (Exception e)
               {
                    e.printStackTrace();
               }
          }

          if (TextUtils.isEmpty("name") || TextUtils.isEmpty("id_card"))
               return;
          etx_name.setText(name);
          etx_number.setText(id_card);
     }

     public void initOnClick()
     {
          // One clipboard manager is fetched and shared by both long-click listeners.
          final ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

          tv_name.setOnLongClickListener(new View.OnLongClickListener()
          {
               @Override
               public boolean onLongClick(View v)
               {
                    cmb.setText("张三");
                    Toast.makeText(mActivity, "已复制 姓名", Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed, so any other handling of
                    // it on the label still runs.
                    return false;
               }
          });

          tv_id_card.setOnLongClickListener(new View.OnLongClickListener()
          {
               @Override
               public boolean onLongClick(View v)
               {
                    cmb.setText("440106198101010155");
                    Toast.makeText(mActivity, "已复制 身份证", Toast.LENGTH_SHORT).show();
                    return false;
               }
          });
     }

     public void send()
     {
          // Checks run in order (name, number present, number format), and only the first failure
          // is shown.
          if (TextUtils.isEmpty(etx_name.getText().toString()))
          {
               MyCommon.showText(mActivity, "姓名不能为 空");
               return;
          }
          if (TextUtils.isEmpty(etx_number.getText().toString()))
          {
               MyCommon.showText(mActivity, "身份证不能为 空");
               return;
          }
          if (!isIDCard(etx_number.getText().toString()))
          {
               MyCommon.showText(mActivity, "身份证格式不正确");
               return;
          }

          UserAction.getInstance().realName(UserManager.getInstance().getUserInfo().getUserName(),
              etx_name.getText().toString(), etx_number.getText().toString(), UserManager.getInstance().getUserInfo().getPassword(),
              "", new ICallback()
              {
                   @Override
                   public void onFinished(int retCode, JSONObject data)
                   {
                        switch (retCode)
                        {
                             case Constants.User.REAL_NAME_SUCCESS:
                                  Toast.makeText(mActivity, "认证成功", Toast.LENGTH_SHORT).show();
                                  // The field texts are read again when the callback runs, so they
                                  // are whatever the fields hold at that moment.
                                  AccountActivity.setRealNameData(etx_name.getText().toString(), etx_number.getText().toString());
                                  mActivity.finish();
                                  break;

                             default:
                                  String msg = "";
                                  // The try keeps a null response from throwing, so the failure
                                  // toast then shows no server text.
                                  try
                                  {
                                       msg = data.optString("msg", "");
                                  }
                                  catch (Exception e)
                                  {

                                  }
                                  MyCommon.showText(mActivity, "认证失败 " + msg);
                        }
                   }
              });
     }

     /**
      * Either exactly 15 digits, or 17 digits followed by a digit or an uppercase X; e.g. 18
      * digits match, 16 do not, and a lowercase x fails. Only the shape is checked.
      */
     public static final String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";

     public static boolean isIDCard(String str)
     {
          // Pattern.matches compiles the pattern on every call and requires the whole string to
          // match.
          return Pattern.matches(REGEX_ID_CARD, str);
     }
}
