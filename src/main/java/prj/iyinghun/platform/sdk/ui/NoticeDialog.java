package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Notice board shown by init. A forced notice only lets the player quit the game; otherwise init
 * goes on (to the update offer when the init reply carries an update URL) once it is confirmed.
 */
public final class NoticeDialog {

    private Activity activity;
    /**
     * Only 1 means forced; any other value gives the confirm button.
     */
    private int isForce;
    private String message;
    private ICallback listener;
    private JSONObject msg;

    public NoticeDialog(Activity activity, int isForce) {
        this.activity = activity;
        this.isForce = isForce;
    }

    /**
     * @param message 公告内容，可含 HTML
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param listener 确定后继续初始化的回调
     * @param msg      平台初始化返回的数据
     */
    public void setCallback(ICallback listener, JSONObject msg) {
        // This must be called before a non-forced notice is confirmed, because listener is used
        // there without a null check.
        this.listener = listener;
        this.msg = msg;
    }

    public void show() {
        // A null message shows an empty notice, and the text is rendered as HTML. The dialog is
        // not cancelable, so Back and outside taps do nothing and the button is the only way on.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("公告")
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setCancelable(false);
        if (isForce == 1) {
            builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("Notice Is Forced , Exit Game");
                    dialog.dismiss();
                    // finish alone would leave the process running; killProcess ends the whole
                    // game.
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // A null msg, or one without content, goes straight to ENTER_GAME.
                    JSONObject content = msg == null ? null : msg.optJSONObject("content");
                    if (content != null && !TextUtils.isEmpty(content.optString("updateUrl"))) {
                        Log.d("Notice Confirmed , Go To Update");
                        // UPDATE_GAME gets the whole init reply so the next step can read
                        // updateUrl, while ENTER_GAME gets null.
                        listener.onFinished(Constants.Server.UPDATE_GAME, msg);
                    } else {
                        Log.d("Notice Confirmed , Init Channel");
                        listener.onFinished(Constants.Server.ENTER_GAME, null);
                    }
                }
            });
        }
        builder.show();
    }
}
