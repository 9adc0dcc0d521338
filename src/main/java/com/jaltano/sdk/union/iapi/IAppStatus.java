package com.jaltano.sdk.union.iapi;

import android.app.Activity;
import android.content.Intent;

/**
 * SDK 初始化与 Activity 生命周期接口
 */
public interface IAppStatus {

    /**
     * 初始化
     * @param activity 游戏 Activity
     * @param orientation 屏幕方向
     * @param callback 初始化结果回调
     */
    void init(Activity activity, int orientation, ICallback callback);

    /**
     * Each hook below takes the game Activity whose matching lifecycle callback it is forwarded
     * from.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
