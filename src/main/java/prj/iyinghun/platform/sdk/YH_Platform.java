/*
 * Game-facing facade for init, login, payment, exit, role reporting and activity lifecycle; most
 * methods forward to the shared YH_Common instance, and the ID getters read from ChannelManager.
 * Login results are reshaped so that a present uid is mirrored into an extra field. Payment
 * results go to the game first, then a cancel (34) or failure (33, 37) is also sent to
 * YH_Common.onPayFail when ChannelManager.isRequestYh() is true. Exit ends with code 27 either at
 * once or after a confirmation dialog, reporting to Statistics under the same flag.
 */
package prj.iyinghun.platform.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.statistics.Statistics;

@SuppressLint("InlinedApi")
public class YH_Platform implements IAppStatus, IAppStatus.GameInfo, IAppStatus.Update {

    /**
     * Aliases for ActivityInfo's sensor-based orientation constants; a caller can pass one as
     * init's screenOrientation.
     */
    public static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    public static final int LANDSCAPE=ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public static final int PORTRAIT=ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    // 单例
    private static final YH_Platform instance = new YH_Platform();

    /**
     * Returns the single eagerly created instance; the class has no instance fields, so it keeps
     * no state between calls itself.
     */
    public static YH_Platform getInstance() {
        return instance;
    }

    @Override
    public void init(final Activity activity, int screenOrientation
            , boolean isDebug, String gameVersion, final ICallback callback) {
        YH_Common.getInstance().init(activity, screenOrientation, isDebug, gameVersion, callback);
    }

    /**
     * 用户登录
     */
    @Override
    public void login(final Activity activity, final ICallback callback) {
        // Wraps the caller's callback so the result JSON can be adjusted before it is handed on;
        // the caller always receives the original code.
        YH_Common.getInstance().login(activity, new ICallback() {
            @Override
            public final void onFinished(int code, JSONObject object) {
                try{
                    // Only when a uid key exists: an empty uid is replaced with "bn" in both uid
                    // and extra, otherwise extra copies the uid, e.g. uid "1001" yields extra
                    // "1001". Without a uid key the object passes through untouched.
                    if (object.has("uid")){
                        if (TextUtils.isEmpty(object.optString("uid"))){
                            object.put("uid", "bn");
                            object.put("extra", "bn");
                        }else {
                            object.put("extra", object.optString("uid"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Sits after the try block, so the caller is still notified when put throws or
                // when a null object makes has() throw.
                callback.onFinished(code, object);
            }
        });
    }

    @Override
    public void onLoginRsp(String result, ICallback callback) {
        YH_Common.getInstance().onLoginRsp(result, callback);
    }

    /**
     * 用户注销
     */
    @Override
    public void logout(Activity activity, ICallback callback) {
        YH_Common.getInstance().logout(activity, callback);
    }

    /**
     * 调用此函数，将进入应用内支付界面
     */
    @Override
    public void buy(final Activity activity, HashMap<String, Object> params, final ICallback callback) {
        // The wrapper first hands the game the unmodified code and content, and only afterwards
        // reports a cancel or failure.
        YH_Common.getInstance().buy(activity, params, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject content) {
                callback.onFinished(code, content);
                // Failure reporting happens only when ChannelManager.isRequestYh() is true;
                // otherwise the wrapper is a plain pass-through.
                if (ChannelManager.getInstance().isRequestYh()) {
                    // Defaults used when content is null or lacks a key: a generic failure message
                    // and empty ID strings.
                    String error = "支付失败";
                    String orderId = "";
                    String codeID = "";
                    String hashCode = "";
                    // Cancel and failure build the same order map from msg, yh_order_id, code and
                    // class; any other code, including success, is never sent to onPayFail.
                    if (code == 34) {//取消支付
                        // A null content keeps the defaults, so onPayFail still receives a full
                        // map with the generic error and empty IDs.
                        if (null != content) {
                            if (content.has("msg")) {
                                error = content.optString("msg", "支付取消");
                            }
                            if (content.has("yh_order_id")) {
                                orderId = content.optString("yh_order_id", "");
                            }
                            if (content.has("code")) {
                                codeID = content.optString("code", "");
                            }
                            if (content.has("class")) {
                                hashCode = content.optString("class", "");
                            }
                        }
                        YH_Common.getInstance().onPayFail(activity, getOrderInfo(error, orderId, codeID, hashCode));
                    } else if (code == 33 || code == 37) {//支付失败
                        if (null != content) {
                            if (content.has("msg")) {
                                error = content.optString("msg", "支付失败");
                            }
                            if (content.has("yh_order_id")) {
                                orderId = content.optString("yh_order_id", "");
                            }
                            if (content.has("code")) {
                                codeID = content.optString("code", "");
                            }
                            if (content.has("class")) {
                                hashCode = content.optString("class", "");
                            }
                        }
                        YH_Common.getInstance().onPayFail(activity, getOrderInfo(error, orderId, codeID, hashCode));
                    }
                }
            }
        });
    }

    /**
     * Builds the map given to onPayFail: the payment result's msg becomes error, and the other
     * keys keep their original names. All four keys are always present, possibly as empty strings.
     */
    private HashMap<String, Object> getOrderInfo(String error, String orderId, String codeID, String hashCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("yh_order_id", orderId);
        params.put("error", error);
        params.put("code", codeID);
        params.put("class", hashCode);
        return params;
    }

    /**
     * 展示悬浮窗
     *
     * @param activity
     */
    @Override
    public void showGameSpirit(Activity activity) {
        YH_Common.getInstance().showGameSpirit(activity);
    }

    /**
     * 退出游戏
     *
     * @param activity
     * @param callback
     */
    @Override
    public void exit(final Activity activity, final ICallback callback) {
        // Both exit paths end with the caller receiving code 27 and null content, whatever content
        // YH_Common supplied.
        YH_Common.getInstance().exit(activity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject content) {
                // Code 27 finishes exit at once: the exit is reported to Statistics first when
                // isRequestYh() is true, then the caller is told.
                if (code == 27) {
                    if (ChannelManager.getInstance().isRequestYh()) {
                        Statistics.reportExit();
                    }
                    callback.onFinished(27, null);
                } else if (code == 28) {
                    onQuitGameView(activity, new ICallback() {
                        @Override
                        public void onFinished(int quitCode, JSONObject content) {
                            // The dialog reports 27 only from its confirm button, so choosing to
                            // keep playing leaves the caller without a callback.
                            if (quitCode == 27) {
                                if (ChannelManager.getInstance().isRequestYh()) {
                                    Statistics.reportExit();
                                }
                                callback.onFinished(27, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a confirm-exit dialog and calls back 27 only when the positive button is tapped; the
     * negative button just dismisses it.
     */
    final void onQuitGameView(final Activity activity, final ICallback callback) {
        try {
            // Posting to the main looper lets this be called from any thread, since the dialog has
            // to be built and shown on the UI thread. The try covers only the posting; an
            // exception while building or showing the dialog happens later inside run() and is not
            // caught here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle("系统提示")
                            .setMessage("请确认是否要退出游戏！")
                            .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    callback.onFinished(27, null);
                                }
                            })
                            .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                                // Empty on purpose: AlertDialog dismisses itself on a button tap,
                                // so choosing to continue simply abandons the exit.
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return gameID
     */
    @Override
    public String getGameID() {
        // The three ID getters read from ChannelManager rather than YH_Common and return its
        // values unchanged.
        return ChannelManager.getInstance().getGameID();
    }

    /**
     * 返回渠道号
     *
     * @return
     */
    @Override
    public String getChannelID() {
        return ChannelManager.getInstance().getChannelID();
    }

    @Override
    public String getAppID() {
        return ChannelManager.getInstance().getAppID();
    }

    @Override
    public void onCreate(Activity activity) {
        // Lifecycle hooks pass the activity and any extra arguments to YH_Common unchanged, adding
        // no handling of their own.
        YH_Common.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        YH_Common.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        YH_Common.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        YH_Common.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        YH_Common.getInstance().onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        YH_Common.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        YH_Common.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        YH_Common.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        YH_Common.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        YH_Common.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> param) {
        // Role and purchase reports pass the caller's maps through as they are; no keys are added
        // or checked here.
        YH_Common.getInstance().onUploadCreateRole(activity, param);
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> param) {
        YH_Common.getInstance().onLoginRoleInfo(activity, param);
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> param) {
        YH_Common.getInstance().onUpdateRoleInfo(activity, param);
    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
        YH_Common.getInstance().onBuyItem(activity, userInfo, orderInfo);
    }
}
