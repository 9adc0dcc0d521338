package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * The platform's calls and the Activity lifecycle a game forwards to the SDK.
 */
public interface IAppStatus {

    void init(Activity activity, int orientation, boolean isDebug, String gameVersion, ICallback callback);

    void login(Activity activity, ICallback callback);

    void onLoginRsp(String result, ICallback callback);

    void logout(Activity activity, ICallback callback);

    void buy(Activity activity, HashMap<String, Object> info, ICallback callback);

    void showGameSpirit(Activity activity);

    void exit(Activity activity, ICallback callback);

    /**
     * Each lifecycle method mirrors the Activity callback of the same name and receives that
     * Activity.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * requestCode, resultCode and data are passed through exactly as the Activity received them.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Role and purchase data the game reports.
     */
    interface Update {
        /**
         * The info maps are untyped, and nothing here enforces their keys or value types.
         */
        void onUploadCreateRole(Activity activity, HashMap<String, Object> info);

        void onLoginRoleInfo(Activity activity, HashMap<String, Object> info);

        void onUpdateRoleInfo(Activity activity, HashMap<String, Object> info);

        /**
         * User data and order data arrive as separate maps.
         */
        void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo);
    }

    /**
     * Reports the platform itself sends: game start, login answer and failed payments.
     */
    interface YH_Update {
        void onUploadGameStart(Activity activity, HashMap<String, Object> info);

        void onUploadLoginRsp(Activity activity, HashMap<String, Object> info);

        void onPayFail(Activity activity, HashMap<String, Object> info);
    }

    /**
     * The game's ids as configured in the manifest.
     */
    interface GameInfo {
        String getGameID();

        String getChannelID();

        String getAppID();
    }
}
