/*
 * Routes a game's SDK calls (init, login, login-response handling, logout, purchase, lifecycle
 * callbacks and event uploads) through one singleton. Each call first checks shared static state
 * and its arguments, then usually forwards to PlatformAppStatus when ChannelManager.isRequestYh()
 * is true and to the channel implementation held in channelApi. loadChannel, or
 * loadBingniaoChannel on a SWITCH_CHANNELS answer, must run before any forwarding call, because
 * every forward dereferences channelApi. init stores initActivity and lets a server answer choose
 * between channel init, a notice or update dialog, or failure. Purchases share a static buying
 * flag and progress dialog with dismissProgressDialog.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.Statistics;
import prj.iyinghun.platform.sdk.test.TestInstantializer;
import prj.iyinghun.platform.sdk.ui.NoticeDialog;
import prj.iyinghun.platform.sdk.ui.UpdateDialog;

/**
 * The class keeps Activity and ProgressDialog references in static fields, which would otherwise
 * raise the lint warning suppressed here.
 */
@SuppressLint("StaticFieldLeak")
public class YH_Common implements IAppStatus , IAppStatus.Update, IAppStatus.YH_Update{

    /**
     * Eagerly created singleton; all mutable state is static, so this instance carries only
     * className.
     */
    private static final YH_Common instance = new YH_Common();
    /**
     * Resolves to "YH_Common" and is embedded in buy error payloads, for example "YH_Common,buy()"
     * and "YH_Common,getOrderInfo()".
     */
    private String className = getClass().getSimpleName();
    /**
     * Package-private and null until loadChannel or loadBingniaoChannel assigns it; each
     * forwarding method below dereferences it without a null check.
     */
    static ChannelAPI channelApi;
    /**
     * initActivity is set by init and read by showGameSpirit, exit and the channel XML lookups in
     * buy and getOrderInfo; loginActivity is set by login and is where onLoginRsp shows its
     * argument-error toast.
     */
    private static Activity initActivity, loginActivity;
    private static ICallback initCallback;
    /**
     * init never sets this itself; it changes only through setInitStatus, and it gates login,
     * onLoginRsp, logout, buy and the upload methods.
     */
    private static boolean initialized = false;
    /**
     * Becomes true only after the reflective load in loadChannel succeeds, and nothing here resets
     * it.
     */
    private static boolean channelLoaded = false;
    /**
     * Shown by buy and cleared only by dismissProgressDialog, which is also the only place buying
     * goes back to false.
     */
    private static ProgressDialog progressDialog;
    private static boolean buying = false;

    public static YH_Common getInstance() {
        return instance;
    }

    public static Activity getInitActivity() {
        return initActivity;
    }

    public static Activity getLoginActivity() {
        return loginActivity;
    }

    // Loads the channel implementation by reflection, falling back to the test one
    public static boolean loadChannel() {
        // Looks up the class by name and calls its public static no-argument instantialize through
        // Method.invoke(null), casting the result to ChannelAPI. Exceptions thrown inside
        // instantialize arrive wrapped in InvocationTargetException and are caught below; a failed
        // cast is not among the caught types.
        Log.i("开始加载 SDK 配置");
        try {
            Class classInstance;
            classInstance = Class.forName("prj.iyinghun.platform.sdk.manager.Instantializer");
            Method method = classInstance.getMethod("instantialize");
            channelApi = (ChannelAPI) method.invoke(null);
            channelLoaded = true;
            Log.i("加载 渠道 SDK 配置 成功");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, " + "当前为母包 忽略此错误" + " . " + "error:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, " + "当前为母包 忽略此错误" + " . " + "error:" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, " + "当前为母包 忽略此错误" + " . " + "error:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, " + "当前为母包 忽略此错误" + " . " + "error:" + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, " + "当前为母包 忽略此错误" + " . " + "error:" + e.getMessage());
        }

        // Any caught failure leaves channelLoaded false, so the test implementation is installed
        // and the method returns false to tell the caller the fallback is active.
        if (!channelLoaded) {
            Log.i("开始加载 test SDK 配置");
            channelApi = TestInstantializer.instantialize();
        }
        return channelLoaded;
    }

    /**
     * Same reflective pattern on Bn_Instantializer, but every Exception is caught. On failure
     * channelApi keeps whatever implementation it already held, and channelLoaded is left
     * unchanged either way.
     */
    public static void loadBingniaoChannel() {
        Class classInstance;
        Log.i("开始加载 冰鸟SDK 配置");
        try {
            classInstance = Class.forName("prj.iyinghun.platform.sdk.manager.Bn_Instantializer");
            Method method = classInstance.getMethod("instantialize");
            channelApi = (ChannelAPI) method.invoke(null);
            Log.i("加载 冰鸟 SDK 配置 成功");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("加载 冰鸟 SDK 配置 失败 , 切换渠道失败");
        }
    }

    /**
     * Only writer of initialized; until it is called with true, login, logout, buy and the role
     * and pay uploads refuse to run.
     */
    public void setInitStatus(boolean status) {
        initialized = status;
    }

    /**
     * The initialized check comes before argument validation, so a repeat call answers INIT_OK at
     * once, without a new server check and without replacing initActivity.
     */
    @Override
    public void init(final Activity activity, final int orientation, final boolean isDebug, final String gameVersion, final ICallback callback) {
        if (initialized) {
            callback.onFinished(Constants.Init.INIT_OK, null);
            return;
        }

        // TextUtils.isEmpty treats both null and "" as an empty gameVersion.
        if (activity == null || callback == null || TextUtils.isEmpty(gameVersion)) {
            Log.e("init Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(Constants.Init.INIT_FAIL, MyCommon.jsonMsg("参数不能为null"));
            }
            return;
        }
        Log.i("init Start");
        // Stored before the server check so that showGameSpirit, exit and the order requests can
        // use it later.
        initActivity = activity;
        // The server check reports through this callback; its code picks exactly one branch below,
        // and the game's own callback is handed on rather than called here, except on INIT_FAIL.
        PlatformAppStatus.getInstance().init(activity, orientation, isDebug, gameVersion, new ICallback() {

            @Override
            public void onFinished(int code, JSONObject msg) {

                // The game's callback goes to the channel init, so the final init result the game
                // sees comes from the channel implementation.
                if (code == Constants.Server.ENTER_GAME) {
                    Log.i("init Config ENTER_GAME");
                    channelApi.getIAppStatus().init(activity, orientation, isDebug, gameVersion, callback);
                } else if (code == Constants.Server.NO_OPEN_SERVICE) {
                    Log.i("init Config NO_OPEN_SERVICE");
                    // forceMsg defaults to 1 when absent. The dialog is handed this same anonymous
                    // callback together with the server message.
                    int isForce = msg.optJSONObject("content").optInt("forceMsg", 1);
                    NoticeDialog noticeDialog = new NoticeDialog(activity, isForce);
                    noticeDialog.setMessage(msg.optJSONObject("content").optString("boardMsg"));
                    noticeDialog.setCallback(this, msg);
                    noticeDialog.show();
                } else if (code == Constants.Server.UPDATE_GAME) {
                    Log.i("init Config UPDATE_GAME");
                    String apkPath = msg.optJSONObject("content").optString("updateUrl");
                    String logPath = msg.optJSONObject("content").optString("updateMsg");
                    // optInt without a fallback yields 0 when isForce is missing or not numeric.
                    int isForce = msg.optJSONObject("content").optInt("isForce");
                    UpdateDialog updateDialog = new UpdateDialog(activity);
                    updateDialog.showDialog(isForce, logPath, apkPath, new ICallback() {

                        @Override
                        public void onFinished(int code, JSONObject msg) {
                            // Only ENTER_GAME from the update dialog continues into channel init;
                            // any other code ends here without calling the game's callback.
                            if (code == Constants.Server.ENTER_GAME) {
                                channelApi.getIAppStatus().init(activity, orientation, isDebug, gameVersion, callback);
                            }
                        }
                    });
                } else if (code == Constants.Server.SWITCH_CHANNELS) {
                    Log.i("init Config SWITCH_CHANNELS");
                    // channelApi is replaced before channel init, so that init and every later
                    // forward go to the switched implementation; if the load fails, the previously
                    // loaded implementation is used.
                    loadBingniaoChannel();
                    channelApi.getIAppStatus().init(activity, orientation, isDebug, gameVersion, callback);
                } else if (code == Constants.Init.INIT_FAIL) {
                    Log.i("init Config INIT_FAIL");
                    // The server's message is passed through unchanged. A code that matches no
                    // branch above reaches the game's callback through none of them.
                    callback.onFinished(Constants.Init.INIT_FAIL, msg);
                }
                // Runs after every branch, including failure and while a dialog is still open,
                // with null info; onUploadGameStart accepts null info.
                onUploadGameStart(activity, null);
                Statistics.report(activity);
            }
        });
    }

    /**
     * Unlike init, the initialized check here comes before the argument check. loginActivity is
     * recorded for onLoginRsp's toast.
     */
    @Override
    public void login(final Activity activity, final ICallback callback) {
        if (!initialized) {
            Log.e("Login Fail : The Game is Not Initialized");
            callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg("未初始化"));
            return;
        }
        if (activity == null || callback == null) {
            Log.e("Login Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg("参数不能为null"));
            }
            return;
        }
        Log.i("login Start");
        loginActivity = activity;

        // When isRequestYh() is true, the same game callback is handed to both PlatformAppStatus
        // and the channel login.
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().login(activity, callback);
        }
        channelApi.getIAppStatus().login(activity, callback);
    }

    /**
     * Accepts either a server envelope carrying "ret" or a flat object that must contain "userId".
     * For example
     * {"ret":0,"content":{"data":{"userId":"u1","accessToken":"t","sdkData":{"channelUid":"c1"}}}}
     * unwraps to the data object and stores uid u1, cUid c1 and token t.
     */
    @Override
    public void onLoginRsp(String info, final ICallback callback) {
        if (!initialized) {
            Log.e("onLoginRsp Fail : The Game is Not Initialized");
            callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("未初始化"));
            return;
        }
        // With empty info or a null callback only a toast is shown; no callback runs.
        if (TextUtils.isEmpty(info) || callback == null) {
            Log.e("onLoginRsp Fail : Parameter Can Not Be Empty");
            MyCommon.showText(loginActivity, "参数不能为null");
            return;
        }
        try {
            JSONObject json = new JSONObject(info);
            Log.i("onLoginRsp Start : " + info);

            if (json.has("ret")) {
                // ret defaults to 1, so a missing or non-numeric value takes the failure branch.
                int ret = json.optInt("ret", 1);
                if (ret == 0) {
                    // With ret 0 the data object replaces json, so the userId, accessToken and
                    // sdkData lookups below read from inside content.data.
                    json = json.optJSONObject("content").optJSONObject("data");
                } else {
                    Log.e("onLoginRsp Fail : The Server Returns ret != 0");
                    callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("服务器返回状态码错误"));
                    return;
                }
            } else if (!json.has("userId")) {
                Log.e("onLoginRsp Fail : Parameter is Empty");
                callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                return;
            }
            String userId = json.optString("userId", "");
            String accessToken = json.optString("accessToken", "");
            // A missing sdkData object makes optJSONObject return null; the resulting exception is
            // caught below and reported as LOGIN_RSP_FAIL.
            String channelUid = json.optJSONObject("sdkData").optString("channelUid", "");
            // All three values must be non-empty. On success the game callback hears
            // LOGIN_RSP_SUCCESS before the forwards below receive the original info string and the
            // same callback.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)&& !TextUtils.isEmpty(channelUid)) {
                UserInfo.getInstance().setUid(userId);
                UserInfo.getInstance().setcUid(channelUid);
                UserInfo.getInstance().setToken(accessToken);
                callback.onFinished(Constants.User.LOGIN_RSP_SUCCESS, MyCommon.jsonMsg("回传数据成功"));
            } else {
                Log.e("onLoginRsp Fail : Parameter is Empty");
                callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("onLoginRsp Fail : Data Exception");
            callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
            return;
        }

        // Only a response accepted above is forwarded, with the uid it has just stored.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            if (ChannelManager.getInstance().isRequestYh()) {
                PlatformAppStatus.getInstance().onLoginRsp(info, callback);
            }
            channelApi.getIAppStatus().onLoginRsp(info, callback);
        }
    }

    /**
     * Same guard order as login; the callback reaches PlatformAppStatus when isRequestYh() is true
     * and always reaches the channel logout.
     */
    @Override
    public void logout(final Activity activity, final ICallback callback) {
        if (!initialized) {
            Log.e("Logout Fail : The Game is Not Initialized");
            callback.onFinished(Constants.User.LOGOUT_FAIL, MyCommon.jsonMsg("未初始化"));
            return;
        }
        if (activity == null || callback == null) {
            Log.e("Logout Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(Constants.User.LOGOUT_FAIL, MyCommon.jsonMsg("参数不能为 null"));
            }
            return;
        }
        Log.i("Logout Start");

        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().logout(activity, callback);
        }
        channelApi.getIAppStatus().logout(activity, callback);
    }

    /**
     * After validation, a single purchase is claimed through buying and a progress dialog, then
     * one of four routes is taken: channel only, order request then channel, platform only, or
     * pay-init request then either the platform or an order request.
     */
    @Override
    public void buy(final Activity activity, final HashMap<String, Object> orderInfo, final ICallback callback) {
        if (!initialized) {
            Log.e("Buy Fail : The Game is Not Initialized");
            callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonData("未初始化", "", Constants.Buy.BUY_FAIL, className + ",buy()"));
            return;
        }

        if (activity == null || orderInfo == null || callback == null) {
            Log.e("Buy Fail : Parameter Can Not Be Empty");
            JSONObject jobject = MyCommon.jsonData("参数不能为 null", "", Constants.Buy.BUY_FAIL, className + ",buy()");
            if (callback != null) {
                callback.onFinished(Constants.Buy.BUY_FAIL, jobject);
            }
            return;
        }

        // A purchase already in progress makes this call return silently, with no callback.
        if (buying) {
            return;
        }
        // Indeterminate and not cancelable, so the user cannot close it; only
        // dismissProgressDialog removes it and clears buying.
        progressDialog = ProgressDialog.show(activity, null, "请求订单中，请稍候……", true, false);
        buying = true;
        Log.i("Buy Start");

        // An empty uid means no accepted onLoginRsp has stored one; the dialog is dismissed so
        // that a later buy can proceed.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("Buy Fail : 用户 UID 为 null");
            MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
            callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonData("当前用户 UserID 为 null", "", Constants.Buy.BUY_FAIL, className + ",buy()"));
            dismissProgressDialog();
            return;
        }

        // The dialog is dismissed as soon as the channel's buy returns, not when that purchase
        // completes.
        if (!ChannelManager.getInstance().isRequestYh()) {
            Log.i("Current Platform : PurePlatform");
            channelApi.getIAppStatus().buy(activity, orderInfo, callback);
            dismissProgressDialog();
            return;
        }

        // The dialog stays up here; getOrderInfo's callback dismisses it once the order answer
        // arrives.
        if (ChannelManager.getInstance().getPlatform().equals("bingniao")
                || ChannelManager.getInstance().isChannelB()) {
            Log.i("Current Platform : bingniao or PureChannelB ");
            getOrderInfo(activity, orderInfo, callback);
            return;
        }

        // Only the platform buy runs on this route; the channel implementation is not called.
        if (ChannelManager.getInstance().getPlatform().equals("yinghun")) {
            Log.i("Current Platform : yinghun");
            PlatformAppStatus.getInstance().buy(activity, orderInfo, callback);
            dismissProgressDialog();
            return;
        }

        // These three keys are read from orderInfo for the pay-init request and must be present.
        String price_point = orderInfo.get("amount").toString();
        String role_level = orderInfo.get("role_level").toString();
        String vip_level = orderInfo.get("vip_level").toString();
        {
            // Code 48 pays through the platform, anything else requests a channel order
            ICallback payInitCallback = new ICallback() {
                @Override
                public void onFinished(int code, JSONObject msg) {
                    if (code == Constants.Buy.OPEN_BUY) {
                        PlatformAppStatus.getInstance().buy(activity, orderInfo, callback);
                        dismissProgressDialog();
                        return;
                    }
                    getOrderInfo(activity, orderInfo, callback);
                }
            };
            // channel is the statistics channel map encoded as a URL-encoded JSON string, and
            // gameVersion is the YH_VERSION value read from the channel XML through initActivity.
            RequestParams params = new RequestParams();
            params.put("gameId", ChannelManager.getInstance().getGameID());
            params.put("channelId", ChannelManager.getInstance().getChannelID());
            params.put("appId", ChannelManager.getInstance().getAppID());
            params.put("userId", UserInfo.getInstance().getUid());
            params.put("amount", price_point);
            params.put("roleLevel", role_level);
            params.put("vipLevel", vip_level);
            params.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams()));
            params.put("gameVersion", ChannelManager.getInstance().getChannelXml(initActivity, "YH_VERSION"));
            // PlatformAppStatus.PayInitHandler receives the HTTP response and is given
            // payInitCallback to report to.
            AsyncHttpClientInstance.post("https://pay.gameplatform.example/api/init", params, new PlatformAppStatus.PayInitHandler(payInitCallback));
        }

    }

    /**
     * Requests a signed server order. On success it writes yh_order_id, sign, yh_notify_url and
     * rate into the caller's own orderInfo map before handing that map to the channel buy.
     */
    public final void getOrderInfo(final Activity activity, final HashMap<String, Object> orderInfo, final ICallback callback) {
        Log.i("GetOrderInfo Start");

        ICallback orderCallback = new ICallback() {
            @Override
            public void onFinished(int code, JSONObject msg) {
                if (code == Constants.Buy.GET_ORDER_SUCCESS) {
                    String yhOrderId = msg.optString("orderId", "");
                    String yhSign = msg.optString("sign", "");
                    String yhNotifyUrl = msg.optString("notifyUrl", "");
                    String yhExchangeRate = msg.optString("exchangeRate", "");
                    // The order counts as bad only when orderId, sign and notifyUrl are all empty.
                    // For example orderId "A1" with an empty sign and notifyUrl still goes on to
                    // the channel buy.
                    if (TextUtils.isEmpty(yhOrderId) && TextUtils.isEmpty(yhSign) && TextUtils.isEmpty(yhNotifyUrl)) {
                        MyCommon.showText(activity, "订单数据异常");
                        JSONObject jobject = MyCommon.jsonData("订单数据异常", "", Constants.Buy.BUY_FAIL, className + ",getOrderInfo()");
                        callback.onFinished(Constants.Buy.BUY_FAIL, jobject);
                    } else {
                        orderInfo.put("yh_order_id", yhOrderId);
                        orderInfo.put("sign", yhSign);
                        orderInfo.put("yh_notify_url", yhNotifyUrl);
                        orderInfo.put("rate", yhExchangeRate);
                        channelApi.getIAppStatus().buy(activity, orderInfo, callback);
                    }
                } else {
                    // The server's "msg" text is shown to the user and also placed in the BUY_FAIL
                    // payload.
                    MyCommon.showText(activity, msg.optString("msg"));
                    JSONObject jobject = MyCommon.jsonData(msg.optString("msg"), "", Constants.Buy.BUY_FAIL, className + ",getOrderInfo()");
                    callback.onFinished(Constants.Buy.BUY_FAIL, jobject);
                }
                // Reached on every branch of the order answer, so buying is cleared whether the
                // order succeeded or failed.
                dismissProgressDialog();
            }

        };
        String info = HttpParam.map2JsonURLEncodeString(Statistics.getInfoParams());

        // Maps orderInfo's snake_case keys to the request's camelCase names; a key missing from
        // orderInfo is stored as a null value.
        Map<String, Object> innerInfo = new HashMap<>();
        innerInfo.put("gameId", ChannelManager.getInstance().getGameID());
        innerInfo.put("channelId", ChannelManager.getInstance().getChannelID());
        innerInfo.put("appId", ChannelManager.getInstance().getAppID());
        innerInfo.put("roleUid", orderInfo.get("role_id"));
        innerInfo.put("roleName", orderInfo.get("role_name"));
        innerInfo.put("serverId", orderInfo.get("server_id"));
        innerInfo.put("productId", orderInfo.get("product_id"));
        innerInfo.put("productName", orderInfo.get("product_name"));
        innerInfo.put("productCount", orderInfo.get("product_count"));
        innerInfo.put("amount", orderInfo.get("amount"));
        innerInfo.put("notifyUrl", orderInfo.get("notify_url"));
        innerInfo.put("cpOrderId", orderInfo.get("cp_order_id"));

        innerInfo.put("userId", UserInfo.getInstance().getUid());
        innerInfo.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams()));

        innerInfo.put("info", info);

        // The signature covers every field put before this line; sign itself and sandbox are added
        // afterwards and so are not part of it.
        String sign = MyCommon.getSign(innerInfo);
        innerInfo.put("sign", sign);
        // Sandbox comes from the channel XML key YH_IS_SANDBOX; when that is empty, the integer 2
        // is sent instead.
        String sandbox = ChannelManager.getInstance().getChannelXml(initActivity, "YH_IS_SANDBOX");
        if(!TextUtils.isEmpty(sandbox)){
            innerInfo.put("sandbox", sandbox);
        }else {
            innerInfo.put("sandbox", 2);
        }
        // MyCommon.getMapString turns the mixed-type map into the form passed to RequestParams.
        RequestParams params = new RequestParams(MyCommon.getMapString(innerInfo));
        AsyncHttpClientInstance.post("https://pay.gameplatform.example/api/request", params, new PlatformAppStatus.OrderRequestHandler(orderCallback));
    }

    /**
     * buying is reset only when a dialog exists and is showing, and it is reset before dismiss
     * runs. Any exception from dismiss is printed and swallowed, so buying stays false even then.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                buying = false;
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty URL from ChannelManager is required, and initActivity must be set, which means
     * init has been called; failures only log.
     */
    @Override
    public void showGameSpirit(final Activity activity) {
        String url = ChannelManager.getInstance().getGameSpiritUrl();
        if (TextUtils.isEmpty(url)) {
            Log.e("ShowGameSpirit Fail : URL IS NULL");
            return;
        }
        if (activity == null || initActivity == null) {
            Log.e("ShowGameSpirit Fail : Parameter Can Not Be Empty");
            return;
        }
        Log.i("ShowGameSpirit Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().showGameSpirit(activity);
        }
        channelApi.getIAppStatus().showGameSpirit(activity);
    }

    /**
     * No initialized check, but a null initActivity (init never called) or a null argument logs
     * and returns without calling the callback.
     */
    @Override
    public void exit(final Activity activity, final ICallback callback) {
        if (activity == null || callback == null || initActivity == null) {
            Log.e("ExitGame Fail : Parameter Can Not Be Empty");
            return;
        }
        Log.i("Exit Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().exit(activity, callback);
        }
        channelApi.getIAppStatus().exit(activity, callback);
    }

    /**
     * The lifecycle forwards share one pattern: null activity logs and returns, there is no
     * initialized check, and channelApi must already be loaded.
     */
    @Override
    public void onCreate(Activity activity) {
        if (activity == null) {
            Log.e("onCreate Activity Null");
            return;
        }
        Log.i("onCreate Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onCreate(activity);
        }
        channelApi.getIAppStatus().onCreate(activity);
    }

    /**
     * Forwarded in the same order as onCreate: PlatformAppStatus first when isRequestYh() is true,
     * then the channel.
     */
    @Override
    public void onStart(Activity activity) {
        if (activity == null) {
            Log.e("onStart Activity Null");
            return;
        }
        Log.i("onStart Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onStart(activity);
        }
        channelApi.getIAppStatus().onStart(activity);
    }

    /**
     * Same pattern; only a null activity stops the forward.
     */
    @Override
    public void onRestart(Activity activity) {
        if (activity == null) {
            Log.e("onRestart Activity Null");
            return;
        }
        Log.i("onRestart Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onRestart(activity);
        }
        channelApi.getIAppStatus().onRestart(activity);
    }

    /**
     * Same pattern as the other lifecycle forwards.
     */
    @Override
    public void onPause(Activity activity) {
        if (activity == null) {
            Log.e("onPause Activity Null");
            return;
        }
        Log.i("onPause Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onPause(activity);
        }
        channelApi.getIAppStatus().onPause(activity);
    }

    /**
     * Same pattern as the other lifecycle forwards.
     */
    @Override
    public void onResume(Activity activity) {
        if (activity == null) {
            Log.e("onResume Activity Null");
            return;
        }
        Log.i("onResume Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onResume(activity);
        }
        channelApi.getIAppStatus().onResume(activity);
    }

    /**
     * Same pattern as the other lifecycle forwards.
     */
    @Override
    public void onStop(Activity activity) {
        if (activity == null) {
            Log.e("onStop Activity Null");
            return;
        }
        Log.i("onStop Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onStop(activity);
        }
        channelApi.getIAppStatus().onStop(activity);
    }

    /**
     * Same pattern; no shared state here is cleared on destroy.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (activity == null) {
            Log.e("onDestroy Activity Null");
            return;
        }
        Log.i("onDestroy Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onDestroy(activity);
        }
        channelApi.getIAppStatus().onDestroy(activity);
    }

    /**
     * A null intent is not checked and is forwarded as given.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity == null) {
            Log.e("onNewIntent Activity Null");
            return;
        }
        Log.i("onNewIntent Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onNewIntent(activity, intent);
        }
        channelApi.getIAppStatus().onNewIntent(activity, intent);
    }

    /**
     * hasFocus is logged before forwarding so that both focus gains and losses appear in the log.
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activity == null) {
            Log.e("onWindowFocusChanged Activity Null");
            return;
        }
        Log.i("onWindowFocusChanged Start , hasFocus : " + hasFocus);
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onWindowFocusChanged(activity, hasFocus);
        }
        channelApi.getIAppStatus().onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * All three result values are logged, with data printed through string concatenation, so a
     * null Intent appears as "null".
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            Log.e("onActivityResult Activity Null");
            return;
        }
        Log.i("onActivityResult Start , " + "requestCode = " + requestCode + "," + "resultCode = " + resultCode + "," + "data = " + data);
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
        channelApi.getIAppStatus().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Unlike the other uploads, this has no initialized or uid check, because init calls it with
     * null info as soon as the server check answers. It forwards through the channel's YH_Update
     * interface.
     */
    @Override
    public void onUploadGameStart(final Activity activity, final HashMap<String, Object> info) {
        if (activity == null) {
            Log.e("onUploadGameStart Parameter is empty , info = " + info);
            return;
        }
        Log.i("onUploadGameStart Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onUploadGameStart(activity, info);
        }
        channelApi.getIAppsYH_Update().onUploadGameStart(activity, info);
    }

    /**
     * Checks initialized, then the stored uid, then activity; info is not checked and may be null.
     */
    @Override
    public void onUploadLoginRsp(final Activity activity, final HashMap<String, Object> info) {
        if (!initialized) {
            Log.e("onUploadLoginRsp Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadLoginRsp Fail : UsetID 为 null ");
            return;
        }
        if (activity == null) {
            Log.e("onUploadLoginRsp Parameter is empty , info = ");
            return;
        }
        Log.i("onUploadLoginRsp Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onUploadLoginRsp(activity, info);
        }
        channelApi.getIAppsYH_Update().onUploadLoginRsp(activity, info);
    }

    /**
     * Needs initialization, a stored uid and non-null arguments; the channel receives it through
     * its Update interface, not YH_Update.
     */
    @Override
    public void onUploadCreateRole(final Activity activity, final HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onUploadCreateRole Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadCreateRole Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || userInfo == null) {
            Log.e("onUploadCreateRole Parameter is empty , userInfo = " + userInfo);
            return;
        }
        Log.i("onUploadCreateRole Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onUploadCreateRole(activity, userInfo);
        }
        channelApi.getIAppsUpdate().onUploadCreateRole(activity, userInfo);
    }

    /**
     * Same guard order and Update interface as onUploadCreateRole.
     */
    @Override
    public void onLoginRoleInfo(final Activity activity, final HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onLoginRoleInfo Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onLoginRoleInfo Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || userInfo == null) {
            Log.e("onLoginRoleInfo Parameter is empty , userInfo = " + userInfo);
            return;
        }
        Log.i("onLoginRoleInfo Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onLoginRoleInfo(activity, userInfo);
        }
        channelApi.getIAppsUpdate().onLoginRoleInfo(activity, userInfo);
    }

    /**
     * Same guard order and Update interface as onUploadCreateRole.
     */
    @Override
    public void onUpdateRoleInfo(final Activity activity, final HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onUpdateRoleInfo Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUpdateRoleInfo Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || userInfo == null) {
            Log.e("onUpdateRoleInfo Parameter is empty , userInfo = " + userInfo);
            return;
        }
        Log.i("onUpdateRoleInfo Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onUpdateRoleInfo(activity, userInfo);
        }
        channelApi.getIAppsUpdate().onUpdateRoleInfo(activity, userInfo);
    }

    /**
     * Both maps must be non-null; the guards otherwise match the other role uploads.
     */
    @Override
    public void onBuyItem(final Activity activity, final HashMap<String, Object> userInfo, final HashMap<String, Object> orderInfo) {
        if (!initialized) {
            Log.e("onBuyItem Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onBuyItem Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || userInfo == null || orderInfo == null) {
            Log.e("onBuyItem Parameter is empty , userInfo = " + userInfo + ", orderInfo = " + orderInfo);
            return;
        }
        Log.i("onBuyItem Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onBuyItem(activity, userInfo, orderInfo);
        }
        channelApi.getIAppsUpdate().onBuyItem(activity, userInfo, orderInfo);
    }

    /**
     * Same guards as the other uploads; the channel receives it through the YH_Update interface,
     * like onUploadGameStart and onUploadLoginRsp.
     */
    @Override
    public void onPayFail(final Activity activity, final HashMap<String, Object> appOrderInfo) {
        if (!initialized) {
            Log.e("onPayFail Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onPayFail Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || appOrderInfo == null) {
            Log.e("onPayFail Parameter is empty , orderInfo = " + appOrderInfo);
            return;
        }
        Log.i("onPayFail Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            PlatformAppStatus.getInstance().onPayFail(activity, appOrderInfo);
        }
        channelApi.getIAppsYH_Update().onPayFail(activity, appOrderInfo);
    }
}
