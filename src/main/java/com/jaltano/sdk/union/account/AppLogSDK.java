package com.jaltano.sdk.union.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AppLogSDK {

    //实例化
    private static final AppLogSDK instance = new AppLogSDK();


    /**
     * 获取实例对象
     */
    public static AppLogSDK getInstance() {
        return instance;
    }

    private boolean isInit = false;
    private Context context;


    public void init(Context mContext) {
        try {
            String appName = getConfig(mContext, "AppName");
            String channel = SDKManager.getInstance().getChannelId();
            int appID = Integer.valueOf(getConfig(mContext, "AppID"));

            Log.i("AppName : " + appName + " , Channel : " + channel + " , AppID : " + appID);

            if (TextUtils.isEmpty(appName)) {
                return;
            }

            if (TextUtils.isEmpty(channel)) {
                return;
            }

            if (appID <= 0) {
                return;
            }

            TeaAgent.init(TeaConfigBuilder.create(mContext)
                    .setAppName(appName)
                    .setChannel(channel)
                    .setAid(appID)
                    .createTeaConfig());

            context = mContext;
            isInit = true;
            Log.i("AppLogSDK Init Success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户ID
     */
    public void setUserID(String userID) {
        if (!isInit)
            return;
        Log.i("AppLogSDK SetUserID Success , UID : " + userID);
        TeaAgent.setUserUniqueID(userID);
    }

    /**
     * 注册
     */
    public void signUp(String type, boolean result) {
        if (!isInit)
            return;
        Log.i("AppLogSDK SignUp Success , Type : " + type + " ;  " + result);
        EventUtils.setRegister(type, result);
    }

    /**
     * 购买
     * productName: 商品名
     * productId: 商品Id
     * paymentChannel: 支付渠道
     * 货币类型固定为人民币（RMB）, 个数固定为1
     * isSuccess:是否成功 currencyAmount:货币金额
     */
    public void buy(String productName, String productId, String paymentChannel, boolean isSuccess, int currencyAmount) {
        if (!isInit)
            return;

        if (!isUploadBuyInfo((Activity) context)) {
            return;
        }

        try {
            EventUtils.setPurchase("元宝", productName, productId, 1, paymentChannel, "RMB", isSuccess, currencyAmount);
            savaTouTiaoInfo((Activity) context);
            Log.i("AppLogSDK buy Success , Result : " + isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AppLogSDK buy Fail");
        }
    }

    /**
     * Activity生命周期
     */
    public void onResume(Activity activity) {
        if (!isInit)
            return;
        Log.i("AppLogSDK onResume Success");
        TeaAgent.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (!isInit)
            return;
        Log.i("AppLogSDK onPause Success");
        TeaAgent.onPause(activity);
    }

    /**
     * Name : savaTouTiaoInfo
     * Describe : 记录当天购买上报的次数
     */
    public void savaTouTiaoInfo(Activity activity) {
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("toutiaoBuyInfo",
                    Context.MODE_PRIVATE);
            int num = sharedPreferences.getInt(TimeUtil.nowDay(), 0) + 1;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(TimeUtil.nowDay(), num);
            editor.apply();
            Log.i("AppLogSDK buy sava Num : " + num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name : isUploadBuyInfo
     * Describe : 是否上报购买信息 每天最多上报2次
     */
    public boolean isUploadBuyInfo(Activity activity) {
        int num;
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("toutiaoBuyInfo",
                    Context.MODE_PRIVATE);
            num = sharedPreferences.getInt(TimeUtil.nowDay(), 0);
            if (num < 2) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            num = 0;
        }
        Log.i("AppLogSDK buy Fail, Num > 2 , Num : " + num);
        return false;
    }

    /**
     * Name : getConfig
     * Describe : 获取配置文件中的值
     */
    private String getConfig(Context mContext, String key) {
        String result = getJson(mContext, "bnsdk/config/app_log_config.json");
        return getJsonDataValue(result, key);
    }

    private static String getJsonDataValue(String result, String key) {

        JSONObject jsonObject;
        String preResult = "";
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.has(key)) {
                preResult = jsonObject.optString(key, "");
            }
        } catch (Exception e) {
            return preResult;
        }

        return preResult;
    }

    private String getJson(Context mContext, String fileName) {
        InputStream inputStream;
        BufferedReader bufReader;
        String line;

        StringBuilder result = new StringBuilder();

        AssetManager assetManager = mContext.getAssets();
        try {
            inputStream = assetManager.open(fileName);
            bufReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            while ((line = bufReader.readLine()) != null) {

                result.append(line);
            }
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            result.delete(0, result.length());
            return "";
        }
        return result.toString().trim();
    }
}
