package com.jaltano.sdk.union.iapi;

import android.app.Activity;

/**
 * SDK 管理接口：初始化与应用参数
 */
public interface ISDKManager {

    /**
     * 初始化
     * @param activity 游戏 Activity
     * @param callback 初始化结果回调
     */
    void init(Activity activity, ICallback callback);

    /**
     * Plain accessors for application parameters; the implementation supplies the values.
     */
    String getAppKey();

    String getPaySign();

    String getChannelId();
}
