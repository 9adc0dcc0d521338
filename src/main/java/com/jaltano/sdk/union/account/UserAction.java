/*
 * Implements the account operations of the SDK as one shared object that calls an account server
 * over HTTP: password, token and SMS login, normal and quick registration, SMS codes, password
 * changes, phone binding and unbinding, and real-name binding and checks. Most methods read the
 * app key and channel from SDKManager and fill a RequestParams form. Many also build a signature
 * by joining fields as key=value with & and hashing that string with Cryptography.md5. Each
 * request runs asynchronously through AsyncHttpClientInstance or RetryRequest. An anonymous
 * TextHttpResponseHandler parses the JSON reply, reads its ret code and hands a Constants.User
 * code plus a JSONObject to the caller's ICallback. User names ending in .s are routed to the
 * second host by isPointS, and checkRealName also stores the server date in the realNameTime
 * fields.
 */
package com.jaltano.sdk.union.account;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.iapi.IUserAction;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.network.RetryRequest;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.HttpParam;
import com.jaltano.sdk.union.util.Time;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public request method returns right after queuing its HTTP call; results reach the caller
 * only later, through the ICallback from the response handler.
 */
public class UserAction implements IUserAction {
    private static final String TAG = "UNIONSDK";

    /**
     * Built during class initialisation, so getInstance never returns null and every caller shares
     * this object and its realNameTime fields.
     */
    private static UserAction instance = new UserAction();
    private static UserInfo userInfo;

    /**
     * Request field names and type values. The private keys are used only inside this class, both
     * when filling RequestParams and when building signature strings, so renaming one changes both
     * the sent form and the signed text.
     */
    public static class PARAMS {

        // 接口参数定义
        public static final String SALT = "jh_sign";     // 签名盐值字段

        // 短信参数
        public static final String SMS_LOGIN = "smslogin";   // 登陆
        public static final String SMS_REG = "smsreg";   // 注册
        public static final String TYPE_RESET = "reset";   // 重置密码
        public static final String TYPE_BIND = "bind";   // 绑定电话
        public static final String TYPE_UNBIND = "unbind";   // 解绑、取消绑定
        private static final String USER_NAME = "user_name";     // 玩家注册填写的用户名

        private static final String SIGN = "sign";     // 签名

        private static final String USERNAME = "username";   // 实名认证字段
        private static final String ID_CARD = "id"; // 身份证
        private static final String NAME = "name";    // 真实姓名
        /**
         * Key for the access token, sent by tokenLogin and unBindTel and chosen by realName when
         * no password is given.
         */
        private static final String TOKEN = "access_token";    // AccessToken


        // short message service parameters
        private static final String CODE = "code";     // 短信验证码
        /**
         * Each request takes its value from one Time.unixTime() call and puts that same string
         * into both the signature and the form; calling it twice could make them differ.
         */
        private static final String TIME = "time";         // 时间戳
        private static final String TEL_NUM = "tel_num";  // 手机号
        private static final String TYPE = "type";     // reset 修改密码 bind 绑定手机号

        private static final String CURRENT_PASSWORD = "cur_password";  // 当前密码
        private static final String NEW_PASSWORD = "new_password";      // 新密码
    }

    /**
     * No lazy creation or locking is needed because the field is assigned once when the class is
     * initialised.
     */
    public static UserAction getInstance() {
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private UserAction() {
    }

    /**
     * Empty until checkRealName gets an HTTP success. It then holds the date as year-month-day,
     * taken from the reply header or, if that cannot be parsed, from the device clock.
     */
    public String realNameTime = "";

    /**
     * Holds hour:minute from the same date as realNameTime and is written in the same step.
     */
    private String realNameTime2 = "";

    /**
     * 用户名密码登录
     * @param user_name
     * @param password
     * @param callback
     */
    @Override
    public void login(final String user_name,String password, final ICallback callback) {
        // App key and channel are read from SDKManager on every call, so a change there applies to
        // the next login.
        String appKey = SDKManager.getInstance().getAppKey();
        String channelId = SDKManager.getInstance().getChannelId();
        String time = Time.unixTime();

        // Fields must stay in exactly this order and unencoded, with time last and no salt,
        // because the server rebuilds the same text to check the hash. Example: key K, channel C,
        // password p, user u and time T give
        // jh_app_id=K&jh_channel_id=C&password=p&user_name=u&time=T.
        String temp = "jh_app_id" + "=" + appKey
                + "&" + "jh_channel_id" + "=" + channelId
                + "&" + "password" + "=" + password
                + "&" + PARAMS.USER_NAME + "=" + user_name
                + "&" + PARAMS.TIME + "=" + time;

        String sign = Cryptography.md5(temp);

        // The form carries the same values as the signed text plus the sign itself; the order of
        // these put calls does not affect the signature.
        RequestParams params = new RequestParams();

        params.put("jh_app_id", appKey);
        params.put(PARAMS.USER_NAME, user_name);
        params.put("jh_channel_id", channelId);
        params.put("password", password);

        params.put(PARAMS.TIME, time);
        params.put(PARAMS.SIGN, sign);

        Log.i("sign: " + sign);

        // Example: isPointS("player.s") is true, so that name goes to the second host, while
        // "player" or "s" stays on the first.
        String requestUrl = "https://oauth.account-center.example/oauth/authorize";
        if (isPointS(user_name)) {
            requestUrl = "https://oauth2.account-center.example/oauth/authorize";
        }

        Log.d(requestUrl);
        // The third argument is a label passed to postWithRetry; tokenLogin passes the same label.
        AsyncHttpClientInstance.postWithRetry(requestUrl, params,"login", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("request to server fail. \nstatusCode=" + i + "\nresponseString=" + s);
                callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("网络异常~"));

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.i(TAG, "statusCode: " + i + ", json response: " + s);

                try {
                    JSONObject object = new JSONObject(s);

                    // optInt yields 0 when ret is missing or not numeric, so such a reply goes
                    // through the same checks as a real code of 0.
                    int ret = object.optInt("ret", 0);

                    if (ret == Constants.Server.CODE_OK) {     // 登录成功
                        // getString throws if content is absent; the catch below then reports
                        // LOGIN_FAIL instead of a success with no data.
                        String content= object.getString("content");

                        // makeLoginResponse receives null, the user name typed by the caller and
                        // the raw content string, and its result is what the caller gets on
                        // success.
                        callback.onFinished(Constants.User.LOGIN_SUCCESS, UserInfo.makeLoginResponse(null, user_name, content));

                    } else if (ret == Constants.Server.CODE_REAL_NAME) {
                        // ret 为 5：限制登录
                        callback.onFinished(Constants.User.REAL_NAME, MyCommon.jsonMsg(object.optString("msg")));
                    } else {
                        // Default text, kept when the reply has no msg field.
                        String msg = "登录失败";
                        if (object.has("msg")) {
                            msg = object.optString("msg", msg);
                        }

                        callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg(msg));
                    }

                } catch (Exception e) {
                    // Bad JSON and a missing content field both end here and are reported as
                    // LOGIN_FAIL.
                    e.printStackTrace();
                    Log.e("parser server response json exception, error=" + e.getMessage());
                    callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("登录失败"));
                }
            }
        });
    }

    /**
     * token 登录
     * @param user_name
     * @param access_token
     * @param callback
     */
    public void tokenLogin(final String user_name, String access_token, final ICallback callback) {
        // Unlike login, this request carries no app key, no time and no signature: only the access
        // token and the channel id are sent.
        String channelId = SDKManager.getInstance().getChannelId();

        RequestParams params = new RequestParams();

        params.put(PARAMS.TOKEN, access_token);
        params.put("jh_channel_id", channelId);

        // Always the first host. There is no isPointS check for token logins, even when user_name
        // ends in .s.
        String requestUrl = "https://oauth.account-center.example/oauth/tokenAuthorize";

        AsyncHttpClientInstance.postWithRetry(requestUrl, params,"login", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("request to server fail. \nstatusCode=" + i + "\nresponseString=" + s);
                callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("网络异常~"));

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.i(TAG, "statusCode: " + i + ", json response: " + s);

                try {
                    JSONObject object = new JSONObject(s);

                    int ret = object.optInt("ret", 0);

                    if (ret == Constants.Server.CODE_OK) {     // 登录成功
                        String content= object.getString("content");

                        // user_name is never sent to the server; it only goes into
                        // makeLoginResponse together with the reply content.
                        callback.onFinished(Constants.User.LOGIN_SUCCESS, UserInfo.makeLoginResponse(null, user_name, content));

                    } else if (ret == Constants.Server.CODE_REAL_NAME) {
                        // ret 为 5：限制登录
                        callback.onFinished(Constants.User.REAL_NAME, MyCommon.jsonMsg(object.optString("msg")));
                    } else {
                        String msg = "登录失败";
                        if (object.has("msg")) {
                            msg = object.optString("msg", msg);
                        }

                        callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg(msg));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("parser server response json exception, error=" + e.getMessage());
                    callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("登录失败"));
                }
            }
        });

    }

    /**
     * Wraps a message as {"msg": ...}. The key is put with an empty string first, so it is present
     * even when msg is null or empty, which TextUtils.isEmpty treats alike.
     */
    public JSONObject jsonData(String msg){
        JSONObject object = new JSONObject();
        try {
            object.put("msg","");
            if(!TextUtils.isEmpty(msg)){
                object.put("msg",msg);
            }
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * This hook and logout have no body here: calling them does nothing and notifies no callback.
     */
    @Override
    public void switchAccount() {
    }

    @Override
    public void logout() {

    }

    @Override
    public void signUp(String userName, String password, boolean isQuickSignUp, final ICallback callback) {
        // 注册
        String appKey = SDKManager.getInstance().getAppKey();
        // Registration request; note that this form uses the key jh_channel, not jh_channel_id as
        // login does.
        String channelId = SDKManager.getInstance().getChannelId();
        String time = Time.unixTime();

        // Device details from SDKManager, sent as JSON in extra_data. getQuickSignUpInfo and
        // getDeviceInfo build the same keys, so a new field has to be added in all three places.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extra.put("android_version", SDKManager.getInstance().getAndroidVersion());
        extra.put("device_id", SDKManager.getInstance().getDeviceId());
        extra.put("device_name", SDKManager.getInstance().getDeviceName());
        extra.put("imei", SDKManager.getInstance().getIMEI());
        extra.put("ad_id", SDKManager.getInstance().getADID());
        extra.put("and_id", SDKManager.getInstance().getAndroidID());
        extra.put("os", "Android");   // 移动平台标识 Android 平台
        extra.put("jh_channel", SDKManager.getInstance().getChannelId());
        extra.put("sdk_version", SDKManager.getInstance().getMySDKVersion());

        // The signed text calls map2JsonString again on the same, unmodified HashMap. Its
        // iteration order does not change between the calls, so both yield the same JSON as long
        // as that helper is deterministic.
        String extraJsonString = HttpParam.map2JsonString(extra);

        android.util.Log.d(TAG, "extra: " + extraJsonString);
        android.util.Log.d(TAG, "map2JsonString: " + HttpParam.map2JsonString(extra));

        String temp = null;
        try {
            // Keys are in alphabetical order. extra_data, app key, channel and time are
            // URL-encoded as UTF-8, while password and user_name go in raw, and the salt pair
            // appears only here. Example: a { in the JSON is signed as %7B.
            temp = "extra_data" + "=" + URLEncoder.encode(HttpParam.map2JsonString(extra), "UTF-8") + "&"
                    + "jh_app_id" + "=" + URLEncoder.encode(appKey, "UTF-8") + "&"
                    + "jh_channel" + "=" + URLEncoder.encode(channelId, "UTF-8") + "&"
                    + PARAMS.SALT + "=" + "YOUR_SIGN_SALT" + "&"
                    + "password" + "=" + password + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8") + "&"
                    + PARAMS.USER_NAME + "=" + userName;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice; if it were, temp would still be null when hashed.
            e.printStackTrace();
        }

        String sign = Cryptography.md5(temp);

        RequestParams params = new RequestParams();

        params.put("jh_app_id", appKey);
        params.put("jh_channel", channelId);
        params.put("extra_data", extraJsonString);
        params.put(PARAMS.USER_NAME, userName);
        params.put("password", password);

        params.put(PARAMS.TIME, time);
        params.put(PARAMS.SIGN, sign);

        // A quick sign-up switches to the /slave path on the second host; otherwise the first host
        // is used.
        String requestUrl = "https://oauth.account-center.example/user/userRegV3";
        if (isQuickSignUp) {
            requestUrl = "https://oauth2.account-center.example/user/userRegV3/slave";
        }

        Log.d(requestUrl);
        AsyncHttpClientInstance.postWithRetry(requestUrl, params,"sign_up", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                android.util.Log.d(TAG, "sign up request fail. " + "\n" + "statusCode: " + i + "\n" + "responseString: " + s + "\n" + "error: " + throwable);
                callback.onFinished(Constants.User.SIGN_UP_FAIL, MyCommon.jsonMsg("网络出错啦~"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.d(TAG, "server response: " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // On success the callback echoes the name and password the caller supplied,
                    // not values taken from the server reply.
                    if (object.optInt("ret", 0) == Constants.Server.CODE_OK) {
                        // 注册成功，回调玩家账号&密码
                        JSONObject response = new JSONObject();
                        response.put(PARAMS.USER_NAME, userName);
                        response.put("password", password);

                        android.util.Log.i(TAG, "user_name: " + userName);

                        callback.onFinished(Constants.User.SIGN_UP_SUCCESS, response);

                    } else {
                        JSONObject response = new JSONObject();
                        // Uses the server's msg when present, else a local default text.
                        response.put("msg", object.optString("msg", "注册失败"));

                        callback.onFinished(Constants.User.SIGN_UP_FAIL, response);
                    }
                } catch (Exception e) {
                    android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
                    e.printStackTrace();
                    callback.onFinished(Constants.User.SIGN_UP_FAIL, MyCommon.jsonMsg("注册异常~"));
                }
            }
        });
    }

    @Override
    public void quitSignUp(ICallback callback) {
    }

    /**
     * Asks the server to generate a user name and password. It uses the same device extra_data and
     * salted signing as signUp, but neither the signature nor the form contains a password or
     * user_name.
     */
    @Override
    public void getQuickSignUpInfo(final ICallback callback) {
        // 获取快速注册用户名 & 密码
        String appKey = SDKManager.getInstance().getAppKey();
        String channelId = SDKManager.getInstance().getChannelId();
        String time = Time.unixTime();

        HashMap<String, Object> extra = new HashMap<>();
        extra.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extra.put("android_version", SDKManager.getInstance().getAndroidVersion());
        extra.put("device_id", SDKManager.getInstance().getDeviceId());
        extra.put("device_name", SDKManager.getInstance().getDeviceName());
        extra.put("imei", SDKManager.getInstance().getIMEI());
        extra.put("ad_id", SDKManager.getInstance().getADID());
        extra.put("and_id", SDKManager.getInstance().getAndroidID());
        extra.put("os", "Android");   // 移动平台标识 Android 平台
        extra.put("jh_channel", SDKManager.getInstance().getChannelId());
        extra.put("sdk_version", SDKManager.getInstance().getMySDKVersion());

        String extraJsonString = HttpParam.map2JsonString(extra);

        android.util.Log.d(TAG, "extra: " + extraJsonString);

        String temp = null;
        try {
            // Signed order: extra_data, jh_app_id, jh_channel, jh_sign, time; every value except
            // the salt is URL-encoded.
            temp = "extra_data" + "=" + URLEncoder.encode(extraJsonString, "UTF-8") + "&"
                    + "jh_app_id" + "=" + URLEncoder.encode(appKey, "UTF-8") + "&"
                    + "jh_channel" + "=" + URLEncoder.encode(channelId, "UTF-8") + "&"
                    + PARAMS.SALT + "=" + "YOUR_SIGN_SALT" + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        android.util.Log.d(TAG, "sign up, message: " + "\n" + temp);
        String sign = Cryptography.md5(temp);

        RequestParams params = new RequestParams();

        params.put("jh_app_id", appKey);
        params.put("jh_channel", channelId);
        params.put("extra_data", extraJsonString);

        params.put(PARAMS.TIME, time);
        params.put(PARAMS.SIGN, sign);

        // The endpoint comes from RetryRequest rather than from a literal as in the other methods.
        String requestUrl = RetryRequest.getInstance().getSign_Up_Info_Url();
        Log.d(requestUrl);
        AsyncHttpClientInstance.postWithRetry(requestUrl, params,"get_sign_up_info", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                android.util.Log.d(TAG, "sign up request fail. " + "\n" + "statusCode: " + i + "\n" + "responseString: " + s + "\n" + "error: " + throwable);
                callback.onFinished(Constants.User.SIGN_UP_FAIL, MyCommon.jsonMsg("获取注册信息失败~"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.d(TAG, "server response: " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("ret", 0) == Constants.Server.CODE_OK) {
                        // content 格式为 用户名|密码
                        String content = object.getString("content");
                        // content is read as name|password, and the pipe is escaped because split
                        // takes a regex. Example: "u1|p2" gives u1 and p2. Content without a pipe
                        // gives one element, so split[1] throws and the catch reports
                        // SIGN_UP_FAIL.
                        String[] split = content.split("\\|");
                        String userName = split[0];
                        String password = split[1];
                        JSONObject response = new JSONObject();

                        response.put(PARAMS.USER_NAME, userName);
                        response.put("password", password);

                        android.util.Log.i(TAG, "user_name: " + userName);

                        // Uses the same SIGN_UP_SUCCESS code as signUp, so callers tell the two
                        // apart only by which method they called.
                        callback.onFinished(Constants.User.SIGN_UP_SUCCESS, response);

                    } else {
                        JSONObject response = new JSONObject();
                        response.put("msg", object.optString("msg", "木有加载粗来"));

                        callback.onFinished(Constants.User.SIGN_UP_FAIL, response);
                    }
                } catch (Exception e) {
                    android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
                    e.printStackTrace();
                    callback.onFinished(Constants.User.SIGN_UP_FAIL, MyCommon.jsonMsg("获取注册信息异常~"));
                }
            }
        });
    }

    @Override
    public void requestSMSCode(String phoneNum, String type, final ICallback callback) {
        // 获取验证码
        String time = Time.unixTime();
        // Only app key, phone number, type, salt and time are signed; the channel is neither
        // signed nor sent.
        String appKey = SDKManager.getInstance().getAppKey();

        String temp = null;
        try {
            // Only jh_app_id is URL-encoded here; phone number, type and time go in raw, and the
            // form must carry the same values.
            temp = "jh_app_id" + "=" + URLEncoder.encode(appKey, "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + phoneNum + "&"
                    + PARAMS.TYPE + "=" + type + "&"
                    + PARAMS.SALT + "=" + "YOUR_SIGN_SALT" + "&"
                    + PARAMS.TIME + "=" + time;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(temp);

        android.util.Log.i(TAG, "message: " + temp);
        android.util.Log.i(TAG, "sign: " + sign);

        RequestParams params = new RequestParams();

        params.put("jh_app_id", appKey);
        params.put(PARAMS.TEL_NUM, phoneNum);
        params.put(PARAMS.TYPE, type);

        params.put(PARAMS.TIME, time);
        params.put(PARAMS.SIGN, sign);

        String requestUrl = "https://oauth.account-center.example/user/sendCode";
        // Type 3, read through the static getMySdkType, changes only the path; the form and the
        // signature stay the same.
        if (SDKManager.getMySdkType() == 3) {  // SDK 类型 3 使用单独的接口
            requestUrl = "https://oauth.account-center.example/user/yhSendCode";
        }

        // Sent with post rather than postWithRetry; a transport failure is reported as
        // NET_WORK_REQUEST_FAIL.
        AsyncHttpClientInstance.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                android.util.Log.i(TAG, "requestSMSCode onFailure, maybe net work is unreachable. error: " + s);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, MyCommon.jsonMsg("网络出错啦~"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.i(TAG, "requestSMSCode, server response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    int ret = object.optInt("ret", 0);
                    JSONObject response = new JSONObject();

                    if (ret == Constants.Server.CODE_OK) {
                        // 成功时 content 为验证码，失败时 msg 为错误信息
                        String smsCode = object.optString("content");
                        // The server's content is handed back under sms_code. optString gives an
                        // empty string when content is missing, and that case is still reported as
                        // SEND_SMS_CODE_SUCCESS.
                        response.put("sms_code", smsCode);

                        callback.onFinished(Constants.User.SEND_SMS_CODE_SUCCESS, response);
                    } else {
                        String msg = object.optString("msg", "木有拿到验证码~");

                        response.put("msg", msg);
                        callback.onFinished(Constants.User.SEND_SMS_CODE_FAIL, response);
                    }
                } catch (Exception e) {
                    // Parse errors report Constants.INTERNAL_ERROR rather than one of the User
                    // codes.
                    callback.onFinished(Constants.INTERNAL_ERROR, MyCommon.jsonMsg("网络异常~"));
                }
            }
        });
    }

    @Override
    public void validateSMSCode(String phoneNum, String smsCode, final ICallback callback) {
        // 短信验证
        String time = Time.unixTime();

        // The app id here is the fixed text 999 in both the signature and the form, not
        // SDKManager's key, and URL-encoding 999 leaves it unchanged. Signed order: code,
        // jh_app_id, tel_num, jh_sign, time.
        String temp = null;
        try {
            temp = PARAMS.CODE + "=" + smsCode + "&"
                    + "jh_app_id" + "=" + URLEncoder.encode("999", "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + phoneNum + "&"
                    + PARAMS.SALT + "=" + "YOUR_SIGN_SALT" + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String sign = Cryptography.md5(temp);

        android.util.Log.i(TAG, "message: " + temp);
        android.util.Log.i(TAG, "sign: " + sign);

        RequestParams params = new RequestParams();
        params.put("jh_app_id", "999");
        params.put(PARAMS.CODE, smsCode);
        params.put(PARAMS.TEL_NUM, phoneNum);

        params.put(PARAMS.TIME, time);
        params.put(PARAMS.SIGN, sign);

        String requestUrl = "https://oauth.account-center.example/user/checkCode";

        AsyncHttpClientInstance.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.i(TAG, "validateSMSCode, response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    if (object.optInt("ret", 0) == Constants.Server.CODE_OK) {
                        // 短信验证成功
                        callback.onFinished(Constants.User.VALIDATE_SMS_CODE_SUCCESS, null);
                    } else {
                        // 短信验证失败~
                        JSONObject response = new JSONObject();
                        response.put("msg", object.optString("msg", "验证码不对啊~"));

                        callback.onFinished(Constants.User.VALIDATE_SMS_CODE_FAIL, response);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, MyCommon.jsonMsg("网络异常~"));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                android.util.Log.i(TAG, "validateSMSCode, error: " + s);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, MyCommon.jsonMsg("网络异常~"));
            }
        });
    }

    @Override
    public void resetPassword(String phoneNum, String smsCode, String newPassword, final ICallback callback) {
        // 重置密码
        String time = Time.unixTime();

        // Same fixed app id and salted scheme as validateSMSCode, with password placed after
        // tel_num. The new password is unencoded in the signed text.
        String temp = null;
        try {
            temp = PARAMS.CODE + "=" + smsCode + "&"
                    + "jh_app_id" + "=" + URLEncoder.encode("999", "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + phoneNum + "&"
                    + "password" + "=" + newPassword + "&"
                    + PARAMS.SALT + "=" + "YOUR_SIGN_SALT" + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String sign = Cryptography.md5(temp);

        android.util.Log.i(TAG, "sign: " + sign);

        RequestParams params = new RequestParams();
        params.put("jh_app_id", "999");
        params.put(PARAMS.CODE, smsCode);
        params.put("password", newPassword);
        params.put(PARAMS.TEL_NUM, phoneNum);

        params.put(PARAMS.TIME, time);
        params.put(PARAMS.SIGN, sign);

        String requestUrl = "https://oauth.account-center.example/user/changeUserInfo";

        AsyncHttpClientInstance.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.i(TAG, "resetPassword, response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    if (object.optInt("ret", 0) == Constants.Server.CODE_OK) {
                        // 重置密码成功
                        callback.onFinished(Constants.User.RESET_PASSWORD_SUCCESS, MyCommon.jsonMsg("重置密码成功"));
                    } else {
                        // 重置密码失败~
                        JSONObject response = new JSONObject();
                        response.put("msg", object.optString("msg", "重置密码粗错啦~"));

                        callback.onFinished(Constants.User.RESET_PASSWORD_FAIL, response);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, MyCommon.jsonMsg("重置密码异常~"));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                android.util.Log.i(TAG, "resetPassword, error: " + s);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, MyCommon.jsonMsg("网络异常~"));
            }
        });
    }

    /**
     * Changes the password using the current one instead of an SMS code. The signed text holds no
     * app key and no salt, with keys in alphabetical order: cur_password, new_password, time,
     * user_name.
     */
    public void unionResetPassword(String userName, String currentPassword, String newPassword, final ICallback callback) {
        // 使用用户名/旧密码/新密码 修改密码
        String time = Time.unixTime();

        String temp = PARAMS.CURRENT_PASSWORD + "=" + currentPassword + "&"
                + PARAMS.NEW_PASSWORD + "=" + newPassword + "&"
                + PARAMS.TIME + "=" + time + "&"
                + PARAMS.USER_NAME + "=" + userName;
        String sign = Cryptography.md5(temp);

        Log.i("sign: " + sign);

        RequestParams params = new RequestParams();

        params.put(PARAMS.USER_NAME, userName);
        params.put(PARAMS.CURRENT_PASSWORD, currentPassword);
        params.put(PARAMS.NEW_PASSWORD, newPassword);
        params.put(PARAMS.SIGN, sign);
        params.put(PARAMS.TIME, time);

        String requestUrl = "https://oauth.account-center.example/user/userChangePwd";
        // The host is chosen by isPointS on the user name, as in login.
        if (isPointS(userName)) {
            requestUrl = "https://oauth2.account-center.example/user/userChangePwd";
        }

        Log.d(requestUrl);
        AsyncHttpClientInstance.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("unionResetPassword, server response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    int ret = object.optInt("ret", 0);

                    JSONObject response = new JSONObject();

                    if (ret == Constants.Server.CODE_OK) {
                        // On success, the server's content text, not its msg, is returned to the
                        // caller under msg.
                        response.put("msg", object.optString("content"));
                        callback.onFinished(
                                Constants.User.RESET_PASSWORD_SUCCESS,
                                response
                        );
                    } else {
                        // optString without a fallback gives an empty msg when the server sends
                        // none.
                        response.put("msg", object.optString("msg"));
                        callback.onFinished(Constants.User.RESET_PASSWORD_FAIL, response);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, MyCommon.jsonMsg("修改异常~"));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("unionResetPassword, account server error: " + s);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, MyCommon.jsonMsg("网络异常~"));
            }
        });
    }

    @Override
    public void telNumLogin(String phoneNumber, String smsCode, final ICallback callback) {
        // 手机登陆
        String appKey = SDKManager.getInstance().getAppKey();
        String channelId = SDKManager.getInstance().getChannelId();

        RequestParams params = new RequestParams();

        params.put(PARAMS.TEL_NUM, phoneNumber);
        params.put(PARAMS.CODE, smsCode);
        params.put("jh_app_id", appKey);
        params.put("jh_channel_id", channelId);

        String requestUrl = "https://oauth.account-center.example/oauth/smsAuthorize";

        AsyncHttpClientInstance.postWithRetry(requestUrl, params,"tel_login", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.i(TAG, "resetPassword, response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    int ret = object.optInt("ret", 0);
                    if (ret == Constants.Server.CODE_OK) {
                        // The content object is returned directly. optJSONObject gives null when
                        // content is missing or not an object, and that null is still reported as
                        // TEL_LOGIN_SUCCESS.
                        callback.onFinished(Constants.User.TEL_LOGIN_SUCCESS, object.optJSONObject("content"));

                    } else if (ret == Constants.Server.CODE_REAL_NAME) {
                        // ret 为 5：限制登录
                        callback.onFinished(Constants.User.REAL_NAME, object);
                    } else {
                        // 登录失败
                        String msg = object.optString("msg", "登录失败");

                        // Every ret other than success and the restricted-login code ends here
                        // with the server msg or a default.
                        callback.onFinished(Constants.User.TEL_LOGIN_FAIL, MyCommon.jsonMsg(msg));
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.User.TEL_LOGIN_FAIL, MyCommon.jsonMsg("登录失败"));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                android.util.Log.i(TAG, "resetPassword, error: " + s);
                callback.onFinished(Constants.User.TEL_LOGIN_FAIL, MyCommon.jsonMsg("登录失败,网络异常~"));
            }
        });
    }

    @Override
    public void telNumReg(String phoneNumber, String smsCode, final ICallback callback) {
        // 手机注册
        String time = Time.unixTime();
        String appKey = SDKManager.getInstance().getAppKey();
        String channelId = SDKManager.getInstance().getChannelId();

        String temp = null;
        String extra = HttpParam.map2JsonString(getDeviceInfo());

        try {
            // Signed order: code, extra_data, jh_app_id, jh_channel, jh_sign, tel_num, time. code
            // and extra_data are URL-encoded but tel_num is raw, so the server must apply the same
            // mix.
            temp =
                    PARAMS.CODE + "=" + URLEncoder.encode(smsCode, "UTF-8") + "&"
                            + "extra_data" + "=" + URLEncoder.encode(extra, "UTF-8") + "&"
                            + "jh_app_id" + "=" + URLEncoder.encode(appKey, "UTF-8") + "&"
                            + "jh_channel" + "=" + URLEncoder.encode(channelId, "UTF-8") + "&"
                            + PARAMS.SALT + "=" + "YOUR_SIGN_SALT" + "&"
                            + PARAMS.TEL_NUM + "=" + phoneNumber + "&"
                            + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        String sign = Cryptography.md5(temp);

        android.util.Log.i(TAG, "message: " + temp);
        android.util.Log.i(TAG, "sign: " + sign);

        RequestParams params = new RequestParams();

        params.put(PARAMS.TEL_NUM, phoneNumber);
        params.put(PARAMS.CODE, smsCode);
        params.put("extra_data", extra);

        params.put(PARAMS.TIME, time);

        params.put("jh_app_id", appKey);
        params.put("jh_channel", channelId);
        params.put(PARAMS.SIGN, sign);

        String requestUrl = "https://oauth.account-center.example/user/smsReg";

        AsyncHttpClientInstance.postWithRetry(requestUrl, params,"tel_reg", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                android.util.Log.i(TAG, "resetPassword, response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    int ret = object.optInt("ret", 0);
                    if (ret == Constants.Server.CODE_OK) {
                        // The success and restricted-login branches both pass the content object,
                        // which is null when the reply lacks it.
                        callback.onFinished(Constants.User.TEL_SIGN_UP_SUCCESS, object.optJSONObject("content"));
                    } else if (ret == Constants.Server.CODE_REAL_NAME) {
                        // ret 为 5：限制登录
                        callback.onFinished(Constants.User.REAL_NAME, object.optJSONObject("content"));
                    } else {
                        // 注册失败
                        String msg = object.optString("msg", "手机号注册失败啦~");
                        callback.onFinished(Constants.User.TEL_SIGN_UP_FAIL, MyCommon.jsonMsg(msg));
                    }

                } catch (Exception e) {
                    // 注册失败
                    callback.onFinished(Constants.User.TEL_SIGN_UP_FAIL, MyCommon.jsonMsg("手机号注册失败啦~"));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                android.util.Log.i(TAG, "resetPassword, error: " + s);
                callback.onFinished(Constants.User.TEL_SIGN_UP_FAIL, MyCommon.jsonMsg("注册失败,网络异常~"));
            }
        });
    }

    @Override
    public void bindTel(String userName, String phoneNumber, String smsCode, final ICallback callback) {
        // 绑定手机账号
        String time = Time.unixTime();

        // No app key or salt, and not alphabetical: tel_num, user_name, code, time. The server
        // must rebuild exactly this order.
        String temp = PARAMS.TEL_NUM + "=" + phoneNumber + "&"
                + PARAMS.USER_NAME + "=" + userName + "&"
                + PARAMS.CODE + "=" + smsCode + "&"
                + PARAMS.TIME + "=" + time;

        Log.d("message = " + temp);
        String sign = Cryptography.md5(temp);

        RequestParams params = new RequestParams();
        params.put(PARAMS.TEL_NUM, phoneNumber);
        params.put(PARAMS.USER_NAME, userName);
        params.put(PARAMS.CODE, smsCode);
        params.put(PARAMS.TIME, time);
        params.put(PARAMS.SIGN, sign);

        Log.d("params = " + params.toString());

        String requestUrl = "https://oauth.account-center.example/user/bindTel";
        if (isPointS(userName)) {
            requestUrl = "https://oauth2.account-center.example/user/bindTel";
        }

        Log.d(requestUrl);
        AsyncHttpClientInstance.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("bind tel, account server response: " + s);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, MyCommon.jsonMsg("网络异常~"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("bind tel, account server response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    int ret = object.optInt("ret", 0);

                    JSONObject response = new JSONObject();
                    // msg is copied before the branch, so success and failure callbacks both carry
                    // the server text, which is empty if absent.
                    response.put("msg", object.optString("msg"));
                    if (ret == Constants.Server.CODE_OK) {
                        // 绑定手机账号成功
                        callback.onFinished(Constants.User.BIND_TEL_SUCCESS, response);
                    } else {
                        // 绑定手机账号失败~
                        callback.onFinished(Constants.User.BIND_TEL_FAIL, response);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, MyCommon.jsonMsg("绑定异常~"));
                }
            }
        });
    }

    /**
     * Takes the current user from UserManager instead of from parameters: its access token
     * authorises the request and its user name picks the host. Nothing is signed.
     */
    public void unBindTel(String phoneNumber, String smsCode, final ICallback callback) {
        // 解绑
        String accessToken = UserManager.getInstance().getUserInfo().getAccessToken();

        // With no stored token, report UNBIND_TEL_FAIL at once and send no request;
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(accessToken)) {
            callback.onFinished(Constants.User.UNBIND_TEL_FAIL, MyCommon.jsonMsg("用户信息异常 , 请重新登陆 再试"));
            return;
        }

        RequestParams params = new RequestParams();
        params.put(PARAMS.TEL_NUM, phoneNumber);
        params.put(PARAMS.CODE, smsCode);
        params.put(PARAMS.TOKEN, accessToken);

        String requestUrl = "https://oauth.account-center.example/user/unbindTel";
        String userName = UserManager.getInstance().getUserInfo().getUserName();
        if (isPointS(userName)) {
            requestUrl = "https://oauth2.account-center.example/user/unbindTel";
        }

        Log.d(requestUrl);
        AsyncHttpClientInstance.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("bind tel, account server response: " + s);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, MyCommon.jsonMsg("网络异常~"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("unbind tel, account server response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    int ret = object.optInt("ret", 0);

                    JSONObject response = new JSONObject();
                    response.put("msg", object.optString("msg"));
                    if (ret == Constants.Server.CODE_OK) {
                        // 解绑手机账号成功
                        callback.onFinished(Constants.User.UNBIND_TEL_SUCCESS, response);
                    } else {
                        // 解绑手机账号失败~
                        callback.onFinished(Constants.User.UNBIND_TEL_FAIL, response);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, MyCommon.jsonMsg("解绑异常~"));
                }
            }
        });
    }

    /**
     * The result is decided by the text of msg, not by ret. Exact matches with the two constants
     * map to NO_BIND_TEL and BINDED_TEL; any other text goes back as code 0 with the msg, and
     * network failure gives -1.
     */
    public void checkBoundPhone(String userName, final ICallback callback) {
        // 检查是否绑定手机
        final String SUCC = "账号已绑定";
        final String FAIL = "账号未绑定但刚注册";

        RequestParams params = new RequestParams();
        params.put(PARAMS.USER_NAME, userName);

        AsyncHttpClientInstance.post("https://oauth.account-center.example/user/checkBindTel", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("checkBoundPhone, account server response: " + s);

                try {
                    JSONObject response = new JSONObject();
                    response.put("msg", "访问失败");
                    // A transport failure is reported with code -1 and a fixed msg.
                    callback.onFinished(-1, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.d("checkBoundPhone, response = " + s);

                try {
                    JSONObject object = new JSONObject(s);
                    // getString throws when msg is absent, and the catch then reports -1.
                    String msg = object.getString("msg");

                    // A String switch compares with equals, so the server text must match the
                    // constants exactly, including punctuation.
                    switch (msg) {
                        case FAIL:
                            callback.onFinished(Constants.User.NO_BIND_TEL, null);
                            break;
                        case SUCC:
                            callback.onFinished(Constants.User.BINDED_TEL, null);
                            break;
                        default:
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msg", msg);

                            callback.onFinished(0, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFinished(-1, MyCommon.jsonMsg("访问失败"));
                }
            }
        });
    }

    /**
     * Binds a real name and ID to the account. It is not signed; instead it carries one credential
     * chosen from the password, the stored token or the authorize code.
     */
    public void realName(String userName, String name, String idCard, String password, String authorizeCode, final ICallback callback) {
        // 实名认证
        RequestParams params = new RequestParams();

        params.put(PARAMS.USERNAME, userName);
        params.put(PARAMS.NAME, name);
        params.put(PARAMS.ID_CARD, idCard);

        // jh_app_id is sent only while SDKManager.getIsRealName() is true.
        if (SDKManager.getIsRealName()) {
            params.put("jh_app_id", SDKManager.getInstance().getAppKey());
        }
        // password、access_token、authorize_code 依次取第一个非空的
        if (!TextUtils.isEmpty(password)) {
            // Only the first non-empty credential is sent. If all three are empty, the request
            // goes out with none of them.
            params.put("password", password);
        } else if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getAccessToken())) {
            params.put(PARAMS.TOKEN, UserManager.getInstance().getUserInfo().getAccessToken());
        } else if (!TextUtils.isEmpty(authorizeCode)) {
            params.put("authorize_code", authorizeCode);
        }

        // The channel id is always sent, whichever credential was chosen.
        params.put("jh_channel_id", SDKManager.getInstance().getChannelId());

        String requestUrl = "https://oauth.account-center.example/user/bindReal";
        if (isPointS(userName)) {
            requestUrl = "https://oauth2.account-center.example/user/bindReal";
        }

        Log.d(requestUrl);
        AsyncHttpClientInstance.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Log.i("realName, server response: " + s);
                callback.onFinished(Constants.User.REAL_NAME_FAIL, MyCommon.jsonMsg("网络异常~"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("realName, server response: " + s);
                try {
                    JSONObject object = new JSONObject(s);

                    int ret = object.optInt("ret", 0);

                    JSONObject response = new JSONObject();
                    response.put("msg", object.optString("msg"));
                    if (ret == Constants.Server.CODE_OK) {
                        // 实名认证成功
                        callback.onFinished(Constants.User.REAL_NAME_SUCCESS, MyCommon.jsonMsg("实名认证成功"));
                    } else {
                        // 实名认证失败
                        callback.onFinished(Constants.User.REAL_NAME_FAIL, response);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.User.REAL_NAME_FAIL, MyCommon.jsonMsg("实名认证异常~"));
                }
            }
        });
    }

    public void checkRealName(String userName, final ICallback callback) {
        // 检查是否实名认证
        RequestParams params = new RequestParams();
        params.put(PARAMS.USERNAME, userName);

        params.put("jh_app_id", SDKManager.getInstance().getAppKey());
        params.put("jh_channel", SDKManager.getInstance().getChannelId());

        String requestUrl = "https://oauth.account-center.example/user/info";
        if (isPointS(userName)) {
            requestUrl = "https://oauth2.account-center.example/user/info";
        }

        Log.d(requestUrl);

        // GET request sent through RetryRequest; the 1 is passed on as given.
        RetryRequest.retryGet(requestUrl, params, 1, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("checkRealName, server response: " + s);
                callback.onFinished(Constants.User.NO_REAL_NAME, null);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.d("checkBoundPhone, response = " + s);
                // 优先取响应头中的服务器时间，失败时使用本地时间
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
                    // Takes the second reply header and strips the Date: prefix. Too few headers
                    // or unparseable text throw, which moves to the device-clock fallback.
                    realNameTime = headers[1].toString().replace("Date:", "");
                    // The deprecated Date(String) constructor parses the header text and throws
                    // IllegalArgumentException when it cannot.
                    Date date = new Date(realNameTime);
                    // Replaces the raw header text with year-month-day formatted in the device's
                    // default time zone; realNameTime2 gets hour:minute from the same Date.
                    realNameTime = format.format(date);
                    realNameTime2 = format2.format(date);
                } catch (Exception e) {
                    // Fallback: the same two formats applied to the device's current time.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    DateFormat format2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    realNameTime = format.format(calendar.getTime());
                    realNameTime2 = format2.format(calendar.getTime());
                }

                try {
                    JSONObject object = new JSONObject(s);
                    // optInt without a default returns 0 when ret is missing. The date fields
                    // above are already updated even if this branch fails.
                    int ret = object.optInt("ret");
                    if (ret == Constants.Server.CODE_OK) {
                        JSONObject content;
                        String name = "";
                        String id = "";
                        String tel = "";
                        String user_name = "";
                        // optJSONObject returns null when content is missing or not an object.
                        // content.has then throws, and the catch reports NO_REAL_NAME with null.
                        content = object.optJSONObject("content");
                        if (content.has("real")) {
                            JSONObject real = content.getJSONObject("real");
                            name = real.optString("name");
                            id = real.optString("id");
                        }

                        if (content.has("tel")) {
                            tel = content.optString("tel");
                        }

                        if (content.has(PARAMS.USER_NAME)) {
                            user_name = content.optString(PARAMS.USER_NAME);
                        }

                        // open_real defaults to false, and is_must_au and au5hour default to 0
                        // when the server omits them.
                        boolean isOpen = content.optBoolean("open_real", false);

                        JSONObject response = new JSONObject();
                        response.put(PARAMS.USER_NAME, user_name);
                        response.put(PARAMS.NAME, name);
                        response.put(PARAMS.ID_CARD, id);
                        response.put("tel", tel);
                        response.put("isOpen", isOpen);
                        response.put("is_must_au", content.optInt("is_must_au", 0));
                        response.put("au5hour", content.optInt("au5hour", 0));
                        // Success is reported as Constants.User.REAL_NAME with the summary; any
                        // other ret returns the whole reply under NO_REAL_NAME.
                        callback.onFinished(Constants.User.REAL_NAME, response);
                    } else {
                        callback.onFinished(Constants.User.NO_REAL_NAME, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFinished(Constants.User.NO_REAL_NAME, null);
                }
            }
        });
    }

    /**
     * True only for names of at least two characters ending in .s; a null name throws
     * NullPointerException. Example: "ab.s" gives substring(2, 4) = ".s", which is true; "x" is
     * false.
     */
    private boolean isPointS(String user_name) {
        if (user_name.length() > 1) {
            String last_temp = user_name.substring(user_name.length() - 2, user_name.length());
            return last_temp.equals(".s");
        }
        return false;
    }

    /**
     * Returns a new map on each call, with the same device keys as signUp and getQuickSignUpInfo.
     */
    private HashMap<String, Object> getDeviceInfo() {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extra.put("android_version", SDKManager.getInstance().getAndroidVersion());
        extra.put("device_id", SDKManager.getInstance().getDeviceId());
        extra.put("device_name", SDKManager.getInstance().getDeviceName());
        extra.put("imei", SDKManager.getInstance().getIMEI());
        extra.put("ad_id", SDKManager.getInstance().getADID());
        extra.put("and_id", SDKManager.getInstance().getAndroidID());
        extra.put("os", "Android");   // 移动平台标识 Android 平台
        extra.put("jh_channel", SDKManager.getInstance().getChannelId());
        extra.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        return extra;
    }

    /**
     * 本地密码加密
     * 规则： MD5(原始密码+MD5（原始密码）)
     * @param userPass
     * @return
     */
    public String generatePassword(String userPass){
        // Hashes the password joined with its own hash: the outer md5 input is userPass followed
        // by md5(userPass). Example: for "abc" the input is "abc" plus the hash text of "abc".
        String str = userPass+Cryptography.md5(userPass);

        return  Cryptography.md5(str);
    }

}
