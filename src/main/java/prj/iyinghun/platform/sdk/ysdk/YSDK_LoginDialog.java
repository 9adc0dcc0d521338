/*
 * A login dialog that inflates a layout looked up by resource name and finds two buttons in it,
 * one for QQ and one for WeChat. The Builder stores the cancel settings and two DialogInterface
 * listeners, wrapping each in a view click listener; create then builds the dialog with a named
 * style and hands all of these to it, so the setters must run before create. When the system
 * creates the dialog, the inflated view becomes its content and outside touches stop cancelling
 * it.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jaltano.sdk.union.ui.res.UIManager;

public class YSDK_LoginDialog extends AlertDialog {

    private Button qqLoginButton;
    private Button wxLoginButton;
    private final View view;

    private YSDK_LoginDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Inflating in the constructor, with no parent, makes the buttons exist before onCreate,
        // so create can attach listeners before the dialog is shown.
        view = inflater.inflate(UIManager.getLayout(context, "iyh_ysdk_login_activity"), null);
        qqLoginButton = view.findViewById(UIManager.getID(context, "iyh_btn_qq_login"));
        wxLoginButton = view.findViewById(UIManager.getID(context, "iyh_btn_wx_login"));
    }

    protected YSDK_LoginDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        view = inflater.inflate(UIManager.getLayout(context, "iyh_ysdk_login_activity"), null);
        qqLoginButton = view.findViewById(UIManager.getID(context, "iyh_btn_qq_login"));
        wxLoginButton = view.findViewById(UIManager.getID(context, "iyh_btn_wx_login"));
    }

    private void setQqLoginListener(View.OnClickListener listener) {
        qqLoginButton.setOnClickListener(listener);
    }

    private void setWxLoginListener(View.OnClickListener listener) {
        wxLoginButton.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces AlertDialog's own layout with the view inflated in the constructor.
        setContentView(view);
        // Only outside touches are blocked; the back key still follows the cancelable flag set by
        // the Builder.
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {

        private boolean cancelable;
        private DialogInterface.OnCancelListener onCancelListener;
        private Context context;
        private View.OnClickListener qqLoginListener;
        private View.OnClickListener wxLoginListener;
        private YSDK_LoginDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public YSDK_LoginDialog create() {
            // Each call makes a new dialog and stores it in the Builder, and that stored dialog is
            // the one the wrapped click listeners report.
            dialog = new YSDK_LoginDialog(context, UIManager.getStyle(context, "iyh_ysdk_login_bg"));
            dialog.setWxLoginListener(wxLoginListener);
            dialog.setQqLoginListener(qqLoginListener);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            return dialog;
        }

        public YSDK_LoginDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public YSDK_LoginDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * The QQ button reports BUTTON_NEGATIVE and the WeChat button BUTTON_POSITIVE, so one
         * DialogInterface listener can tell them apart by the second argument.
         */
        public YSDK_LoginDialog.Builder setQqLoginListener(final DialogInterface.OnClickListener listener) {
            qqLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is read when the button is clicked, not when the listener is set,
                    // so it is the one create built last.
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            };
            return this;
        }

        public YSDK_LoginDialog.Builder setWxLoginListener(final DialogInterface.OnClickListener listener) {
            wxLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            };
            return this;
        }
    }
}
