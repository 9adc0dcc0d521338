package prj.iyinghun.platform.sdk.test;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.Instantializer;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * Fallback channel used when no channel Instantializer can be loaded: a test channel that answers
 * every call at once and cannot take payments.
 */
public class TestInstantializer {

    /**
     * Each call wraps a new TestChannel.
     */
    public static ChannelAPI instantialize() {
        return new Instantializer.SingleSDKInstantializer<ChannelAPI>(new TestChannel()) {};
    }

    /**
     * 测试渠道
     */
    private static class TestChannel extends ChannelAPI {

        @Override
        public void init(Activity activity, int orientation, boolean isDebug,
                         String gameVersion, ICallback initCallback) {
            Log.i("Test Channel init");
            // Init status is set before the callback, so code reacting to INIT_OK already sees the
            // SDK as initialised.
            YH_Common.getInstance().setInitStatus(true);
            initCallback.onFinished(Constants.Init.INIT_OK, null);
        }

        @Override
        public void login(Activity activity, ICallback callback) {
            Log.i("Test Channel login");
            JSONObject result = new JSONObject();
            // The keys are fixed strings, so put does not throw here, and the callback runs after
            // this block either way.
            try {
                result.put("sid", "test");
                result.put("uid", "test");
                result.put("msg", "登录成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every login succeeds with sid and uid "test".
            callback.onFinished(Constants.User.LOGIN_SUCCESS, result);
        }

        @Override
        public void logout(Activity activity, ICallback callback) {
            Log.i("Test Channel logout");
            callback.onFinished(Constants.User.LOGOUT_SUCCESS, null);
        }

        @Override
        public void buy(Activity activity, HashMap<String, Object> info, ICallback callback) {
            Log.i("Test Channel buy");
            // Every purchase fails at once with a message saying the test channel takes no
            // payment.
            callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonMsg("测试渠道不支持支付"));
        }

        @Override
        public void exit(Activity activity, ICallback callback) {
            Log.i("Test Channel exit");
            // Exit answers NO_QUIT_VIEW with no data and does not quit by itself.
            callback.onFinished(Constants.User.NO_QUIT_VIEW, null);
        }
    }
}
