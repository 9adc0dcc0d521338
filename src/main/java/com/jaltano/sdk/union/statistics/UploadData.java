/*
 * Sends analytics events as GET requests to one stats URL. Login, role-update and game-start
 * events are signed with an MD5 over their fields, while the online-duration event carries no
 * sign. Duration is measured from startTime, which initStartTime resets, and initTimeID is set
 * once and sent as lifeid. Failed duration uploads are stored in the "onlineTimeInfo"
 * SharedPreferences keyed by their upload time; retryOnlineTime resends them and deletes each
 * entry once its upload succeeds.
 */
package com.jaltano.sdk.union.statistics;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.network.RetryRequest;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.HttpParam;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadData {

    /**
     * Every upload in this class goes to this address.
     */
    public final static String URL = "http://tj.stats-sdk.example/webapp/";
    /**
     * -1 means not yet set. initTimeID is assigned once and then kept, while startTime is reset on
     * each initStartTime call.
     */
    private static long startTime = -1 , initTimeID = -1;

    /** 用户信息收集 */
    public static void uploadLoginInfo(String appKey, HashMap<String, Object> device_info,
                                       HashMap<String, Object> user_info, TextHttpResponseHandler textHttpResponseHandler) {
        Log.d("uploadLoginInfo Start");
        // 添加额外参数
        user_info.put("uid", UserManager.getInstance().getUserInfo().getUid());

        String strDeviceInfo = HttpParam.map2JsonString(device_info);
        Log.d("device_info:\n" + strDeviceInfo);

        String strUserInfo = HttpParam.map2JsonString(user_info);
        Log.d("user_info:\n" + strUserInfo);

        String time = TimeUtil.unixTimeString();
        // The sign string lists the fields in alphabetical key order with the key suffix appended
        // directly, with no separator. For example, appKey "a1" and time "100" give
        // "appid=a1&device_info=...&event=GAME&os=android&time=100&user_info=..." before hashing.
        // time is read once so the signed value and the sent value match.
        String sign = Cryptography.md5("appid=" + appKey + "&device_info=" + strDeviceInfo + "&event=GAME" +
                "&os=android&time=" + time + "&user_info=" + strUserInfo + "SIGN_KEY_PLACEHOLDER");
        Log.d("sign:" + sign);
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", appKey);
        requestParams.put("device_info", strDeviceInfo);
        requestParams.put("event", "GAME");
        requestParams.put("os", "android");
        requestParams.put("time", time);
        requestParams.put("user_info", strUserInfo);
        requestParams.put("sign", sign);
        Log.d("Request body:\n" + requestParams.toString());
        RetryRequest.retryGet(UploadData.URL, requestParams, 1, textHttpResponseHandler);
    }

    /** 角色信息收集 */
    public static void uploadRoleInfo(String appKey, HashMap<String, Object> device_info,
                                      HashMap<String, Object> user_info, TextHttpResponseHandler respConn) {
        Log.d("uploadRoleInfo Start");
        // 参数添加uid
        user_info.put("uid", UserManager.getInstance().getUserInfo().getUid());
        String strDeviceInfo = HttpParam.map2JsonString(device_info);
        Log.d("device_info:\n" + strDeviceInfo);

        String strUserInfo = HttpParam.map2JsonString(user_info);
        Log.d("user_info:\n" + strUserInfo);

        String time = TimeUtil.unixTimeString();
        // This is the same layout as the login sign but with event ROLEUPDATE; any field added to
        // the request must also be added here in the same order.
        String sign = Cryptography.md5("appid=" + appKey + "&device_info=" + strDeviceInfo + "&event=ROLEUPDATE" +
                "&os=android&time=" + time + "&user_info=" + strUserInfo + "SIGN_KEY_PLACEHOLDER");
        Log.d("sign:" + sign);
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", appKey);
        requestParams.put("device_info", strDeviceInfo);
        requestParams.put("event", "ROLEUPDATE");
        requestParams.put("os", "android");
        requestParams.put("time", time);
        requestParams.put("user_info", strUserInfo);
        requestParams.put("sign", sign);
        Log.d("Request body:\n" + requestParams.toString());
        RetryRequest.retryGet(UploadData.URL, requestParams, 1, respConn);
    }

    /** 启动信息收集 */
    public static void uploadStartGame(String appKey, HashMap<String, Object> device_info, TextHttpResponseHandler respConn) {
        Log.d("uploadStartGame");

        String strDeviceInfo = HttpParam.map2JsonString(device_info);
        Log.d("device_info:\n" + strDeviceInfo);

        String time = TimeUtil.unixTimeString();
        // The start event has no user_info, so it is left out of both the sign and the parameters.
        String sign = Cryptography.md5("appid=" + appKey + "&device_info=" + strDeviceInfo + "&event=START" +
                "&os=android&time=" + time + "SIGN_KEY_PLACEHOLDER");
        Log.d("sign:" + sign);
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", appKey);
        requestParams.put("device_info", strDeviceInfo);
        requestParams.put("event", "START");
        requestParams.put("os", "android");
        requestParams.put("time", time);
        requestParams.put("sign", sign);
        Log.d("Request body:\n" + requestParams.toString());
        RetryRequest.retryGet(UploadData.URL, requestParams, 1, respConn);
    }

    public static void initStartTime() {
        // Only the first call sets initTimeID, so later calls keep the same lifeid. Every call
        // restarts the duration clock.
        if(initTimeID < 0)
            initTimeID = TimeUtil.unixTime();

        startTime = TimeUtil.unixTime();
    }

    /** UPLOAD ONLINE TIME */
    public static void uploadOnlineTime() {
        // Before init there is no start time and no device info to send.
        if(initTimeID <= 0 || startTime <= 0) {
            // When either value is unset, this call only initializes the clock and uploads
            // nothing; the next call measures from now.
            initStartTime();
            Log.i("onUploadOnlineTime Fail , Time or ID Error , ID : " + initTimeID + " , StartTime : " + startTime);
            return;
        }
        HashMap<String,Object> deviceParams = new HashMap<>();
        deviceParams.put("channel",SDKManager.getInstance().getChannelId());
        deviceParams.put("deviceid",SDKManager.getInstance().getDeviceId());
        deviceParams.put("device_name",SDKManager.getInstance().getDeviceName());
        deviceParams.put("os_version",SDKManager.getInstance().getAndroidVersion());
        deviceParams.put("sdk_version",SDKManager.getInstance().getMySDKVersion());
        deviceParams.put("imsi",SDKManager.getInstance().getIMEI());
        String device_info = HttpParam.map2JsonString(deviceParams);
        // Elapsed time is in the units of TimeUtil.unixTime; for example, startTime 1000 and a
        // current time of 1060 send a dur of 60.
        long gTime = (TimeUtil.unixTime() - startTime);
        Log.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + gTime);
        Log.d("Online Time : " + gTime);
        String appKey = SDKManager.getInstance().getAppKey();
        String uid = UserManager.getInstance().getUserInfo().getUid();
        // Type 1 marks a live measurement. unixTime is read again here, so st can be slightly
        // later than the moment used for gTime.
        startOnlineTime(1,initTimeID, device_info, gTime, appKey, uid, TimeUtil.unixTime());
    }

    /** 开始上传 */
    private static void startOnlineTime(final int type, final long id, final String device_info, final long gTime, final String appKey, final String uid, final long cTime) {
        Log.d("uploadOnlineTime");
        RequestParams requestParams = new RequestParams();
        requestParams.put("event", "DUR");
        requestParams.put("os", "android");
        requestParams.put("appid", appKey);
        requestParams.put("device_info", device_info);
        requestParams.put("uid", uid);
        // lifeid is initTimeID for live uploads and the stored id for resends.
        requestParams.put("lifeid", id);
        requestParams.put("dur", gTime);
        requestParams.put("st", cTime);

        AsyncHttpClientInstance.get(UploadData.URL, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if(type == 1) {
                    initStartTime();
                }else if(type == 2) {
                    delOnlineTimeInfo(cTime);
                }
                Log.i("Upload OnlineTime Success");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                if(type == 1) {
                    initStartTime();
                    savaOnlineTimeInfo(id,device_info,gTime,appKey,uid,cTime);
                }
                Log.i("Upload OnlineTime Fail , Need To Save The Data");
            }
        });
    }

    /** 重新上传本地保存的在线时长数据 */
    public static void retryOnlineTime(Activity activity) {
        // Without an activity there is no preference file to read, so nothing is resent.
        if(activity == null)return;
        SharedPreferences share = activity.getSharedPreferences("onlineTimeInfo",Activity.MODE_PRIVATE);
        Map<String,?> allData = share.getAll();
        if(allData.size() > 0) {
            // Each entry is resent independently and its response arrives asynchronously. Empty
            // entries are skipped, and a malformed one is caught so the remaining entries are
            // still sent.
            for(Object key : allData.keySet()) {
                try {
                    String info = share.getString(key.toString(),"");
                    if(!TextUtils.isEmpty(info)) {
                        JSONObject data = new JSONObject(info);
                        // optLong returns 0 for a missing field, so an incomplete entry is still
                        // sent with zeros.
                        startOnlineTime(2,data.optLong("id"),data.optString("device_info"),
                                data.optLong("gTime"),data.optString("appKey"),data.optString("uid"),data.optLong("cTime"));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 请求错误 , 保存在本地 */
    private static void savaOnlineTimeInfo(long id, String device_info, long gTime, String appKey, String uid, long cTime) {
        try {
            // Without the init context the failed upload is dropped rather than saved.
            Activity activity = UnionSDK.getInstance().getInitContext();
            if(activity == null)return;
            SharedPreferences share = activity.getSharedPreferences("onlineTimeInfo",Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            JSONObject data = new JSONObject();
            data.put("id",id);
            data.put("device_info",device_info);
            data.put("gTime",gTime);
            data.put("appKey",appKey);
            data.put("uid",uid);
            data.put("cTime", cTime);
            // The key is cTime, so two failures with the same cTime overwrite each other.
            // delOnlineTimeInfo removes entries by this same key.
            editor.putString(String.valueOf(cTime), data.toString());
            editor.apply();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 删除上传成功过的数据 */
    private static void delOnlineTimeInfo(long cTime) {
        Activity activity = UnionSDK.getInstance().getInitContext();
        if(activity == null)return;
        SharedPreferences share = activity.getSharedPreferences("onlineTimeInfo",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // If no init context exists, the entry is kept and will be sent again on the next
        // retryOnlineTime.
        editor.remove(String.valueOf(cTime));
        editor.apply();
    }

}
