package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.PlatformAppStatus;

/**
 * Real-name form (layout iyh_fx_real_name) shown after login when the platform asks for it; sends
 * name and ID card number to the platform and stays open until that succeeds or the player closes it.
 */
public final class RealNameDialog extends Dialog {

    private Activity activity;
    private EditText nameEdit;
    private EditText idCardEdit;

    public RealNameDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void showDialog() {
        // This must come before setContentView, because Android refuses window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(UIManager.getLayout(activity, "iyh_fx_real_name"));
        // Outside taps no longer close the dialog, but Back still does, since it stays cancelable.
        setCanceledOnTouchOutside(false);

        // Views are found by resource name, so iyh_fx_real_name must define all five ids or the
        // calls below fail.
        TextView titleView = findViewById(UIManager.getID(activity, "iyh_real_t_title"));
        nameEdit = findViewById(UIManager.getID(activity, "iyh_real_etx_name"));
        idCardEdit = findViewById(UIManager.getID(activity, "iyh_real_etx_idc"));
        Button okButton = findViewById(UIManager.getID(activity, "iyh_real_btn_ok"));
        Button closeButton = findViewById(UIManager.getID(activity, "iyh_real_btn_close"));

        titleView.setText("实名认证");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }

    private void register() {
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        // Both fields are trimmed and must be non-empty. The ID number's format is left to the
        // platform.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            MyCommon.showText(activity, "请填写姓名和身份证号码");
            return;
        }
        PlatformAppStatus.getInstance().realNameRegister(name, idCard, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                Log.i("RealNameDialog, realNameRegister code: " + code + ", data: " + data);
                if (code == Constants.User.REAL_NAME_SUCCESS) {
                    MyCommon.showText(activity, "实名认证成功");
                    // The dialog closes only on REAL_NAME_SUCCESS; any other code keeps the form
                    // open for another try.
                    dismiss();
                } else {
                    // A reply without msg shows an empty toast, since optString returns "" when
                    // the key is missing.
                    MyCommon.showText(activity, data == null ? "实名认证失败" : data.optString("msg"));
                }
            }
        });
    }
}
