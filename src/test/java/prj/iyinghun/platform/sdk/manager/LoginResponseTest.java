package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.util.Base64;
import android.widget.EditText;

import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.ui.RealNameDialog;
import prj.iyinghun.platform.sdk.ysdk.database.PersonService;
import testsupport.PlatformTestCase;

/**
 * Jobs 7, 8, 14 and 19: the game hands back the server-verified login; the platform asks for the
 * real name when needed, sends the role events and re-sends undelivered YSDK orders.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginResponseTest extends PlatformTestCase {

    /**
     * The reply nested under content.data with ret 0; bareReplyLogsIn sends the same fields
     * without the wrapping.
     */
    private static final String WRAPPED = "{\"ret\":0,\"content\":{\"data\":{\"userId\":\"u100\","
            + "\"accessToken\":\"tok100\",\"sdkData\":{\"channelUid\":\"stub_qq_openid\"}}}}";
    /**
     * Saved orders are resent to this notify URL.
     */
    private static final String NOTIFY_URL = "https://pay.gameplatform.example/api/notify";

    @Test
    public void wrappedReplyLogsInAndUploadsTheToken() throws Exception {
        loggedIn();
        Calls rsp = new Calls();
        YH_Platform.getInstance().onLoginRsp(WRAPPED, rsp);
        // codes records every call, so exactly one answer, 7, is checked.
        assertEquals(Arrays.asList(7), rsp.codes);
        assertEquals("回传数据成功", rsp.lastData().getString("msg"));
        assertEquals("u100", UserInfo.getInstance().getUid());
        // cUid is the channelUid from sdkData, not the userId.
        assertEquals("stub_qq_openid", UserInfo.getInstance().getcUid());
        assertEquals("tok100", UserInfo.getInstance().getToken());

        // The token upload runs after the answer; its openKey and platForm come from the earlier
        // channel login, not from the reply.
        assertTrue(idleUntil(() -> !server.requests("oauth.gamesdk.example", "account/uptoken").isEmpty()));
        Map<String, String> upToken = server.requests("oauth.gamesdk.example", "account/uptoken").get(0);
        assertEquals("stub_qq_openid", upToken.get("openId"));
        assertEquals("u100", upToken.get("userId"));
        assertEquals("stub_qq_pay_token", upToken.get("openKey"));
        assertEquals("qq", upToken.get("platForm"));
        assertEquals("u100", server.requests("oauth.platform.example", "user/info/v2").get(0).get("userId"));
        assertTrue(idleUntil(() -> !stats("ENTER").isEmpty()));
        assertEquals("u100", stats("ENTER").get(0).get("userId"));
    }

    @Test
    public void bareReplyLogsIn() {
        loggedIn();
        Calls rsp = new Calls();
        YH_Platform.getInstance().onLoginRsp(
                "{\"userId\":\"u200\",\"accessToken\":\"tok200\",\"sdkData\":{\"channelUid\":\"stub_qq_openid\"}}", rsp);
        assertEquals(Arrays.asList(7), rsp.codes);
        assertEquals("u200", UserInfo.getInstance().getUid());
        assertEquals("tok200", UserInfo.getInstance().getToken());
    }

    @Test
    public void refusedRepliesAnswer8Once() throws Exception {
        loggedIn();
        // Kept to check that refused replies leave the logged-in uid unchanged.
        String uid = UserInfo.getInstance().getUid();
        Calls failed = new Calls();
        // A nonzero ret answers 8 with a fixed message, not the server's msg.
        YH_Platform.getInstance().onLoginRsp("{\"ret\":1,\"msg\":\"登录校验失败\"}", failed);
        assertEquals(Arrays.asList(8), failed.codes);
        assertEquals("服务器返回状态码错误", failed.lastData().getString("msg"));

        // A reply with no userId fails with 8, in either shape.
        for (String reply : new String[] {
                "{\"ret\":0,\"content\":{\"data\":{\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c\"}}}}",
                "{\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c\"}}"}) {
            Calls noUser = new Calls();
            YH_Platform.getInstance().onLoginRsp(reply, noUser);
            // The reply is the assertion message, so a failure shows which shape it was.
            assertEquals(reply, Arrays.asList(8), noUser.codes);
        }
        assertEquals(uid, UserInfo.getInstance().getUid());
    }

    @Test
    public void realNameDialogRefusesABadIdThenBinds() {
        // The server asks for a real name for this user, which opens the dialog after login.
        server.setUserNeedReal(true);
        Activity game = loggedIn();
        YH_Platform.getInstance().onLoginRsp(WRAPPED, new Calls());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, game, "iyh_real_etx_name", "张三");
        // A 5-digit id is refused with a toast, and the dialog stays open.
        type(dialog, game, "iyh_real_etx_idc", "12345");
        dialog.findViewById(UIManager.getID(game, "iyh_real_btn_ok")).performClick();
        assertTrue(idleUntil(() -> "身份证格式不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());

        // An 18-character id is accepted; the bind is sent and the dialog closes.
        type(dialog, game, "iyh_real_etx_idc", "440106198101010155");
        dialog.findViewById(UIManager.getID(game, "iyh_real_btn_ok")).performClick();
        assertTrue(idleUntil(() -> !dialog.isShowing()));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // The server holds both the name and the id under the uid.
        assertArrayEquals(new String[] {"张三", "440106198101010155"}, server.realName("u100"));
    }

    @Test
    public void realNameDialogCloses() {
        server.setUserNeedReal(true);
        Activity game = loggedIn();
        YH_Platform.getInstance().onLoginRsp(WRAPPED, new Calls());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the dialog sends no user/bind request.
        dialog.findViewById(UIManager.getID(game, "iyh_real_btn_close")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(server.requests("oauth.platform.example", "user/bind").isEmpty());
    }

    @Test
    public void partnerPasswordStaysOutOfTheSharedStorage() throws Exception {
        // External storage reports mounted, so the bind info file can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity game = loggedIn();
        YH_Platform.getInstance().onLoginRsp(WRAPPED, new Calls());
        // the bnuser field of user/info/v2: "uid,name,base64(RC4(password))"
        String bnUser = "b7,partner7," + Base64.encodeToString(new byte[] {9, 8, 7}, Base64.NO_WRAP);
        // The partner account is written to the shared file.
        BnAccountManager.getInstance().restoreBindInfo(game, bnUser);
        // The file path is partner/, the md5 of "bnBindInfo", then the app id; it holds JSON keyed
        // by uid whose values are JSON strings.
        File shared = new File(Environment.getExternalStorageDirectory(),
                "partner/" + Cryptography.md5("bnBindInfo") + "/" + ChannelManager.getInstance().getAppID());
        JSONObject entry = new JSONObject(new JSONObject(new String(Files.readAllBytes(shared.toPath()),
                StandardCharsets.UTF_8)).getString("u100"));
        assertEquals("partner7", entry.getString("user_name"));
        // The name is stored, but the password field is left out.
        assertFalse(entry.has("pass"));
    }

    @Test
    public void roleAndPurchaseEventsAreReported() throws Exception {
        Activity game = loggedIn();
        YH_Platform.getInstance().onLoginRsp(WRAPPED, new Calls());
        HashMap<String, Object> role = new HashMap<>();
        role.put("rid", "r1");
        role.put("rn", "剑客");
        role.put("sid", "s1");
        role.put("sn", "一区");
        role.put("rl", 10);
        YH_Platform.getInstance().onUploadCreateRole(game, role);
        // Fields added for the role login report; the same map then goes to the update and the
        // buy.
        role.put("rctime", "1700000000");
        role.put("vl", 1);
        role.put("rcoin", 0);
        role.put("party", "");
        YH_Platform.getInstance().onLoginRoleInfo(game, role);
        // ROLEUPDATE must carry this updated level, 11.
        role.put("rl", 11);
        YH_Platform.getInstance().onUpdateRoleInfo(game, role);
        HashMap<String, Object> order = new HashMap<>();
        order.put("amount", 600);
        order.put("product_name", "元宝");
        YH_Platform.getInstance().onBuyItem(game, role, order);

        // Each event reaches the stats server asynchronously, with the uid and the role as a JSON
        // string.
        for (String event : new String[] {"ROLE", "GAME", "ROLEUPDATE", "CONSUME"}) {
            assertTrue(event, idleUntil(() -> !stats(event).isEmpty()));
            Map<String, String> sent = stats(event).get(0);
            assertEquals("u100", sent.get("userId"));
            assertEquals("r1", new JSONObject(sent.get("role")).getString("rid"));
        }
        assertEquals("11", new JSONObject(stats("ROLEUPDATE").get(0).get("role")).getString("rl"));
        assertEquals("600", new JSONObject(stats("CONSUME").get(0).get("order")).getString("amount"));
    }

    @Test
    public void storedOrderIsResentAfterTheTokenUpload() {
        Activity game = loggedIn();
        // An order saved before the login reply, with its time in seconds.
        new PersonService(game).save(1, "u100", "YH900001", NOTIFY_URL, 0, System.currentTimeMillis() / 1000);
        YH_Platform.getInstance().onLoginRsp(WRAPPED, new Calls());
        // The resend carries the channel openId and the uid.
        assertTrue(idleUntil(() -> !server.notifies().isEmpty()));
        Map<String, String> notify = server.notifies().get(0);
        assertEquals("YH900001", notify.get("orderId"));
        assertEquals("stub_qq_openid", notify.get("openId"));
        assertEquals("u100", notify.get("userId"));
        // A delivered order is removed from order_info.
        assertTrue(idleUntil(() -> new PersonService(game).checkInfo("order_info", null, null).isEmpty()));
    }

    @Test
    public void undeliveredOrderStaysAndIsResentTwoMinutesLater() {
        Activity game = loggedIn();
        new PersonService(game).save(1, "u100", "YH900002", NOTIFY_URL, 0, System.currentTimeMillis() / 1000);
        // Every attempt of the first round fails.
        server.failNext("pay.gameplatform.example", "api/notify", 4);
        YH_Platform.getInstance().onLoginRsp(WRAPPED, new Calls());
        // four attempts, 5 s apart
        assertTrue(idleUntil(() -> {
            // Advancing 500 ms per poll lets the 5 s gaps pass.
            idleFor(500);
            return server.requests("pay.gameplatform.example", "api/notify").size() == 4;
        }));
        // After the failed round the order stays, with its number column at 1.
        assertTrue(idleUntil(() -> "1".equals(
                String.valueOf(new PersonService(game).checkInfo("order_info", null, null).get(0).get("number")))));
        // None of the four attempts was delivered.
        assertTrue(server.notifies().isEmpty());
        // Two minutes on, the next round delivers the order and removes its row.
        idleFor(120000);
        assertTrue(idleUntil(() -> new PersonService(game).checkInfo("order_info", null, null).isEmpty()));
        assertEquals("YH900002", server.notifies().get(0).get("orderId"));
    }

    /** Initialises the game and logs in with QQ. */
    private static Activity loggedIn() {
        Activity game = initGame();
        // The login screen's button answers 0 before any server-verified reply.
        assertEquals(0, login(game, "iyh_btn_qq_login").await());
        return game;
    }

    private List<Map<String, String>> stats(String event) {
        return server.requests("tj.gamesdk.example", "fxapp").stream()
                .filter(p -> event.equals(p.get("event"))).collect(Collectors.toList());
    }

    private static void type(Dialog dialog, Activity game, String field, String text) {
        ((EditText) dialog.findViewById(UIManager.getID(game, field))).setText(text);
    }
}
