/*
 * Serves as the single entry point a game calls to initialize the SDK, open its screens, pay,
 * report login and role data, and forward lifecycle events. init stores the first activity,
 * normalizes the orientation, turns logging on and initializes SDKManager, then after one second
 * uploads start-game statistics and retries pending online-time uploads. Nearly every other public
 * method does nothing until initContext is set. Static flags stop the login screen and the
 * floating widget from opening twice. isBackground links onStop and onResume, so that online time
 * is uploaded on going to the background and timing restarts on return.
 */
package com.jaltano.sdk.union;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.account.AppLogSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.IAppStatus;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.IntenetUtil;
import com.jaltano.sdk.union.pay.PayManager;
import com.jaltano.sdk.union.statistics.UploadData;
import com.jaltano.sdk.union.ui.ActionType;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.SignUpPromptFragment;
import com.jaltano.sdk.union.ui.floatwidget.FloatButtonView;
import com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.jaltano.sdk.union.ui.webview.WebViewActivityManager;
import prj.iyinghun.platform.sdk.common.ScreenUtils;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * UnionSDK主接口类，<br>
 * 用于管理用户sdk的登录切换账号登出和支付。<br>
 * 用户可以通过此类的方法来实现以上功能。<br>
 */
public class UnionSDK implements IAppStatus {

    /************************
     * 启动初始化，与 生命周期函数
     *****************************/

    private Activity initContext;
    /**
     * Holds the activity of the most recent LOGIN request; onLoginRsp shows the floating widget on
     * it, so it stays null if no login was invoked through this class.
     */
    private Activity loginContext;

    private final static UnionSDK instance = new UnionSDK();

    /**
     * Logging stays off from class load until init switches it on.
     */
    private UnionSDK() {
        // 默认关闭Log
        Log.disableLog();
    }

    public static UnionSDK getInstance() {
        return instance;
    }

    public Activity getInitContext() {
        return this.initContext;
    }

    public Activity getLoginContext() {
        return this.loginContext;
    }

    @Override
    public void init(final Activity activity, int orientation, ICallback callback) {
        // initContext acts as the "initialized" marker checked by invokeAction, onPay, the float
        // widget and the lifecycle methods, so only the first init call sets it.
        if (initContext == null) {
            Log.d("UnionSDK init");
            initContext = activity;
            /**
             * 非支持的方向时 默认设置横屏
             */
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {

                // Only the three sensor-based orientations are kept; any other value, such as a
                // fixed portrait, is stored as sensor landscape.
                SdkInfo.getInstance().setOrientation(orientation);
            } else {
                SdkInfo.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // Logging is switched on before SDKManager.init so that its messages appear in the
            // log.
            Log.enableLog();

            SDKManager.getInstance().init(activity, callback);

            // 延迟 统计数据发送
            new Handler().postDelayed(new Runnable() {

                // The no-argument Handler posts to the Looper of the thread that called init, so
                // this runs there about one second after init returns.
                @Override
                public void run() {
                    // 运行统计数据
                    updateStartGame(activity);

                    // 检查是否有数据可以重发
                    UploadData.retryOnlineTime(activity);
                }
            }, 1000);

        } else {
            Log.d("UnionSDK init， 忽略重复初始化");
        }
    }

    /**
     * 支付页面是否存在
     *
     * @param isPayActivityPage
     */
    public void setPayActivity(boolean isPayActivityPage) {
        SDKManager.setIsPayActivity(isPayActivityPage);
    }


    /************************
     * 账户切换调用
     *****************************/

    private static ICallback saCallBack;

    /**
     * 切换账号回调
     *
     * @param saCallBack
     */
    public void setSwitchingAccountCallBack(ICallback saCallBack) {
        // Stored statically; switchingAccount refuses to open the login UI until this has been
        // set.
        UnionSDK.saCallBack = saCallBack;
    }


    /**
     * Shared by switchingAccount and the LOGIN action so that only one login screen is open at a
     * time; each login callback clears it.
     */
    private static boolean isLoginView = false;

    /**
     * 执行切换账户
     *
     * @param activity
     */
    public void switchingAccount(final Activity activity) {

        // Without a registered callback, a toast is shown and no login UI opens.
        if (saCallBack != null) {
            if (!isLoginView) {
                // FloatButtonView.isSA stays true while the account-switch login is showing and is
                // reset in the callback before the result is passed on.
                FloatButtonView.isSA = true;
                isLoginView = true;
                Log.d("invoke Login, show ui");
                ActivityContainer.invokeAction(activity, ActionType.LOGIN, null, new ICallback() {

                    @Override
                    public void onFinished(int nCode, JSONObject oJsonObjectData) {
                        FloatButtonView.isSA = false;
                        isLoginView = false;
                        saCallBack.onFinished(nCode, oJsonObjectData);
                    }
                });
            } else {
                Log.d("invoke Login, not show ui");
            }
        } else {
            Toast.makeText(activity, "调用登录失败", Toast.LENGTH_SHORT).show();
        }

    }

    /************************
     * 第三方 返回 Authorize_Code
     *****************************/

    /**
     * access_token 可为: access_token#user_id
     *
     * @param intentData
     */
    public void onLoginRsp(HashMap<String,Object> intentData, ICallback loginCallBack) {
        // A missing "uid" or "access_token" key makes toString throw; the outer catch turns that
        // into the same LOGIN_RSP_FAIL result as empty values.
        try {

            String user_id = intentData.get("uid").toString();
            String access_token = intentData.get("access_token").toString();

            if (!(TextUtils.isEmpty(user_id) || TextUtils.isEmpty(access_token))) {

                // A token like "abc#42" becomes token "abc" and uid "42"; a token without '#'
                // keeps the uid from the map.
                String[] split_access_token = access_token.split("#");
                if (split_access_token.length >= 2) {
                    access_token = split_access_token[0];
                    user_id = split_access_token[1];
                }

                UserManager.getInstance().getUserInfo().setUid(user_id);
                UserManager.getInstance().getUserInfo().setAccessToken(access_token);

                //字节跳动
                if (SDKManager.getIsTouTiaoSdk()) {
                    AppLogSDK.getInstance().setUserID(user_id);
                }

                String account = UserManager.getInstance().getUserInfo().getUserName();
                // The token is saved under the stored user name, not under the uid just set, and
                // uses initContext as the context.
                UserManager.getInstance().saveLoginToken(initContext, account, access_token);

                // A failure to show the widget is only printed, so the login still reports
                // LOGIN_RSP_SUCCESS.
                try {
                    UnionSDK.getInstance().onShowFloatWidget(loginContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                loginCallBack.onFinished(Constants.User.LOGIN_RSP_SUCCESS, null);

            } else {
                loginCallBack.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("参数缺失"));
            }
        } catch (Exception e) {
            loginCallBack.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("参数缺失"));
        }
    }

    /************************
     * SDK 页面调用
     *****************************/

    /**
     * 页面调用。<br>
     *
     * @param activity 要弹出新页面的Activity
     * @param id       弹出页面功能标识
     * @param bundle   参数，用于传递给目标业务
     * @param callback 回调函数, 用于接收到数据
     */
    public void invokeAction(final Activity activity, int id, Bundle bundle,
                             final ICallback callback) {
        /**
         * 初始化完成之前, 只允许进行退出操作
         */
        if (initContext == null && id != ActionType.QUIT) {
            // Until init has run, QUIT is the only action allowed; every other id shows a message
            // and returns without calling the callback.
            MyCommon.showText(activity, "请先初始化");
            return;
        }

        switch (id) {
            case ActionType.LOGIN: // 登录
                // Recorded before the checks below, so it updates even when no login screen is
                // shown.
                loginContext = activity;
                Log.d("invoke Login");
                if (!isLoginView) {
                    // When SignUpPromptFragment.isLogin is false, the request ends here without
                    // showing UI or calling the callback.
                    if (SignUpPromptFragment.isLogin) {
                        isLoginView = true;
                        Log.d("invoke Login, show ui");
                        ActivityContainer.invokeAction(activity, id, bundle, new ICallback() {
                            @Override
                            public void onFinished(int nCode, JSONObject oJsonObjectData) {
                                isLoginView = false;
                                try {
                                    // For SDK type 3 the IMEI is appended, e.g. code "c1" becomes
                                    // "c1,<IMEI>"; with type 2 the data is passed through
                                    // unchanged. If the JSON is null, the exception is caught and
                                    // the callback still receives null.
                                    String code = oJsonObjectData.optString("authorize_code", "");
                                    if (SDKManager.getMySdkType() == 3) {
                                        oJsonObjectData.put("authorize_code", code + "," + SDKManager.getInstance().getIMEI());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callback.onFinished(nCode, oJsonObjectData);
                            }
                        });
                    }
                    break;
                } else {
                    Log.d("invoke Login, not show ui");
                    break;
                }
            case ActionType.SIGN_UP:
                ActivityContainer.invokeAction(activity, id, bundle, new ICallback() {
                    @Override
                    public void onFinished(int status, JSONObject extra) {
                        callback.onFinished(status, extra);
                    }

                });
                break;
            case ActionType.QUIT: // 游戏退出
                ActivityContainer.invokeAction(activity, id, bundle, new ICallback() {
                    @Override
                    public void onFinished(int nCode, JSONObject oJsonObjectData) {
                        // On QUIT_GAME, online time is uploaded before the game's callback runs;
                        // every other code is forwarded unchanged.
                        if (nCode == Constants.User.QUIT_GAME) {
                            UploadData.uploadOnlineTime();//退出游戏主动上报
                            callback.onFinished(nCode, oJsonObjectData);
                        } else {
                            callback.onFinished(nCode, oJsonObjectData);
                        }
                    }
                });
                break;
            case ActionType.USER_CENTER: // 用户中心
            case ActionType.BIND_TEL: // 绑定手机
            case ActionType.ACTIVITY_CENTER: // 活动中心
            case ActionType.HOME_PAGE: // 官网
            case ActionType.GIFT: // 礼包
                // These five page actions open a WebView screen rather than going through
                // ActivityContainer.
                WebViewActivityManager.getInstance().startWebViewActivity(activity, id, bundle, callback);
                break;
            default:
                // Any other id, including ones not listed here, goes straight to ActivityContainer
                // with the caller's callback.
                ActivityContainer.invokeAction(activity, id, bundle, callback);
                break;
        }
    }

    /************************
     * SDK 支付调用
     *****************************/

    public void onPay(final Activity activity,
                      final HashMap<String, Object> params, final ICallback callback) {
        Log.d("UnionSDK onPay");
        // Before init, only a toast is shown and the callback is never called.
        if (initContext != null) {

            // The game's callback runs first; the tracker purchase report follows, and any error
            // in it is caught and only printed.
            ICallback payCallBack = new ICallback() {
                @Override
                public void onFinished(int nCode, JSONObject oJsonObjectData) {
                    callback.onFinished(nCode, oJsonObjectData);
                    Log.d("Enter Custom Buy Callback");

                    try {//字节跳动
                        if (SDKManager.getIsTouTiaoSdk()) {
                            // A missing "product", "product_id" or "total_fee" key throws here and
                            // skips the report without affecting the callback already made.
                            String name = params.get("product").toString();
                            String payment_channel = "平台支付";
                            String product_id = params.get("product_id").toString();
                            //订单金额：total_fee / 100，过滤金额。
                            int amount = Double.valueOf(params.get("total_fee").toString()).intValue() / 100;
                            //支付状态：为true时表示支付成功，false表示支付失败
                            boolean buySuccess = (nCode == 0x20);

                            // The amount comes from total_fee divided by 100 with integer
                            // division, e.g. "1999" becomes 1999.0, then 1999, then 19. Only code
                            // 0x20 (32) counts as a successful purchase.
                            AppLogSDK.getInstance().buy(name, product_id, payment_channel, buySuccess, amount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // When real-name checking is off, payment starts at once; otherwise it waits for the
            // asynchronous check below.
            if (!SDKManager.getIsRealName()) {
                PayManager.getInstance().invokePay(activity, params, payCallBack);
            } else {
                //获取实名认证信息
                String uid = UserManager.getInstance().getUserInfo().getUserName();
                // The value named uid holds the stored user name.
                UserAction.getInstance().checkRealName(uid, new ICallback() {

                    @Override
                    public void onFinished(int code, JSONObject jsonObjectData) {
                        // 38 means the check request succeeded; any other code stops the payment
                        // with a toast and a failure (33).
                        if (code == 38) {
                            // Payment is blocked only when isOpen is true and both name and id are
                            // empty; that path opens action 49 with type "pay" and reports 33. A
                            // JSON parsing error falls through to payment.
                            try {
                                //未实名则进行如下处理
                                String name = jsonObjectData.getString("name");
                                String cid = jsonObjectData.getString("id");
                                boolean isOpen = jsonObjectData.getBoolean("isOpen");
                                if (isOpen) {
                                    if (TextUtils.isEmpty(name) && TextUtils.isEmpty(cid)) {
                                        MyCommon.showText(activity, "由于账号未实名认证,暂时不能使用支付功能");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", "pay");
                                        ActivityContainer.invokeAction(activity, 49, bundle, null);
                                        callback.onFinished(33, MyCommon.jsonMsg("由于账号未实名认证,暂时不能使用支付功能"));
                                        return;
                                    } else {
                                        Log.d("Current Account is RealName");
                                    }
                                }

                            } catch (Exception e) {
                                Log.d("RealName Analysis Fail");
                            }

                            PayManager.getInstance().invokePay(activity, params, payCallBack);
                        } else { //网络请求failure
                            Log.d("Request RealName API Fail");
                            MyCommon.showText(activity, "请求支付失败");
                            callback.onFinished(33, MyCommon.jsonMsg("请求支付失败"));
                        }
                    }
                });
            }
        } else {
            Toast.makeText(activity, "请先初始化", Toast.LENGTH_SHORT).show();
        }
    }

    /************************
     * 自定义跳转 StartActivityForResult
     *****************************/

    /**
     * 其他Activity返回数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {

        // Only logs; results from other activities are not handled here.
        Log.d("UnionSDK onActivityResult");
    }


    /************************
     * 提供给第三方SDK，浮动窗口
     *****************************/

    private static boolean isFloatWidgetShowed = false;

    public void onShowFloatWidget(final Activity activity) {
        Log.i("onShowFloatWidget");
        try {
            if (initContext != null) {
                // The static flag keeps a second widget from being added; it is cleared in
                // onCloseFloatWidget and in onDestroy.
                if(isFloatWidgetShowed) {
                    return;
                }
                isFloatWidgetShowed = true;
                FloatWindowSmallView.showFloatWindow(activity);
            } else {
                MyCommon.showText(activity, "请先初始化");
            }

        }catch (Exception e) {
            android.util.Log.w("UnionSDK.java", "Floatwidget Load Fail\n"+e.getMessage());
        }
    }

    public void onCloseFloatWidget() {
        // The flag is cleared before destroying the window, so a later onShowFloatWidget can add
        // it again even if the destroy throws.
        isFloatWidgetShowed = false;
        try {
           FloatWindowSmallView.onDestroy();
        }catch (Exception e) {
            android.util.Log.w("UnionSDK.java", "Floatwidget Close Fail\n"+e.getMessage());
        }
    }

    /************************
     * 数据统计
     *****************************/

    // 游戏启动
    private void updateStartGame(final Activity activity) {
        // The start-game event collects channel, device, screen, OS, network and SDK-version
        // fields; the "imsi" key carries the getIMEI value. The response handlers only log the
        // result.
        String app_key = SDKManager.getInstance().getAppKey();
        String network = IntenetUtil.getNetworkType(activity);
        HashMap<String, Object> eventEx = new HashMap<String, Object>();
        eventEx.put("channel", SDKManager.getInstance().getChannelId());
        eventEx.put("deviceid", SDKManager.getInstance().getDeviceId());
        eventEx.put("screen_size", ScreenUtils.getScreen(activity));
        eventEx.put("device_name", SDKManager.getInstance().getDeviceName());
        eventEx.put("os_version", SDKManager.getInstance().getAndroidVersion());
        eventEx.put("ad_id", SDKManager.getInstance().getADID());
        eventEx.put("and_id", SDKManager.getInstance().getAndroidID());
        eventEx.put("network", network);
        eventEx.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        eventEx.put("imsi", SDKManager.getInstance().getIMEI());
        UploadData.uploadStartGame(app_key, eventEx, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                Log.d("updateStartGame Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Log.d("updateStartGame Failuer");
            }
        });
    }


    // 游戏内用户登录、创建角色、升级时， 需要回调此数据， 否则无法统计
    public void initRoleInfo(HashMap<String, Object> gameUserInfo) {

        String app_key = SDKManager.getInstance().getAppKey();
        // Reads initContext for the network type and screen size, so this needs init to have run;
        // the device fields are the same set used by updateStartGame.
        String network = IntenetUtil.getNetworkType(initContext);
        HashMap<String, Object> eventEx = new HashMap<String, Object>();
        eventEx.put("channel", SDKManager.getInstance().getChannelId());
        eventEx.put("deviceid", SDKManager.getInstance().getDeviceId());
        eventEx.put("screen_size", ScreenUtils.getScreen(initContext));
        eventEx.put("device_name", SDKManager.getInstance().getDeviceName());
        eventEx.put("os_version", SDKManager.getInstance().getAndroidVersion());
        eventEx.put("ad_id", SDKManager.getInstance().getADID());
        eventEx.put("and_id", SDKManager.getInstance().getAndroidID());
        eventEx.put("network", network);
        eventEx.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        eventEx.put("imsi", SDKManager.getInstance().getIMEI());
        // The game-provided map is sent alongside the device fields; callers are expected to
        // report on login, role creation and level-up.
        UploadData.uploadLoginInfo(app_key, eventEx, gameUserInfo,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, String responseString) {
                        Log.d("initRoleInfo Success");
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, String responseString,
                                          Throwable throwable) {
                        Log.d("initRoleInfo Failuer");
                    }
                });
    }


    // 提交角色信息（角色升级）
    public void updateRoleInfo(HashMap<String, Object> gameUserInfo) {

        String app_key = SDKManager.getInstance().getAppKey();
        String network = IntenetUtil.getNetworkType(initContext);
        HashMap<String, Object> eventEx = new HashMap<String, Object>();
        eventEx.put("channel", SDKManager.getInstance().getChannelId());
        eventEx.put("deviceid", SDKManager.getInstance().getDeviceId());
        eventEx.put("screen_size", ScreenUtils.getScreen(initContext));
        eventEx.put("device_name", SDKManager.getInstance().getDeviceName());
        eventEx.put("os_version", SDKManager.getInstance().getAndroidVersion());
        eventEx.put("ad_id", SDKManager.getInstance().getADID());
        eventEx.put("and_id", SDKManager.getInstance().getAndroidID());
        eventEx.put("network", network);
        eventEx.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        eventEx.put("imsi", SDKManager.getInstance().getIMEI());
        // Same payload as initRoleInfo, sent through uploadRoleInfo instead.
        UploadData.uploadRoleInfo(app_key, eventEx, gameUserInfo,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, String responseString) {
                        Log.d("updateRoleInfo Success");
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, String responseString,
                                          Throwable throwable) {
                        Log.d("updateRoleInfo Failuer");
                    }
                });
    }


    /************************
     * 设备生命周期
     *****************************/

    @Override
    /**
     * 生命周期，onPause
     */
    public void onPause(Activity activity) {
        Log.i("UnionSDK onPause");

        // Before init, all four lifecycle methods return right after logging.
        if (initContext == null) {
            return;
        }

        //字节跳动
        if (SDKManager.getIsTouTiaoSdk()) {
            AppLogSDK.getInstance().onPause(activity);
        }

        // Pausing also closes any open popup from the float window; onStop does the same.
        FloatWindowSmallView.onPause();
        FloatWindowSmallView.onClosePopupWindow();
    }

    @Override
    /**
     * 生命周期，onResume
     */

    public void onResume(Activity activity) {
        Log.i("UnionSDK onResume");

        if (initContext == null) {
            return;
        }

        FloatWindowSmallView.onResume();

        //字节跳动
        if (SDKManager.getIsTouTiaoSdk()) {
            AppLogSDK.getInstance().onResume(activity);
        }

        //应用回到前台时，重新开始统计在线时长
        if (isBackground && MyCommon.isAppOnForeground(activity)) {
            Log.i("示例平台 , 应用回到 前台");
            isBackground = false;
            UploadData.initStartTime();
        }
    }

    /**
     * 生命周期，onStop
     *
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {
        Log.i("UnionSDK onStop");
        if (initContext == null) {
            return;
        }

        FloatWindowSmallView.onPause();
        FloatWindowSmallView.onClosePopupWindow();
        // Online time is uploaded only when the app as a whole has left the foreground, not
        // whenever a single activity stops.
        if (!MyCommon.isAppOnForeground(activity)) {
            Log.i("示例平台 , 应用进入 后台");
            isBackground = true;
            UploadData.uploadOnlineTime();
        }
    }

    @Override
    /**
     * 生命周期，onDestroy
     */
    public void onDestroy(Activity activity) {
        Log.i("UnionSDK onDestroy");
        if (initContext == null) {
            return;
        }

        // Clearing the flag lets onShowFloatWidget add the widget again after a destroy.
        isFloatWidgetShowed = false;
        FloatWindowSmallView.onDestroy();
        FloatWindowSmallView.onClosePopupWindow();
    }


    /**
     * Starts false and is flipped by onStop and onResume; it is static, so it is shared across all
     * activities.
     */
    private static boolean isBackground = false;

}
