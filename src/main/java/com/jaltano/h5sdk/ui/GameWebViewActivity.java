/*
 * Hosts an H5 game in one WebView inside a single Activity. onCreate builds the WebView and a
 * loading dialog, then init asks YH_Platform to initialize. Its callback picks the game URL from
 * SDKManager or ChannelManager and calls either startGame or fail. startGame shows the WebView,
 * hands it and the activity to JavaInterface, loads the URL and registers this class as page
 * loader, so progress past 60 closes the dialog. Lifecycle, intent, focus and result events are
 * forwarded to YH_Platform, and every exit button or quit result finishes the activity and kills
 * the process.
 */
package com.jaltano.h5sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.WebViewBase;
import com.jaltano.sdk.union.SDKManager;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.common.AndroidBug5497Workaround;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class GameWebViewActivity extends Activity implements H5IPageLoader {
    /**
     * Public static so other classes can reach the WebView and this activity; each onCreate
     * overwrites gameView, mActivity and gameWebView with the newest instance.
     */
    public static WebViewBase gameView;
    private static Activity mActivity;
    public static GameWebViewActivity gameWebView;

    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        gameWebView = this;

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        gameView = new WebViewBase(this);

        // Shown before init so a loading message is up while the SDK initializes; it stays until
        // onProgressChanged passes 60 or fail dismisses it.
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage("游戏正在 加载中...");
        progressDialog.show();

        init();

        YH_Platform.getInstance().onCreate(mActivity);

    }

    public void init() {
        // Passed to the SDK init; getVersionName gives 0.0.0 when the package lookup fails.
        String apkVersionName = getVersionName(mActivity);
        YH_Platform.getInstance().init(mActivity, YH_Platform.PORTRAIT, true, apkVersionName, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if(Constants.Init.INIT_OK ==retCode) {
                    String url = "";


                    // When isRequestYh is false, SDKManager is flagged as the pay activity and its
                    // H5 URL is read. When it is true, only ChannelManager's buy-activity flag is
                    // set, and url stays empty for the fallback below.
                    boolean  fusionClient =  ChannelManager.getInstance().isRequestYh();
                    if(!fusionClient){
                        SDKManager.setIsPayActivity(true);
                        url = SDKManager.getInstance().getH5Url();
                    }else {
                        ChannelManager.getInstance().setBuyActivity(true);
                    }


                    // Runs both when SDKManager returned nothing and in the isRequestYh case, so
                    // ChannelManager's H5 game URL is the shared fallback.
                    if(TextUtils.isEmpty(url)){
                        url = ChannelManager.getInstance().getH5GameUrl();
                    }
                    if(TextUtils.isEmpty(url)) {
                        Log.d("游戏Url 为 null");
                        fail("游戏初始化加载失败 , 请尝试重新打开游戏");
                    } else {
                        // Only URLs with this fusion path get placeholder substitution. For
                        // example, os={os}&muid={muid} becomes os=android&muid= followed by the
                        // device IMEI, and the WebView takes WebViewBase's user agent before the
                        // load.
                        if(url.contains("oauth.gamehost.example/fusion/app")) {
                            url = url.replace("{os}", "android");
                            url = url.replace("{muid}", ChannelManager.getInstance().getIMEI());
                            gameView.getSettings().setUserAgentString(WebViewBase.ua);
                        }


                        startGame(url);
                    }
                } else {
                    fail("游戏初始化加载失败 , 请尝试重新打开游戏");
                }
            }
        });
    }

    public void startGame(String url) {
        Log.e("Game Start , Url : " + url);
        setContentView(gameView);
        // The bridge receives the activity and the WebView before the page load starts.
        JavaInterface.setActivity(mActivity);
        JavaInterface.setWebView(gameView);
        gameView.loadUrl(url);
        // Passes this activity, as an H5IPageLoader, to the WebView as its page loader.
        gameView.setPageLoader(this);
        AndroidBug5497Workaround.assistActivity(mActivity,gameView);
    }

    public void fail(String text) {
        // The null and showing checks let fail run whether or not the loading dialog is still up.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The dialog offers no retry: its only button finishes the activity and kills the process.
        new AlertDialog.Builder(mActivity)
                .setTitle("系统提示")
                .setMessage(text)
                .setPositiveButton("退出游戏",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                                int pid = android.os.Process.myPid();
                                // finish alone would leave the process alive; killProcess ends it,
                                // and is skipped only if myPid returns 0.
                                if (pid != 0) {
                                    android.os.Process.killProcess(pid);
                                }
                            }
                        }).show();
    }

    @Override
    public void onProgressChanged(int progress) {
        // The dialog closes once loading passes 60 (61 closes it, 60 does not), so the game
        // appears before the page reaches 100; later progress events call dismiss again.
        if (progress > 60) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("Page Load Finished");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Load errors are only logged; nothing here dismisses the dialog or shows fail.
        Log.d("Page Failed To Load");
        Log.d("ErrorCode : " + errorCode);
        Log.d("Desc : " + description);
        Log.d("FailingUrl : " + failingUrl);
    }

    /**
     * 返回监听
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does not finish the activity by itself.
        // QUIT_GAME ends the process here, NO_QUIT_VIEW falls back to this class's own confirm
        // dialog, and any other code leaves the game running.
        YH_Platform.getInstance().exit(mActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if(Constants.User.QUIT_GAME == retCode) {
                    finish();
                    int pid = android.os.Process.myPid();
                    if (pid != 0) {
                        android.os.Process.killProcess(pid);
                    }
                } else if(Constants.User.NO_QUIT_VIEW == retCode) {
                    onQuitGameView();
                }
            }
        });
    }

    /**
     * 退出WebView
     */
    public void onQuitGameView() {
        // Only the positive button ends the game; the negative one just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("系统提示")
                .setMessage("请确认是否要退出游戏！")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Let's Quit Game
                        finish();
                        int pid = android.os.Process.myPid();
                        if (pid != 0) {
                            android.os.Process.killProcess(pid);
                        }
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothings
                    }
                }).show();
    }


    @Override
    protected void onStart() {
        // Each lifecycle method calls super first, then forwards the same event with mActivity to
        // YH_Platform.
        super.onStart();
        YH_Platform.getInstance().onStart(mActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YH_Platform.getInstance().onRestart(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity, before the SDK hears of
        // the event.
        gameView.onPause();
        YH_Platform.getInstance().onPause(mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.onResume();
        YH_Platform.getInstance().onResume(mActivity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YH_Platform.getInstance().onStop(mActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView before the SDK's onDestroy runs.
        gameView.destroy();
        YH_Platform.getInstance().onDestroy(mActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YH_Platform.getInstance().onNewIntent(mActivity, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        YH_Platform.getInstance().onWindowFocusChanged(mActivity, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YH_Platform.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    /**
     * Returns the version name, falling back to "0.0.0" when the package is not found.
     */
    public static String getVersionName(Context context) {
        String verName = "0.0.0";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // info.versionName is returned as is; the default is used only on
            // NameNotFoundException.
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
        }

        return verName;
    }
}
