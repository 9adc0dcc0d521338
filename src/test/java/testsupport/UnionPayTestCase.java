package testsupport;

import android.app.Activity;

import com.jaltano.sdk.union.UnionSDK;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.HashMap;

/** Base of the union pay tests: a game screen with the union SDK initialised and the pay screen on. */
public abstract class UnionPayTestCase extends SdkTestCase {

    protected Activity game;
    /**
     * JUnit makes a new instance for every test, so each test starts with an empty recorder.
     */
    protected final Calls result = new Calls();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // After the first test of the class this returns at once, and the SDK keeps the first
        // test's activity as its init context.
        UnionSession.init(game);
        UnionSDK.getInstance().setPayActivity(true);
    }

    /** The order a game pays (access_token given, no user logged in). */
    public static HashMap<String, Object> order() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("cp_trade_no", "cp-1001");
        p.put("server_id", "s1");
        p.put("app_role_id", "r1");
        p.put("app_role_name", "勇者");
        p.put("access_token", "game-token-1");
        // 600 / 10 = 60, the count named in body and product.
        p.put("total_fee", 600);
        p.put("exchange_rate", 10);
        p.put("body", "60 元宝");
        p.put("product_id", "p60");
        p.put("product", "60元宝");
        p.put("notify_url", "https://game.example/notify");
        return p;
    }
}
