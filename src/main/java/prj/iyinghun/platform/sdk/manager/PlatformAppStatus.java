/*
 * Implements the platform side of the SDK interfaces, talking to the platform's init, user and pay
 * servers and forwarding game events to Statistics. init asks the server whether to enter the
 * game, show a notice, update or switch channel, and reports the outcome through the caller's
 * ICallback. onLoginRsp starts a user-info request that may open the real-name dialog, restores
 * bind info, and then always reports the login via YH_Common. The lifecycle hooks share the static
 * inBackground flag so start and end reports pair up across background trips. initPay and
 * requestOrder post to the pay server and turn the replies into Buy result codes through two small
 * static handler classes.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import prj.iyinghun.platform.sdk.network.RetryRequest;
import prj.iyinghun.platform.sdk.statistics.Statistics;
import prj.iyinghun.platform.sdk.ui.GameSpiritView;
import prj.iyinghun.platform.sdk.ui.RealNameDialog;

/**
 * 平台方接口实现
 */
public final class PlatformAppStatus implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object;
     * the class has no instance fields, so all shared state lives in the static flag and in the
     * other managers.
     */
    private static final PlatformAppStatus instance = new PlatformAppStatus();
    /**
     * Set only by onStop when isAppOnForeground reports false and cleared only by onResume once it
     * reports true again, so each reportStart from onResume follows exactly one reportEnd from
     * onStop rather than firing on every resume.
     */
    private static boolean inBackground = false; //是否是切换到后台

    /**
     * 获取单例
     */
    public static PlatformAppStatus getInstance() {
        return instance;
    }


    /**
     * 平台方初始化
     */
    @Override
    public final void init(Activity activity, int orientation, boolean debugMode, String gameVersion, ICallback callback) {
        // ChannelManager is initialised with the passed activity before any of its flags are read
        // below; the orientation is stored first so it is in place before any channel or server
        // step runs.
        Log.i("PlatformSdk init Start");

        SdkInfo.getInstance().setOrientation(orientation); //设置横竖屏
        ChannelManager.getInstance().init(activity); //初始化渠道

        Log.i("FxGame : " + ChannelManager.getInstance().isFxGame());
        Log.i("PurePlatform : " + ChannelManager.getInstance().isPurePlatform());

        // When the channel does not use the platform server, the callback gets ENTER_GAME with
        // null data at once and no start report is sent; otherwise the result comes later,
        // asynchronously, from requestInit.
        if (!ChannelManager.getInstance().isRequestYh()) {
            callback.onFinished(Constants.Server.ENTER_GAME, null);
        } else {
            requestInit(callback); //请求初始化
            // The start report is sent right after the init request is posted, not in its reply,
            // so it goes out whatever the init outcome turns out to be.
            Statistics.reportStart(); //平台打开
        }
    }

    /**
     * 平台方登录
     */
    @Override
    public final void login(Activity activity, ICallback callback) {
        // Only logs; the callback passed in is never invoked here.
        Log.i("PlatformSdk Login Start");
    }

    /**
     * 平台方登录信息回调
     */
    @Override
    public final void onLoginRsp(String data, ICallback callback) {
        Log.i("PlatformSdk onLoginRsp Start : " + data);

        // The data string is only logged; the user-info request uses the activity held by
        // YH_Common, and when none is set nothing is sent, so the login report made at the end of
        // requestUserInfo is not reached from this path.
        if (YH_Common.getInstance().getLoginActivity() != null) {
            Log.i("PlatformSdk getRealNameInfo Start");
            requestUserInfo(YH_Common.getInstance().getLoginActivity());
        } else {
            Log.i("getRealNameInfo Activity Null");
        }
    }

    /**
     * 平台方注销
     */
    @Override
    public final void logout(Activity activity, ICallback callback) {
        Log.i("PlatformSdk Logout Start");
    }

    /**
     * 平台方充值
     */
    @Override
    public final void buy(Activity activity, HashMap<String, Object> orderData, ICallback callback) {
        Log.i("PlatformSdk Buy Start");

        // Non-B channels hand the order and the callback to BuyManager. The B channel fails at
        // once with BUY_FAIL and a JSON carrying yh_order_id, or an empty string when the key is
        // absent; for example {"yh_order_id": 123} yields "123". If building that JSON or the
        // callback itself throws, the error is only logged.
        if (!ChannelManager.getInstance().isChannelB()) { //如果不是B渠道
            BuyManager.getInstance().pay(activity, orderData, callback);
        } else {
            try {
                /* B渠道 , 支付异常 */
                JSONObject object = MyCommon.jsonData("支付异常 , 对象缺失",
                        orderData.containsKey("yh_order_id") ?
                                orderData.get("yh_order_id").toString() : "", Constants.Buy.BUY_FAIL, this.getClass().getName());
                callback.onFinished(Constants.Buy.BUY_FAIL, object);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Buy Fail , Payment Exception");
            }
        }
    }

    /**
     * 平台方游戏精灵
     */
    @Override
    public final void showGameSpirit(Activity activity) {
        Log.i("PlatformSdk ShowGameSpirit Start");

        // A new view is built and shown on every call; no reference is kept here, so repeated
        // calls create separate dialogs.
        GameSpiritView gameSpiritView = new GameSpiritView(activity);
        gameSpiritView.showDialog();
    }

    /**
     * 平台方退出游戏
     */
    @Override
    public final void exit(Activity activity, ICallback callback) {
        Log.i("PlatformSdk Exit Start");
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onCreate(Activity activity) {
        Log.i("PlatformSdk onCreate Start");
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onStart(Activity activity) {
        Log.i("PlatformSdk onStart Start");
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onRestart(Activity activity) {
        Log.i("PlatformSdk onRestart Start");
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onPause(Activity activity) {
        Log.i("PlatformSdk onPause Start");
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onResume(Activity activity) {
        Log.i("PlatformSdk onResume Start");

        // Nothing is reported until the game side has initialised, which is judged by YH_Common
        // holding an init activity. Trace: Home pressed, so onStop sets the flag and reports END;
        // on return onResume sees the flag and foreground, clears it and reports START.
        if (YH_Common.getInstance().getInitActivity() != null) { //游戏方初始化过
            if (inBackground && MyCommon.isAppOnForeground(activity)) { //如果进入到应用前台
                Log.i("PlatformSdk Application Into The Foreground");
                inBackground = false; //不是切换到后台
                Statistics.reportStart(); //START
            }
        }
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onStop(Activity activity) {
        Log.i("PlatformSdk onStop Start");

        // Moving between the game's own activities leaves isAppOnForeground true, so onStop
        // reports nothing; only a real move to the background sets the flag and sends the END
        // report.
        if (YH_Common.getInstance().getInitActivity() != null) { //游戏方初始化过
            if (!MyCommon.isAppOnForeground(activity)) { //如果进入到应用后台
                Log.i("PlatformSdk Application Into The Background");
                inBackground = true; //切换到后台
                Statistics.reportEnd(); //END
            }
        }
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onDestroy(Activity activity) {
        Log.i("PlatformSdk onDestroy Start");
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onNewIntent(Activity activity, Intent intent) {
        Log.i("PlatformSdk onNewIntent Start");
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.i("PlatformSdk onWindowFocusChanged Start , hasFocus : " + hasFocus);
    }

    /**
     * Android生命周期
     */
    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i("PlatformSdk onActivityResult Start , requestCode = " + requestCode + "," + "resultCode = " + resultCode + "," + "data = " + data);
    }

    /**
     * 平台方上传游戏启动数据
     */
    @Override
    public final void onUploadGameStart(Activity activity, HashMap<String, Object> info) {
        // Only the activity is checked; info is used solely in the log line, and the START event
        // carries no role or order data.
        if (activity != null) {
            Log.i("PlatformSdk onUploadGameStart Start");
            Statistics.reportEvent("START", null, null);
        } else {
            Log.i("PlatformSdk onUploadGameStart Parameter is empty , info = " + info); //参数为空
        }
    }

    /**
     * 平台方上传登录返回数据
     */
    @Override
    public final void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
        // Same rule as onUploadGameStart: the ENTER event is sent without payload, and a null
        // activity only logs.
        if (activity != null) {
            Log.i("PlatformSdk onUploadLoginRsp Start");
            Statistics.reportEvent("ENTER", null, null);
        } else {
            Log.i("PlatformSdk onUploadLoginRsp Parameter is empty , info = " + info); //参数为空
        }
    }

    /**
     * 平台方上传创建角色信息
     */
    @Override
    public final void onUploadCreateRole(Activity activity, HashMap<String, Object> userInfo) {
        // Both activity and userInfo must be non-null. The ROLE event is reported first, then the
        // same map is passed to BnAccountManager to refresh the account binding.
        if (activity != null && userInfo != null) {
            Log.i("PlatformSdk onUploadCreateRole Start");
            Statistics.reportEvent("ROLE", userInfo, null);

            /* 更新账号绑定信息 */
            BnAccountManager.getInstance().updateBindInfo(activity, userInfo);
        } else {
            Log.i("PlatformSdk onUploadCreateRole Parameter is empty , userInfo = " + userInfo); //参数为空
        }
    }

    /**
     * 平台方上传角色登陆信息
     */
    @Override
    public final void onLoginRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        // Same shape as onUploadCreateRole, with the event GAME; a null map or activity skips both
        // the report and the bind update.
        if (activity != null && userInfo != null) {
            Log.i("PlatformSdk onLoginRoleInfo Start");
            Statistics.reportEvent("GAME", userInfo, null);

            /* 更新账号绑定信息 */
            BnAccountManager.getInstance().updateBindInfo(activity, userInfo);
        } else {
            Log.i("PlatformSdk onLoginRoleInfo Parameter is empty , userInfo = " + userInfo); //参数为空
        }
    }

    /**
     * 平台方上传角色升级信息
     */
    @Override
    public final void onUpdateRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        // Same shape again with the event ROLEUPDATE, so every role upload also refreshes the
        // binding from the latest role map.
        if (activity != null && userInfo != null) {
            Log.i("PlatformSdk onUpdateRoleInfo Start");
            Statistics.reportEvent("ROLEUPDATE", userInfo, null);

            /* 更新账号绑定信息 */
            BnAccountManager.getInstance().updateBindInfo(activity, userInfo);
        } else {
            Log.i("PlatformSdk onUpdateRoleInfo Parameter is empty , userInfo = " + userInfo); //参数为空
        }
    }

    /**
     * 平台方上传充值数据
     */
    @Override
    public final void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderData) {
        // All three arguments must be non-null; CONSUME is the only event here that carries both
        // the role map and the order map.
        if (activity != null && userInfo != null && orderData != null) {
            Log.i("PlatformSdk onBuyItem Start");
            Statistics.reportEvent("CONSUME", userInfo, orderData);
        } else {
            Log.i("PlatformSdk onBuyItem Parameter is empty , userInfo = " + userInfo + ", orderInfo = " + orderData); //参数为空
        }
    }

    /**
     * 平台方充值失败
     */
    @Override
    public final void onPayFail(Activity activity, HashMap<String, Object> orderData) {
        // PAYFAIL carries only the order map; the role side is sent as null.
        if (activity != null && orderData != null) {
            Log.i("PlatformSdk onPayFail Start");
            Statistics.reportEvent("PAYFAIL", null, orderData);
        } else {
            Log.i("PlatformSdk onPayFail Parameter is empty , orderInfo = " + orderData); //参数为空
        }
    }




    /**
     * 请求初始化
     */
    private void requestInit(final ICallback callback) {
        // The body is unsigned. os is fixed at 1 and the channel parameters are sent as
        // URL-encoded JSON.
        RequestParams params = new RequestParams();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        // The version is read from the channel config key YH_VERSION through the activity held by
        // YH_Common, not the one passed to init, and it is stored in ChannelManager before the
        // request is sent.
        String gameVersion = ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getInitActivity(), "YH_VERSION");
        ChannelManager.getInstance().setGameVersion(gameVersion);
        params.put("gameVersion", gameVersion);
        params.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
        params.put("os", 1);
        params.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams()));
        // Posted with a retry count of 1 through RetryRequest; every outcome, including parse
        // errors and transport failure, ends in exactly one callback so the caller's init flow
        // always resumes.
        RetryRequest.postWithRetry("https://oauth.platform.example/app/init/v2", params, 1, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // optInt defaults to 0, so a reply without "ret" counts as success. If
                    // "content" is then missing, optJSONObject returns null and the first read
                    // throws, which ends in INIT_FAIL via the catch below.
                    int ret = object.optInt("ret");
                    if (ret == 0) {
                        String boardMessage = object
                                .optJSONObject("content").optString("boardMsg");
                        String updateUrl = object.optJSONObject("content")
                                .optString("updateUrl");
                        String h5GameUrl = object.optJSONObject("content").optString("h5Url");

                        String gameSpiritUrl = object.optJSONObject("content").optString("gameSpiritUrl");

                        String bnAppId = object.optJSONObject("content").optString("tobnapp");
                        int isForce = object.optJSONObject("content").optInt("isForce");
                        int isSw = object.optJSONObject("content").optInt("isSwBn", 0);
                        // Only an exact 1 turns switching on; a missing isSwBn defaults to 0.
                        boolean isSwBn = (isSw == 1);
                        // All settings, including the whole reply kept as init data, are stored
                        // before any branch, so they are set even when the switch branch returns
                        // early.
                        ChannelManager.getInstance().setToBnAppKey(bnAppId);
                        ChannelManager.getInstance().setH5GameUrl(h5GameUrl);
                        ChannelManager.getInstance().setGameSpiritUrl(gameSpiritUrl);
                        ChannelManager.getInstance().setInitData(object);
                        ChannelManager.getInstance().setSwitchChannel(isSwBn);

                        Log.i("isSwBn : " + isSwBn);
                        // Non-Fx games stop here with SWITCH_CHANNELS and the full reply, skipping
                        // the notice and update checks; Fx games load the other channel and fall
                        // through to those checks.
                        if (isSwBn) {
                            if (!ChannelManager.getInstance().isFxGame()) {
                                Log.i("Current is BnGame And SwBn");
                                callback.onFinished(Constants.Server.SWITCH_CHANNELS, object);
                                return;
                            } else {
                                YH_Common.loadBingniaoChannel();
                            }
                        }

                        // Order of precedence: a notice beats an update, which beats entering. For
                        // example, a non-empty boardMsg with an updateUrl also set yields only
                        // NO_OPEN_SERVICE. optString returns an empty string for missing keys, so
                        // absent fields count as empty.
                        if (!TextUtils.isEmpty(boardMessage)) {
                            callback.onFinished(Constants.Server.NO_OPEN_SERVICE, object);
                        } else if (!TextUtils.isEmpty(updateUrl)) {
                            callback.onFinished(Constants.Server.UPDATE_GAME, object);
                        } else {
                            callback.onFinished(Constants.Server.ENTER_GAME, null);
                        }
                    } else {
                        // A non-zero ret passes the server's msg to the caller wrapped by jsonMsg.
                        JSONObject json = MyCommon.jsonMsg(object.optString("msg"));
                        callback.onFinished(Constants.Init.INIT_FAIL, json);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing content object lands here, so the caller still
                    // gets INIT_FAIL instead of hanging.
                    JSONObject json = MyCommon.jsonMsg("初始化配置错误");
                    callback.onFinished(Constants.Init.INIT_FAIL, json);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Reached on transport errors or non-success HTTP status; the caller gets the same
                // INIT_FAIL code as for a server refusal, told apart only by the message.
                JSONObject json = MyCommon.jsonMsg("请求初始化配置失败");
                callback.onFinished(Constants.Init.INIT_FAIL, json);
            }
        });
    }


    /**
     * 更新提示对话框
     */
    private void showUpdateDialog(final Activity activity, final String downloadUrl, final int isForce, final ICallback callback) {
        // The wording depends on isForce and the channel id; the dialog is not cancelable, so one
        // of the two buttons must be pressed to leave it.
        String channelId = ChannelManager.getInstance().getChannelID();
        String msg = "有新版本需要更新，请前往进行下载更新。请点击“确定”自动跳转下载";
        if (isForce == 1) { //如果是强制的
            msg = "有新版本需要更新，请前往进行下载更新。请点击“确定”自动跳转下载，取消将退出游戏";
        }
        // && binds tighter than ||, so this reads as (non-empty and "17") or "8". A null channelId
        // is handled: isEmpty short-circuits the first part and "8".equals(null) is false.
        if (!TextUtils.isEmpty(channelId) && channelId.equals("17") || ("8".equals(channelId))) {
            msg = "有新版本需要更新，请前往应用宝商店下载更新。请点击“确定”自动跳转下载";
            if (isForce == 1) { //如果是强制的
                msg = "有新版本需要更新，请前往应用宝商店下载更新。请点击“确定”自动跳转下载，取消将退出游戏";
            }
        }
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("当前游戏有更新")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Update The Game , Open The Download Link");
                        Log.d("Download Link : " + downloadUrl);
                        // The link opens through a chooser with ACTION_VIEW. After a forced update
                        // the callback is not invoked here, so the game flow does not continue
                        // from this dialog.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(downloadUrl);
                        intent.setData(content_url);
                        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));

                        if (isForce == 0) { //如果不是强制的
                            Log.d("No Forced To Update The Game , Callback Enter Game");
                            callback.onFinished(Constants.Server.ENTER_GAME, null);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On a forced update, Cancel ends the app's own process; otherwise the
                        // dialog closes and the game proceeds with ENTER_GAME.
                        if (isForce == 1) { //如果是强制的
                            Log.d("Forced To Update The Game , Click Cancel Exit The Game");
                            int pid = android.os.Process.myPid();
                            if (pid != 0) {
                                android.os.Process.killProcess(pid);
                            }
                        } else {
                            Log.d("No Forced To Update The Game , Click Cancel Dismiss Dialog");
                            dialog.dismiss();
                            callback.onFinished(Constants.Server.ENTER_GAME, null);
                        }
                    }
                }).show();
    }

    /**
     * 请求RealNameInfo
     */
    private void requestUserInfo(final Activity activity) {
        // The signature is computed over every field put before it, including channel and info,
        // and "sign" is added last so it is not part of its own input.
        final Map<String, Object> map = new HashMap<>();
        map.put("gameId", ChannelManager.getInstance().getGameID());
        map.put("channelId", ChannelManager.getInstance().getChannelID());
        map.put("appId", ChannelManager.getInstance().getAppID());
        map.put("userId", UserInfo.getInstance().getUid());
        map.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams()));
        map.put("info", HttpParam.map2JsonURLEncodeString(Statistics.getInfoParams()));
        String sign = MyCommon.getSign(map);
        map.put("sign", sign);     //签名
        RequestParams params = new RequestParams(MyCommon.getMapString(map));
        RetryRequest.postWithRetry("https://oauth.platform.example/user/info/v2", params, 1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                try {
                    Log.i("Request realNameInfo Response : " + data);
                    JSONObject object = new JSONObject(data);
                    // Unlike init, ret defaults to 1 here, so a reply without "ret" counts as
                    // failure, and success also needs a "content" key.
                    int ret = object.optInt("ret", 1);
                    if (ret == 0 && object.has("content")) { //获取成功
                        JSONObject subObject = object.optJSONObject("content");
                        String userId = subObject.optString("userId", "");
                        int isNeedReal = subObject.optInt("isNeedReal", 0);
                        String name = subObject.optString("name", "");
                        String idCard = subObject.optString("idCard", "");
                        String bnuser = subObject.optString("bnuser", "");
                        // The real-name dialog opens only when the server requires it and either
                        // the name or the id card is empty; if both are already filled, nothing is
                        // shown.
                        if (isNeedReal == 1) {
                            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) { //如果姓名身份证号为空
                                Log.i("Start RealName Certification...");
                                if (activity != null) {
                                    RealNameDialog realname = new RealNameDialog(activity);
                                    realname.showDialog();
                                }
                            } else { //如果姓名身份证号不为空
                                Log.i("Already RealName Certification...");
                            }
                        }
                        // Bind info is restored whenever bnuser is non-empty, whatever the
                        // real-name branch did.
                        if (!TextUtils.isEmpty(bnuser)) { //账号绑定
                            Log.i("Bind Account Start");
                            BnAccountManager.getInstance().restoreBindInfo(activity, bnuser);
                        } else {
                            Log.e("Bind Account : No Bind Information Exists");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Get RealNameInfo Fail...");
                }
                // Runs after every success path, including a non-zero ret and a parse exception,
                // and onFailure does the same, so the login report is always made once the request
                // finishes.
                YH_Common.getInstance().onUploadLoginRsp(activity, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("Request RealNameInfo Fail...");
                YH_Common.getInstance().onUploadLoginRsp(activity, null);
            }
        });
    }


    /**
     * 实名认证
     */
    public final void realNameRegister(final String name, final String idCard, final ICallback callback) {
        // The signature is taken before channel is added, so channel is sent but not signed,
        // unlike requestUserInfo. This goes straight through AsyncHttpClientInstance with no retry
        // wrapper.
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", ChannelManager.getInstance().getGameID());
        map.put("channelId", ChannelManager.getInstance().getChannelID());
        map.put("appId", ChannelManager.getInstance().getAppID());
        map.put("userId", UserInfo.getInstance().getUid());
        map.put("name", name);
        map.put("idCard", idCard);
        String sign = MyCommon.getSign(map);
        map.put("sign", sign);     //签名
        map.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams()));
        AsyncHttpClientInstance.post("https://oauth.platform.example/user/bind", new RequestParams(MyCommon.getMapString(map)), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                try {
                    Log.d("Request realNameRegister Response : " + data);
                    JSONObject object = new JSONObject(data);
                    // A missing ret defaults to 1, which is failure; a failure passes the server's
                    // msg, and parse errors and transport errors give fixed messages, all under
                    // REAL_NAME_FAIL.
                    int ret = object.optInt("ret", 1);
                    String msg = object.optString("msg");
                    if (ret == 0) { //注册成功
                        callback.onFinished(Constants.User.REAL_NAME_SUCCESS, null);
                    } else { //注册失败
                        JSONObject json = MyCommon.jsonMsg(msg);
                        callback.onFinished(Constants.User.REAL_NAME_FAIL, json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("RealNameRegister Fail...");
                    JSONObject json = MyCommon.jsonMsg("实名认证失败");
                    callback.onFinished(Constants.User.REAL_NAME_FAIL, json);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Request realNameRegister Fail...");
                JSONObject json = MyCommon.jsonMsg("请求失败");
                callback.onFinished(Constants.User.REAL_NAME_FAIL, json);
            }
        });
    }

    /**
     * 初始化支付
     */
    public final void initPay(String amount, String lv, String vip, final ICallback callback) {
        // The body is unsigned and the version is read again from the channel config instead of
        // the value stored during init; PayInitHandler turns the reply into OPEN_BUY or CLOSE_BUY.
        RequestParams params = new RequestParams();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("amount", amount);
        params.put("roleLevel", lv);
        params.put("vipLevel", vip);
        params.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams()));
        params.put("gameVersion", ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getInitActivity(), "YH_VERSION"));
        AsyncHttpClientInstance.post("https://pay.platform.example/api/init", params, new PayInitHandler(callback));
    }

    /**
     * 生成订单
     */
    public final void requestOrder(Map<String, Object> info, final ICallback callback) {
        // The game's snake_case keys are mapped to the server's camelCase names; an absent key
        // puts a null value into the map.
        String jsonString = HttpParam.map2JsonURLEncodeString(Statistics.getInfoParams());
        final Map<String, Object> map = new HashMap<>();
        map.put("gameId", ChannelManager.getInstance().getGameID());
        map.put("channelId", ChannelManager.getInstance().getChannelID());
        map.put("appId", ChannelManager.getInstance().getAppID());
        map.put("roleUid", info.get("role_id"));
        map.put("roleName", info.get("role_name"));
        map.put("serverId", info.get("server_id"));
        map.put("productId", info.get("product_id"));
        map.put("productName", info.get("product_name"));
        map.put("productCount", info.get("product_count"));
        map.put("amount", info.get("amount"));
        map.put("notifyUrl", info.get("notify_url"));
        map.put("cpOrderId", info.get("cp_order_id"));
        map.put("userId", UserInfo.getInstance().getUid());
        map.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams()));
        map.put("info", jsonString);
        String sign = MyCommon.getSign(map);
        map.put("sign", sign);

        // sandbox is added after signing, so it is not covered by the signature. An empty or
        // missing YH_IS_SANDBOX config sends the number 2; otherwise the configured string is
        // sent.
        String isSandbox = ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getInitActivity(), "YH_IS_SANDBOX");
        if (!TextUtils.isEmpty(isSandbox)) {
            map.put("sandbox", isSandbox);
        } else {
            map.put("sandbox", 2);
        }

        AsyncHttpClientInstance.post("https://pay.platform.example/api/request", new RequestParams(MyCommon.getMapString(map)), new OrderRequestHandler(callback));
    }

    /**
     * 支付初始化的回调: 48 开启平台收银台, 49 未开启
     */
    static final class PayInitHandler extends TextHttpResponseHandler {
        /**
         * Each request gets its own handler, so the callback fixed here answers exactly that
         * request.
         */
        private final ICallback callback;

        PayInitHandler(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String data) {
            try {
                Log.d("Request isOpen Response : " + data);
                JSONObject object = new JSONObject(data);
                // Every path except ret 0 with switch 1 gives CLOSE_BUY. For example, content
                // {"switch":2}, a missing content (NPE caught), or a transport error all report
                // the checkout as closed.
                int ret = object.optInt("ret", 1);
                if (ret == 0) { //获取成功
                    int isOpen = object.optJSONObject("content").optInt("switch", 0);
                    if (isOpen == 1) { //如果开启
                        callback.onFinished(Constants.Buy.OPEN_BUY, null);
                    } else { //如果没开
                        callback.onFinished(Constants.Buy.CLOSE_BUY, null);
                    }
                } else {
                    callback.onFinished(Constants.Buy.CLOSE_BUY, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Request isOpen Fail...");
                callback.onFinished(Constants.Buy.CLOSE_BUY, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("Request isOpen Fail...");
            callback.onFinished(Constants.Buy.CLOSE_BUY, null);
        }
    }

    /**
     * 下单的回调: 38 下单成功, 39 下单失败
     */
    static final class OrderRequestHandler extends TextHttpResponseHandler {
        private final ICallback callback;

        OrderRequestHandler(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String data) {
            try {
                Log.d("Request OrderInfo Response : " + data);
                JSONObject object = new JSONObject(data);
                int ret = object.optInt("ret", 1);
                if (ret == 0) { //获取成功
                    String orderId = object.optJSONObject("content").optString("orderId", "");
                    String sign = object.optJSONObject("content").optString("sign", "");
                    String notifyUrl = object.optJSONObject("content").optString("notifyUrl", "");
                    String exchangeRate = object.optJSONObject("content").optString("exchangeRate", "");
                    // The order fails only when orderId, sign and notifyUrl are all empty; an
                    // orderId of "A1" with an empty sign still succeeds. exchangeRate is never
                    // checked.
                    if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(sign) && TextUtils.isEmpty(notifyUrl)) {
                        JSONObject json = MyCommon.jsonMsg("下单返回参数有误");
                        callback.onFinished(Constants.Buy.GET_ORDER_FAIL, json);
                    } else {
                        // A new object holding just these four fields is handed on, so other
                        // content fields in the reply do not reach the caller.
                        JSONObject json = new JSONObject();
                        json.put("orderId", orderId);
                        json.put("sign", sign);
                        json.put("notifyUrl", notifyUrl);
                        json.put("exchangeRate", exchangeRate);
                        callback.onFinished(Constants.Buy.GET_ORDER_SUCCESS, json);
                    }
                } else {
                    JSONObject json = MyCommon.jsonMsg(object.optString("msg"));
                    callback.onFinished(Constants.Buy.GET_ORDER_FAIL, json);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("GET OrderInfo Fail...");
                // Malformed JSON, a missing content object, or a failing put all end here with
                // GET_ORDER_FAIL.
                JSONObject json = MyCommon.jsonMsg("下单失败");
                callback.onFinished(Constants.Buy.GET_ORDER_FAIL, json);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("Request OrderInfo Fail...");
            // Transport or HTTP failures use the same GET_ORDER_FAIL code as a server refusal,
            // told apart only by the message.
            JSONObject json = MyCommon.jsonMsg("请求下单失败");
            callback.onFinished(Constants.Buy.GET_ORDER_FAIL, json);
        }
    }
}
