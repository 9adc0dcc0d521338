package testsupport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/** A game on the YSDK channel: initialised, logged in with QQ, server login handed back. */
public final class YsdkPlayer {

    public static final String UID = "u1001";

    private YsdkPlayer() {
    }

    /**
     * Initialises the platform as the game does at launch, logs in through the QQ button of the
     * chooser and hands back the verified login. The SDK keeps its init state across the tests of
     * a class while each test has a new application, so every test initialises afresh.
     */
    public static void signIn(Activity game) {
        // Without this reset, init would find the status left by an earlier test of the class and
        // would not initialise the new application.
        YH_Common.getInstance().setInitStatus(false);
        PlatformTestCase.init(game);
        // login returns right after the QQ press; await waits for the login code 0.
        assertEquals(0, PlatformTestCase.login(game, "iyh_btn_qq_login").await());
        SdkTestCase.Calls rsp = new SdkTestCase.Calls();
        // Sends
        // {"userId":"u1001","accessToken":"tok1001","sdkData":{"channelUid":"stub_qq_openid"}} as
        // one JSON string.
        YH_Platform.getInstance().onLoginRsp("{\"userId\":\"" + UID + "\",\"accessToken\":\"tok1001\","
                + "\"sdkData\":{\"channelUid\":\"stub_qq_openid\"}}", rsp);
        // 7 is the code the platform answers once it has accepted the handed-back login.
        assertEquals(7, rsp.await());
    }

    /** An order as a game passes it to buy: amount in fen. */
    public static HashMap<String, Object> order(int amount) {
        HashMap<String, Object> order = new HashMap<>();
        // Amount goes as a decimal string of fen; for example, 600 becomes "600", which is 6 yuan.
        order.put("amount", String.valueOf(amount));
        order.put("role_level", "12");
        order.put("vip_level", "3");
        order.put("role_id", "r1");
        order.put("role_name", "骑士");
        order.put("server_id", "s1");
        order.put("product_id", "p1");
        order.put("product_name", "钻石");
        order.put("product_count", "1");
        order.put("notify_url", "https://game.example/notify");
        order.put("cp_order_id", "cp1");
        order.put("desc", "钻石礼包");
        return order;
    }
}
