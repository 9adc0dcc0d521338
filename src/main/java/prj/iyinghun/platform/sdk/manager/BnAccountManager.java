/*
 * Links the current platform user (the uid from UserInfo) to a partner account and keeps that link
 * on the device. syncBnAccount reads the record stored under the uid in a SharedPreferences file
 * named after the app ID. When no record exists it posts a quick-registration request.
 * QuickRegHandler passes the generated name and password to userRegister, and UserRegHandler
 * reports code 16 to a callback that calls bindBnUser. bindBnUser posts the bind request and saves
 * the record with isBind true or false. Every save is mirrored into one JSON file on external
 * storage that holds an entry per uid, and restoreBindInfo writes a record from a comma-separated
 * string.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.RC4;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.RetryRequest;

/**
 * BnAccountManager
 * 处理合作方账号相关
 */

@SuppressLint({"WrongConstant", "WorldReadableFiles"})
public final class BnAccountManager {
    // Created eagerly when the class loads; getInstance hands back this same object without
    // locking.
    private static BnAccountManager instance = new BnAccountManager();

    public static BnAccountManager getInstance() {
        return instance;
    }

    /******************************************************************************************************************************************
     * 账号同步
     * 数据格式：BnUID,BnUserName,BnPassword（密码经RC4加密后Base64编码）
     ******************************************************************************************************************************************/
    public void restoreBindInfo(Activity activity, String bnUser) {
        // The input is split on commas and only the first three parts are used, e.g.
        // "101,player,xyz" gives partner uid 101, user name player and encoded password xyz. A
        // comma inside a field shifts the parts that follow.
        String[] arrData = bnUser.split(",");
        String bindUid;
        String bindUserName;
        String bindUserPass;
        // String.split drops trailing empty parts, so "101,player," yields only two parts and
        // takes the incomplete branch rather than the empty-field check.
        if (arrData.length >= 3) {
            bindUid = arrData[0];
            bindUserName = arrData[1];
            bindUserPass = arrData[2];

            if (!TextUtils.isEmpty(bindUid) && !TextUtils.isEmpty(bindUserName) && !TextUtils.isEmpty(bindUserPass)) {
                try {
                    //对密码进行解密
                    UserInfo.getInstance().setBnUid(bindUid);
                    // The partner uid is already set on UserInfo at this point, so it stays set
                    // even if Base64 decoding or RC4 throws and nothing is saved. The key is the
                    // pay sign from ChannelManager, and the decrypted text is what saveBindInfo
                    // stores under "pass".
                    bindUserPass = RC4.decry_RC4(Base64.decode(bindUserPass, Base64.DEFAULT), ChannelManager.getInstance().getPaySign());
                    // Stored as already bound (isBind true) with no game info, so any earlier role
                    // and server fields under this uid are replaced by a record without them.
                    saveBindInfo(activity, true, UserInfo.getInstance().getUid(), bindUid, bindUserName, bindUserPass, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Bind Info Data Exception");
                }
            } else {
                Log.e("No Bind Information Exists");
            }
        } else {
            Log.e("Bind Account : BnUser Info Incomplete");
        }
    }

    /**
     * 账号同步到合作方用户
     */
    private void syncBnAccount() {
        // Runs only while a target partner app key is configured. Every branch ends in break
        // except the cleanup of an incomplete record, which continues so that the next pass finds
        // no record and registers.
        while (!TextUtils.isEmpty(ChannelManager.getInstance().getToBnAppKey())) {
            Log.i("Current ToBnAppKey : " + ChannelManager.getInstance().getToBnAppKey());

            // loadBindInfo returns null both when nothing is stored and when the stored text is
            // not valid JSON, and both cases lead to a fresh registration.
            JSONObject jsonBind = loadBindInfo(YH_Common.getInitActivity(), UserInfo.getInstance().getUid());    // 读数据
            if (jsonBind == null) {
                // 本地无绑定账号的数据，则去获取一个账号
                final BnAccountManager manager = this;
                ICallback cb = new ICallback() {

                    @Override
                    public void onFinished(int responseCode, JSONObject jsonObj) {
                        // Code 16 comes from UserRegHandler with user_id, user_name and the plain
                        // password. Any other code carries only a msg field.
                        if (responseCode == 16) {
                            String userId = jsonObj.optString("user_id");
                            String userName = jsonObj.optString("user_name");
                            String password = jsonObj.optString("password");
                            manager.bindBnUser(userId, userName, password);
                        } else {
                            Log.d("BnSignUp Fail , Msg : " + jsonObj.optString("msg"));
                        }
                    }
                };

                // 去注册一个账号，并获取合作方用户ID
                String toBnAppKey = ChannelManager.getInstance().getToBnAppKey();
                String jhChannel = ChannelManager.getInstance().getJHChannel();
                // With no JH channel configured, a channel is derived from the app ID, e.g. app ID
                // 1001 gives "bind_1001".
                if (TextUtils.isEmpty(jhChannel)) {
                    jhChannel = "bind_" + ChannelManager.getInstance().getAppID();    // 合作方自制渠道
                }
                // The same timestamp goes into both the signed text and the request, so the server
                // can rebuild the signature.
                String timeStr = TimeUtil.unixTimeString();	 //获取unix时间戳

                String android_sdk_level = ChannelManager.getInstance().getAndroidSDKLevel();
                String android_version = ChannelManager.getInstance().getAndroidVersion();
                String device_id = ChannelManager.getInstance().getDeviceId();
                String device_name = ChannelManager.getInstance().getDeviceName();
                String imei = ChannelManager.getInstance().getIMEI();
                String ad_id = ChannelManager.getInstance().getADID();
                String android_id = ChannelManager.getInstance().getAndroidID();
                String os = "Android";
                String sdk_version = ChannelManager.getInstance().getMySDKVersion();
                Map<String, Object> extraDataMap = new HashMap<String, Object>();
                extraDataMap.put("android_sdk_level", android_sdk_level);
                extraDataMap.put("android_version", android_version);
                extraDataMap.put("device_id", device_id);
                extraDataMap.put("device_name", device_name);
                extraDataMap.put("imei", imei);
                extraDataMap.put("ad_id", ad_id);
                extraDataMap.put("and_id", android_id);
                extraDataMap.put("os", os);
                extraDataMap.put("jh_channel", jhChannel);
                extraDataMap.put("sdk_version", sdk_version);

                String extraData = HttpParam.map2JsonString(extraDataMap);
                String beforeMd5 = null;
                try {
                    // The signed text lists the keys in alphabetical order with URL-encoded
                    // values. It includes a fixed jh_sign pair that is never sent as a parameter,
                    // and its MD5 becomes "sign". UTF-8 is required on every Java platform, so the
                    // catch is not expected to run.
                    beforeMd5 = "extra_data=" + URLEncoder.encode(extraData, "UTF-8")
                            + "&jh_app_id=" + URLEncoder.encode(toBnAppKey, "UTF-8")
                            + "&jh_channel=" + URLEncoder.encode(jhChannel, "UTF-8")
                            + "&jh_sign=JH_SIGN_PLACEHOLDER"
                            + "&time=" + URLEncoder.encode(timeStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String sign = Cryptography.md5(beforeMd5);

                RequestParams params = new RequestParams();
                params.put("jh_app_id", toBnAppKey);
                params.put("jh_channel", jhChannel);
                params.put("extra_data", extraData);
                params.put("time", timeStr);
                params.put("sign", sign);

                // The reply goes to QuickRegHandler, which continues into userRegister and finally
                // reaches cb. Binding therefore happens asynchronously, after this loop has
                // exited.
                RetryRequest.postWithRetry("https://oauth.partner.example/user/quickRegV3", params, 1, new QuickRegHandler(this, cb));

                break;
            }

            // A record without isBind counts as not bound, so it is bound again.
            boolean isBind = jsonBind.optBoolean("isBind", false);            // 是否绑定过了
            String bn_user_id = jsonBind.optString("user_id");                // 合作方用户ID
            String bn_user_name = jsonBind.optString("user_name");            // 合作方用户账号
            String bn_user_pass = jsonBind.optString("pass");                // 合作方用户密码

            // Any empty field makes the whole record invalid. It is then deleted from
            // SharedPreferences and from the external-storage file, the same steps removeBindInfo
            // takes.
            if (TextUtils.isEmpty(bn_user_id) || TextUtils.isEmpty(bn_user_name) || TextUtils.isEmpty(bn_user_pass)) {
                // 如果以前的账户数据不完整，则视作无效数据，需要清除
                try {
                    Activity activity = YH_Common.getInitActivity();
                    String currentUID = UserInfo.getInstance().getUid();

                    // Same SharedPreferences file as loadBindInfo and saveBindInfo: named after
                    // the app ID, keyed by uid.
                    SharedPreferences params = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_PRIVATE);
                    Editor editor = params.edit();
                    String bindContent = params.getString(currentUID, "");    // 取出之前的文件内容
                    if (!TextUtils.isEmpty(bindContent)) {
                        editor.remove(currentUID);
                        editor.apply();
                        Log.d("Remove BnBindInfo Success , UID : " + currentUID);
                    } else {
                        Log.d("Remove BnBindInfo Fail UID Does Not Exist, uid : " + currentUID);
                    }
                    // Sd卡的也删除
                    removeSdCardBindInfo(currentUID);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Remove BnBindInfo Fail , Data Exception");
                }
                // 清除后重新读取，本地无数据时会重新注册
                continue;
            } else {
                // 已获取过合作方用户，未绑定则去绑定
                if (!isBind) {
                    // A partner account was registered earlier but binding never succeeded, so the
                    // stored credentials are bound again. bindBnUser rewrites the record with the
                    // outcome.
                    bindBnUser(bn_user_id, bn_user_name, bn_user_pass);
                } else {
                    // Already bound: only the external-storage mirror is rewritten from the stored
                    // record.
                    saveSdCardBindInfo(UserInfo.getInstance().getUid(), jsonBind);        // 保存到Sd卡
                    Log.d("BnBindInfo Status : Uid = " + UserInfo.getInstance().getUid() + ",isBind = " + isBind);
                }
            }
            break;
        }
    }

    // 合作方账号快速注册
    private void quickRegister(final ICallback cb) {
        // Builds and posts the same signed quick-registration request as the no-record branch of
        // syncBnAccount. The result reaches cb through QuickRegHandler and then userRegister.
        final String toBnAppKey = ChannelManager.getInstance().getToBnAppKey();
        String jhChannel = ChannelManager.getInstance().getJHChannel();
        if (TextUtils.isEmpty(jhChannel)) {
            jhChannel = "bind_" + ChannelManager.getInstance().getAppID();    // 合作方自制渠道
        }
        String timeStr = TimeUtil.unixTimeString();	 //获取unix时间戳

        String android_sdk_level = ChannelManager.getInstance().getAndroidSDKLevel();
        String android_version = ChannelManager.getInstance().getAndroidVersion();
        String device_id = ChannelManager.getInstance().getDeviceId();
        String device_name = ChannelManager.getInstance().getDeviceName();
        String imei = ChannelManager.getInstance().getIMEI();
        String ad_id = ChannelManager.getInstance().getADID();
        String android_id = ChannelManager.getInstance().getAndroidID();
        String os = "Android";
        String sdk_version = ChannelManager.getInstance().getMySDKVersion();
        Map<String, Object> extraDataMap = new HashMap<String, Object>();
        extraDataMap.put("android_sdk_level", android_sdk_level);
        extraDataMap.put("android_version", android_version);
        extraDataMap.put("device_id", device_id);
        extraDataMap.put("device_name", device_name);
        extraDataMap.put("imei", imei);
        extraDataMap.put("ad_id", ad_id);
        extraDataMap.put("and_id", android_id);
        extraDataMap.put("os", os);
        extraDataMap.put("jh_channel", jhChannel);
        extraDataMap.put("sdk_version", sdk_version);

        String extraData = HttpParam.map2JsonString(extraDataMap);
        String beforeMd5 = null;
        try {
            beforeMd5 = "extra_data=" + URLEncoder.encode(extraData, "UTF-8")
                    + "&jh_app_id=" + URLEncoder.encode(toBnAppKey, "UTF-8")
                    + "&jh_channel=" + URLEncoder.encode(jhChannel, "UTF-8")
                    + "&jh_sign=JH_SIGN_PLACEHOLDER"
                    + "&time=" + URLEncoder.encode(timeStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(beforeMd5);

        RequestParams params = new RequestParams();
        params.put("jh_app_id", toBnAppKey);
        params.put("jh_channel", jhChannel);
        params.put("extra_data", extraData);
        params.put("time", timeStr);
        params.put("sign", sign);

        RetryRequest.postWithRetry("https://oauth.partner.example/user/quickRegV3", params, 1, new QuickRegHandler(this, cb));

    }

    // 合作方用户注册
    void userRegister(final String userName, final String userPass, final ICallback cb) {
        // Second registration step: registers the name and password produced by quick
        // registration, using the same channel fallback, timestamp and device fields.
        String toBnAppKey = ChannelManager.getInstance().getToBnAppKey();
        String jhChannel = ChannelManager.getInstance().getJHChannel();
        if (TextUtils.isEmpty(jhChannel)) {
            jhChannel = "bind_" + ChannelManager.getInstance().getAppID();    // 合作方自制渠道
        }
        String timeStr = TimeUtil.unixTimeString();	 //获取unix时间戳

        String android_sdk_level = ChannelManager.getInstance().getAndroidSDKLevel();
        String android_version = ChannelManager.getInstance().getAndroidVersion();
        String device_id = ChannelManager.getInstance().getDeviceId();
        String device_name = ChannelManager.getInstance().getDeviceName();
        String imei = ChannelManager.getInstance().getIMEI();
        String ad_id = ChannelManager.getInstance().getADID();
        String android_id = ChannelManager.getInstance().getAndroidID();
        String os = "Android";
        String sdk_version = ChannelManager.getInstance().getMySDKVersion();
        Map<String, Object> extraDataMap = new HashMap<String, Object>();
        extraDataMap.put("android_sdk_level", android_sdk_level);
        extraDataMap.put("android_version", android_version);
        extraDataMap.put("device_id", device_id);
        extraDataMap.put("device_name", device_name);
        extraDataMap.put("imei", imei);
        extraDataMap.put("ad_id", ad_id);
        extraDataMap.put("and_id", android_id);
        extraDataMap.put("os", os);
        extraDataMap.put("jh_channel", jhChannel);
        extraDataMap.put("sdk_version", sdk_version);

        String extraData = HttpParam.map2JsonString(extraDataMap);
        String beforeMd5 = null;
        // Only this hash is sent, computed as md5(pass + md5(pass)). The plain userPass is handed
        // to UserRegHandler.
        String password = Cryptography.md5(userPass + Cryptography.md5(userPass));
        try {
            // The keys are again in alphabetical order: extra_data, jh_app_id, jh_channel,
            // jh_sign, need_uid, password, time, user_name. need_uid is signed as 1 to match the
            // parameter sent below.
            beforeMd5 = "extra_data=" + URLEncoder.encode(extraData, "UTF-8")
                    + "&jh_app_id=" + URLEncoder.encode(toBnAppKey, "UTF-8")
                    + "&jh_channel=" + URLEncoder.encode(jhChannel, "UTF-8")
                    + "&jh_sign=JH_SIGN_PLACEHOLDER"
                    + "&need_uid=1"
                    + "&password=" + password
                    + "&time=" + URLEncoder.encode(timeStr, "UTF-8")
                    + "&user_name=" + userName;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(beforeMd5);

        RequestParams params = new RequestParams();
        params.put("jh_app_id", toBnAppKey);
        params.put("jh_channel", jhChannel);
        params.put("extra_data", extraData);
        params.put("user_name", userName);
        params.put("password", password);
        params.put("time", timeStr);
        params.put("need_uid", 1);    // 要返回合作方用户ID user_id
        params.put("sign", sign);

        // UserRegHandler keeps the plain userPass, so its success result carries the unhashed
        // password that bindBnUser later stores.
        RetryRequest.postWithRetry("https://oauth.partner.example/user/userRegV3", params, 1, new UserRegHandler(this, cb, userName, userPass));

    }

    /******************************************************
     * 绑定已注册的合作方用户
     * @param bnUid 合作方用户ID
     * @param bnUserName 合作方用户名
     * @param bnUserPass 合作方用户密码
     *******************************************************/
    private void bindBnUser(final String bnUid, final String bnUserName, final String bnUserPass) {
        // 请求http服务端,对账号进行绑定
        Map<String, Object> b2bMap = new HashMap<String, Object>();
        // The map of game, channel, app and both user IDs is signed by MyCommon.getSign. That call
        // runs before "sign" is put, so the signature does not cover itself.
        b2bMap.put("gameId", ChannelManager.getInstance().getGameID());
        b2bMap.put("channelId", ChannelManager.getInstance().getChannelID());
        b2bMap.put("appId", ChannelManager.getInstance().getAppID());
        b2bMap.put("userId", UserInfo.getInstance().getUid());
        b2bMap.put("bnUid", bnUid);    // 合作方UserId
        b2bMap.put("sign", MyCommon.getSign(b2bMap));

        // Captured now because the response callbacks run later and need an Activity for
        // SharedPreferences.
        final Activity activity = YH_Common.getInitActivity();

        final BnAccountManager self = this;
        // Only a reply with ret 0 saves the record as bound. A non-zero ret, an unparsable reply
        // or a network failure all save it with isBind false, which makes syncBnAccount bind again
        // on a later run.
        RetryRequest.postWithRetry("https://oauth.platform.example/bnuser/bind", new RequestParams(MyCommon.getMapString(b2bMap)), 1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("Request bnUserBind Response : " + responseString);
                    JSONObject jsonObj = new JSONObject(responseString);
                    // With ret missing the default of 1 applies, so that reply counts as a failed
                    // bind.
                    int retCode = jsonObj.optInt("ret", 1);

                    if (retCode == 0) {
                        // 绑定成功，保存绑定信息到本地(用户id,合作方id,合作方账号,合作方密码)
                        self.saveBindInfo(activity, true, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnUserPass, null);
                    } else {
                        // 绑定失败，保存信息到文件,下次再绑定
                        self.saveBindInfo(activity, false, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnUserPass, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("BnUserBind Fail...");
                    // 保存信息到文件,下次再绑定
                    self.saveBindInfo(activity, false, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnUserPass, null);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network or HTTP failure: the credentials are still stored so that they are not
                // lost before the next attempt.
                Log.d("Request BnUserBind Fail...");
                // 保存信息到文件,下次再绑定
                self.saveBindInfo(activity, false, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnUserPass, null);
            }
        });
    }

    /**
     * 读取本地合作方账号数据
     */
    private static JSONObject loadBindInfo(Activity activity, String uid) {
        // Returns null when the uid has no entry (the default is an empty string) or when the
        // entry is not valid JSON.
        JSONObject lastBindJson = null;
        SharedPreferences params = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_PRIVATE);
        String bindStr = params.getString(uid, "");    // 获取上次的绑定文件内容

        if (!TextUtils.isEmpty(bindStr)) {
            try {
                lastBindJson = new JSONObject(bindStr);
                lastBindJson.optBoolean("isBind");
                lastBindJson.optString("user_id");
                lastBindJson.optString("user_name");
                lastBindJson.optString("pass");
                lastBindJson.optString("app_id");
                lastBindJson.optString("game_name");    // 游戏名字
                lastBindJson.optString("role_name", "");    // 用户角色名
                lastBindJson.optString("server_id", "");    // 服务器ID
                lastBindJson.optString("server_name", "");    // 服务器名字
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return lastBindJson;
    }

    /**
     * 保存合作方账号数据
     *
     * @param activity
     * @param isBind         是否已绑定
     * @param uid            玩家ID
     * @param bnUserUid      合作方用户ID
     * @param bnUserName     合作方用户账号
     * @param bnUserPassword 合作方用户密码
     * @param gameInfo       游戏角色信息，可为null
     */
    private void saveBindInfo(Activity activity, boolean isBind, String uid, String bnUserUid, String bnUserName, String bnUserPassword, Map<String, Object> gameInfo) {
        // Builds the full record and replaces whatever is stored under uid. Any exception,
        // including a failed package lookup, skips both the SharedPreferences and the
        // external-storage writes.
        try {
            JSONObject bindData = new JSONObject();    // 绑定数据
            bindData.put("isBind", isBind);            // 是否绑定过了
            bindData.put("user_id", bnUserUid);        // 合作方用户ID
            bindData.put("user_name", bnUserName);    // 合作方用户账号
            bindData.put("pass", bnUserPassword);    // 合作方用户密码
            bindData.put("app_id", ChannelManager.getInstance().getAppID());        // 应用ID
            // game_name comes from the app's label each time the record is saved, not from the
            // stored record.
            bindData.put("game_name", activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0).applicationInfo.loadLabel(activity.getPackageManager()).toString());    // 游戏名字

            // Role and server fields are written only when gameInfo is given. Saves from
            // bindBnUser and restoreBindInfo pass null and so drop them.
            if (gameInfo != null) {
                // Keys missing from gameInfo are stored as empty strings; a key present with a
                // null value adds no field.
                bindData.put("role_name", gameInfo.containsKey("rn") ? gameInfo.get("rn") : "");        // 用户角色名
                bindData.put("server_id", gameInfo.containsKey("sid") ? gameInfo.get("sid") : "");        // 服务器ID
                bindData.put("server_name", gameInfo.containsKey("sn") ? gameInfo.get("sn") : "");        // 服务器名字
            }

            SharedPreferences params = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_PRIVATE);
            Editor editor = params.edit();
            editor.putString(uid, bindData.toString());
            // apply commits the change in memory at once and writes it to disk asynchronously, so
            // a loadBindInfo that follows already sees it.
            editor.apply();
            Log.d("BnBindInfo Sava Success , Uid : " + uid);

            // The mirror is written only after the preferences, and saveSdCardBindInfo removes
            // "pass" from its copy.
            saveSdCardBindInfo(uid, bindData);    // 保存到Sd卡
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Sava BnBindInfo Fail , Data Exception");
        }
    }

    // Adds the role and server details from gameInfo to the current uid's record.
    public void updateBindInfo(Activity activity, Map<String, Object> gameInfo) {
        // 更新数据
        String currentUId = UserInfo.getInstance().getUid();
        JSONObject currentBindInfo = loadBindInfo(activity, currentUId);

        if (currentBindInfo != null) {
            boolean isBind = currentBindInfo.optBoolean("isBind");    // 是否绑定过了
            String currentBnUId = currentBindInfo.optString("user_id");                // 合作方用户ID
            String currentBnUserName = currentBindInfo.optString("user_name");        // 合作方用户账号
            String currentBnUserPass = currentBindInfo.optString("pass");            // 合作方账号密码
            String currentAppId = currentBindInfo.optString("app_id"); // 应用ID
            String currentGameName = currentBindInfo.optString("game_name");        // 游戏名字

            // Only a bound, complete record together with non-null gameInfo is rewritten; in every
            // other case this only logs.
            if (!isBind || TextUtils.isEmpty(currentBnUId) || TextUtils.isEmpty(currentBnUserName) || TextUtils.isEmpty(currentBnUserPass) ||
                    TextUtils.isEmpty(currentAppId) || TextUtils.isEmpty(currentGameName) || gameInfo == null) {
                Log.d("Update BnBindInfo Fail , Missing Parameters");
            } else {
                // isBind is true here, and the credentials are taken from the stored record, so
                // only game_name and the gameInfo fields can change.
                saveBindInfo(activity, isBind, currentUId, currentBnUId, currentBnUserName, currentBnUserPass, gameInfo);
            }
        } else {
            Log.d("Current Account Does Not Exist BnBindInfo");
        }
    }

    private void removeBindInfo(Activity activity, String uid) {
        try {
            SharedPreferences params = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_PRIVATE);
            Editor editor = params.edit();
            String bindContent = params.getString(uid, "");    // 取出之前的文件内容

            // The preference entry is removed only if it exists, but the external-storage entry
            // below is handled either way.
            if (!TextUtils.isEmpty(bindContent)) {
                editor.remove(uid);
                editor.apply();
                Log.d("Remove BnBindInfo Success , UID : " + uid);
            } else {
                Log.d("Remove BnBindInfo Fail UID Does Not Exist, uid : " + uid);
            }

            removeSdCardBindInfo(uid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Remove BnBindInfo Fail , Data Exception");
        }
    }

    // The file path is external storage + "/partner/" + md5("bnBindInfo") + "/" + app ID. It
    // returns null if the file is missing, unreadable or not valid JSON.
    private static JSONObject readSdCardBindInfo() {
        JSONObject readJson = null;

        try {
            StringBuilder readString = new StringBuilder();    // 读取到的数据
            String path_string = Environment.getExternalStorageDirectory() + "/partner/" + Cryptography.md5("bnBindInfo");
            File path = new File(path_string + "/" + ChannelManager.getInstance().getAppID());
            BufferedReader reader = new BufferedReader(new FileReader(path));

            while (true) {
                String line = reader.readLine();

                if (line == null) {
                    break;
                }
                // Lines are joined without separators, which leaves the JSON text unchanged.
                readString.append(line);
            }
            reader.close();
            readJson = new JSONObject(readString.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Get SD Card BnBindInfo Fail , Data Exception");
        }

        return readJson;
    }

    /**
     * Stores bindData under uid in the shared SD card file, or removes uid's entry when bindData is
     * null. Other apps can read that file, so the partner password is left out of it.
     */
    private void saveSdCardBindInfo(String uid, JSONObject bindData) {
        try {
            String SDCardState = Environment.getExternalStorageState();    // SDCard状态

            // Nothing is written unless external storage is mounted.
            if (SDCardState.equals(Environment.MEDIA_MOUNTED)) {
                JSONObject sdData = readSdCardBindInfo();
                // A missing or unreadable file starts an empty map, and that map then replaces the
                // file with only this uid's entry.
                if (sdData == null) {
                    sdData = new JSONObject();
                }

                if (bindData == null) {
                    sdData.remove(uid);
                } else {
                    // Works on a copy made through toString, so removing "pass" leaves the
                    // caller's bindData and the preference record untouched.
                    JSONObject sdBind = new JSONObject(bindData.toString());
                    sdBind.remove("pass");
                    // Each uid's value is stored as a JSON string rather than a nested object, so
                    // readers have to parse it a second time.
                    sdData.put(uid, sdBind.toString());
                }

                String path_string = Environment.getExternalStorageDirectory() + "/partner/" + Cryptography.md5("bnBindInfo");
                File path = new File(path_string);
                if (!path.exists()) {
                    path.mkdirs();
                }

                path_string = path + "/" + ChannelManager.getInstance().getAppID();
                // FileWriter truncates the file, and the whole map is rewritten on every save or
                // removal.
                FileWriter writer = new FileWriter(path_string);
                writer.flush();
                writer.write(sdData.toString());
                writer.close();

                Log.d("BnBindInfo SD Card Sava Success");
            } else {
                Log.d("No Permission Read SD Card , Sava Fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Sava SD Card Fail , Data Exception");
        }
    }

    // Looks up the current uid's entry in the external-storage file and, if it passes the same
    // checks as updateBindInfo, writes that entry back through saveSdCardBindInfo.
    private void updateSdCardBindInfo(Map<String, Object> gameInfo) {

        try {
            String currentUId = UserInfo.getInstance().getUid();
            JSONObject sdData = readSdCardBindInfo();

            if (sdData == null) {
                Log.d("Current Game Does Not Exist BnBindInfo");
            } else {
                if (sdData.has(currentUId)) {
                    // The entry is a JSON string, as saveSdCardBindInfo stores it, so it is parsed
                    // into an object here.
                    String bindString = sdData.optString(currentUId);
                    JSONObject bindJson = new JSONObject(bindString);
                    boolean isBind = bindJson.optBoolean("isBind");
                    String currentBnUId = bindJson.optString("user_id");                // 合作方用户ID
                    String currentBnUserName = bindJson.optString("user_name");            // 合作方用户账号
                    String currentBnUserPass = bindJson.optString("pass");            // 合作方账号密码
                    String currentAppId = bindJson.optString("app_id");            // 应用ID
                    String currentGameName = bindJson.optString("game_name");            // 游戏名字

                    if (!isBind || TextUtils.isEmpty(currentBnUId) || TextUtils.isEmpty(currentBnUserName) || TextUtils.isEmpty(currentBnUserPass)
                            || TextUtils.isEmpty(currentAppId) || TextUtils.isEmpty(currentGameName) || gameInfo == null) {
                        Log.d("Update BnBindInfo Fail , Missing Parameters");
                    } else {
                        saveSdCardBindInfo(currentUId, bindJson);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("UpDate SD Card BnBindInfo Fail , Data Exception");
        }
    }

    // If the file is missing, sdData is null and the next call throws, which the catch turns into
    // a log line only.
    private void removeSdCardBindInfo(String uid) {
        try {
            JSONObject sdData = readSdCardBindInfo();
            String bindContentSd = sdData.optString(uid);
            if (!TextUtils.isEmpty(bindContentSd)) {
                // Passing null makes saveSdCardBindInfo drop the uid key and rewrite the file.
                saveSdCardBindInfo(uid, null);
                Log.d("Remove SD Card BnBindInfo Success");
            }
        } catch (Exception e) {
            Log.d("Remove SD Card BnBindInfo Fail , Data Exception");
        }
    }
}
