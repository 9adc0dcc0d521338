package testsupport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;

import java.util.HashMap;

/** A game's session with the union SDK: init, and a player logged in through the SDK's own login. */
public final class UnionSession {

    private UnionSession() {
    }

    /**
     * {@code UnionSDK.init(activity, 7, cb)} and waits for 64. The SDK initialises once per JVM, so
     * a later test of the same class finds it initialised (with the first test's activity) and
     * this returns at once.
     */
    public static void init(Activity activity) {
        // A non-null init context is taken to mean the SDK is already initialised.
        if (UnionSDK.getInstance().getInitContext() != null) {
            return;
        }
        SdkTestCase.Calls calls = new SdkTestCase.Calls();
        UnionSDK.getInstance().init(activity, 7, calls);
        assertEquals(64, calls.await());
    }

    /**
     * Password login as the SDK's login screen does it (POST oauth/authorize with the password hash),
     * keeping the account as that screen does on success (current user, saved row with status 16
     * and the plain password). Returns the authorize code.
     */
    public static String logIn(Activity activity, String user, String plainPassword) {
        // The login sends the hash, not the plain password, as the login screen does.
        String hash = UserAction.getInstance().generatePassword(plainPassword);
        SdkTestCase.Calls calls = new SdkTestCase.Calls();
        UserAction.getInstance().login(user, hash, calls);
        // 0 is the code this login answers on success.
        assertEquals(0, calls.await());
        UserInfo info = new UserInfo();
        info.setUserName(user);
        info.setStatus(16);
        // The saved row holds the hash, while the plain password is passed on separately.
        info.setPassword(hash);
        UserManager.getInstance().storeUserInfo(activity, info, plainPassword);
        // Reads the data of the last callback; optString gives "" when the reply has no
        // authorize_code.
        return calls.lastData().optString("authorize_code");
    }

    /** The game hands the verified login back: {@code UnionSDK.onLoginRsp({uid, access_token})} → 5. */
    public static void onLoginRsp(String uid, String accessToken) {
        HashMap<String, Object> rsp = new HashMap<>();
        rsp.put("uid", uid);
        rsp.put("access_token", accessToken);
        SdkTestCase.Calls calls = new SdkTestCase.Calls();
        UnionSDK.getInstance().onLoginRsp(rsp, calls);
        // 5 is the code the SDK answers once it has accepted the login.
        assertEquals(5, calls.await());
    }
}
