// Stand-in of the SDK's servers for the tests and the start run; not shipped with the SDK.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the SDK's requests (routed to {@code <base>/HOST/PATH?Q} by the {@code sdk.server}
 * property) and keeps accounts and orders in memory.
 */
public class StandInServer {

    private static final String ID_CARD = "\\d{15}|\\d{17}[0-9X]";
    private static final byte[] AD_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** One account of the union account centre. */
    private static final class Account {
        String pass;
        String phone = "";
        boolean restricted;
        boolean openReal;
        int isMustAu;
        int au5hour;

        Account(String pass) {
            this.pass = pass;
        }
    }

    /** What a handler answers. */
    private static final class Reply {
        int status;
        String type;
        byte[] body;
        String range;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final Random random = new Random();
    private final byte[] updateFile = new byte[64 * 1024];

    private final List<String[]> requestKeys = new ArrayList<>();
    private final List<Map<String, String>> requestParams = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String[]> realNames = new HashMap<>();
    private final List<String> quickNames = new ArrayList<>();

    private final Map<String, Boolean> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> notifies = new ArrayList<>();
    private int serial = 100000;

    private final JSONObject initContent = new JSONObject();
    private int initRet = 0;
    private String initMsg = "";
    private boolean userNeedReal;
    private boolean platformCashier;
    private String bulletin = "";
    private String unionH5Url;
    private boolean ad;
    private boolean floatWidget = true;
    private boolean floatGift;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (int i = 0; i < updateFile.length; i++) {
            updateFile[i] = (byte) (i * 31 + 7);
        }
        unionH5Url = page("game.html");
        try {
            initContent.put("h5Url", page("game.html"));
            initContent.put("gameSpiritUrl", page("spirit.html"));
            initContent.put("boardMsg", "");
            initContent.put("forceMsg", 1);
            initContent.put("updateUrl", "");
            initContent.put("updateMsg", "");
            initContent.put("isForce", 0);
            initContent.put("isSwBn", 0);
            initContent.put("tobnapp", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server on a free loopback port and points {@code sdk.server} at it. */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.server.start();
            System.setProperty("sdk.server", s.base);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server and clears {@code sdk.server}. */
    public void stop() {
        System.clearProperty("sdk.server");
        server.stop(0);
        executor.shutdownNow();
    }

    /** The server's address, e.g. {@code http://127.0.0.1:PORT}. */
    public String base() {
        return base;
    }

    /** {@code base() + "/" + hostAndPath}. */
    public String url(String hostAndPath) {
        return base + "/" + hostAndPath;
    }

    /** Parameters of each request made to host/path (path without leading slash), in order. */
    public synchronized List<Map<String, String>> requests(String host, String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < requestKeys.size(); i++) {
            if (requestKeys.get(i)[0].equals(host) && requestKeys.get(i)[1].equals(path)) {
                list.add(new LinkedHashMap<>(requestParams.get(i)));
            }
        }
        return list;
    }

    /** Adds an account whose password hash is the one the SDK sends for plainPassword. */
    public synchronized void addAccount(String user, String plainPassword) {
        accounts.put(user, new Account(passHash(plainPassword)));
    }

    /** The last SMS code sent to phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Binds phone to the account user. */
    public synchronized void bindPhone(String user, String phone) {
        accounts.get(user).phone = phone;
    }

    /** Makes logins of user answer ret 5 (real-name window) until a real name is stored for user. */
    public synchronized void restrict(String user) {
        accounts.get(user).restricted = true;
    }

    /** The password hash stored for user, or null. */
    public synchronized String accountPassHash(String user) {
        Account a = accounts.get(user);
        return a == null ? null : a.pass;
    }

    /** The phone bound to user ("" when none), or null for an unknown user. */
    public synchronized String boundPhone(String user) {
        Account a = accounts.get(user);
        return a == null ? null : a.phone;
    }

    /** {name, id} stored by a real-name request for user (union name or YH userId), or null. */
    public synchronized String[] realName(String user) {
        return realNames.get(user);
    }

    /** Sets the open_real, is_must_au and au5hour flags /user/info answers for user. */
    public synchronized void setUserInfoFlags(String user, boolean openReal, int isMustAu, int au5hour) {
        Account a = accounts.get(user);
        a.openReal = openReal;
        a.isMustAu = isMustAu;
        a.au5hour = au5hour;
    }

    /** Makes token a known access token of user. */
    public synchronized void registerToken(String token, String user) {
        tokens.put(token, user);
    }

    /** The mutable content object the next platform init replies are built from. */
    public JSONObject initContent() {
        return initContent;
    }

    /** Makes platform init answer {@code {"ret":ret,"msg":msg}} when ret is not 0. */
    public synchronized void setInitRet(int ret, String msg) {
        initRet = ret;
        initMsg = msg;
    }

    /** Sets isNeedReal of the platform user info reply. */
    public synchronized void setUserNeedReal(boolean needReal) {
        userNeedReal = needReal;
    }

    /** Makes the platform pay init answer switch 1 (platform cashier). */
    public synchronized void setPlatformCashier(boolean on) {
        platformCashier = on;
    }

    /** Sets the bulletin_board of the union config reply. */
    public synchronized void setBulletin(String html) {
        bulletin = html;
    }

    /** Sets h5_url of the union config reply (null leaves it out). */
    public synchronized void setUnionH5Url(String url) {
        unionH5Url = url;
    }

    /** Makes the ad request answer an ad. */
    public synchronized void setAd(boolean on) {
        ad = on;
    }

    /** Sets float_widget of the float setting reply. */
    public synchronized void setFloatWidget(boolean on) {
        floatWidget = on;
    }

    /** Sets gift (the 礼包 menu item) of the float setting reply. */
    public synchronized void setFloatGift(boolean on) {
        floatGift = on;
    }

    /** Answers HTTP 500 to the next `times` requests to host/path. */
    public synchronized void failNext(String host, String path, int times) {
        failures.put(host + "/" + path, times);
    }

    /** Marks an order (jh_trade_no, orderId or bnOrderId) paid. */
    public synchronized void markPaid(String orderId) {
        orders.put(orderId, true);
    }

    /** Ids of the orders created, in creation order. */
    public synchronized List<String> orders() {
        return new ArrayList<>(orders.keySet());
    }

    /** Parameters of each payment notification delivered to the notify URL. */
    public synchronized List<Map<String, String>> notifies() {
        return new ArrayList<>(notifies);
    }

    /** The bytes of the served update file. */
    public byte[] updateFile() {
        return updateFile.clone();
    }

    /** The address of the update file. */
    public String updateUrl() {
        return page("game.apk");
    }

    private String page(String name) {
        return base + "/stand-in/" + name;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String full = ex.getRequestURI().getPath().substring(1);
            int slash = full.indexOf('/');
            String host = slash < 0 ? full : full.substring(0, slash);
            String path = slash < 0 ? "" : full.substring(slash + 1);
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), p);
            }
            Reply r = answer(host, path, p, ex.getRequestHeaders().getFirst("Range"));
            // The SDK reads the server date from header index 1 (/user/info); this puts it there.
            ex.getResponseHeaders().set("Server", "stand-in");
            if (r.range != null) {
                ex.getResponseHeaders().set("Content-Range", r.range);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private synchronized Reply answer(String host, String path, Map<String, String> p, String range)
            throws JSONException {
        requestKeys.add(new String[] {host, path});
        requestParams.add(p);
        Integer fail = failures.get(host + "/" + path);
        if (fail != null && fail > 0) {
            failures.put(host + "/" + path, fail - 1);
            return text(500, "text/plain", "stand-in failure");
        }
        JSONObject o = null;
        switch (host) {
            case "oauth.account-center.example":
            case "oauth2.account-center.example":
                o = account(path, p);
                break;
            case "oauth.sdk-union.example":
                o = path.equals("user/quickRegV3") ? quickReg() : null;
                break;
            case "pay.sdk-union.example":
            case "pay2.sdk-union.example":
                o = path.startsWith("api/request/") ? unionOrder(path.substring(12), p) : null;
                break;
            case "union.sdk-union.example":
            case "union2.sdk-union.example":
                o = path.equals("api/backState")
                        ? json("ret", 1, "content", Boolean.TRUE.equals(orders.get(p.get("order_sn"))) ? "2" : "1")
                        : null;
                break;
            case "config.example":
                o = path.equals("api/getConfig") ? config() : null;
                break;
            case "sdk.example":
                o = path.isEmpty() && "ad.load".equals(p.get("method")) ? adLoad() : null;
                break;
            case "tj.stats-sdk.example":
                o = path.equals("webapp/") ? json("ret", 1) : null;
                break;
            case "union.example":
                o = path.equals("index/floatSetting") ? json("ret", 1, "content", json("float_widget", floatWidget,
                        "account", true, "gift", floatGift, "activity", false, "home_page", false, "new_game", false)) : null;
                break;
            case "oauth.sdk-service.example":
                o = path.equals("app/qqinfo") ? json("ret", 1, "content", json("qq", "800000000", "qq_group", "",
                        "wx_name", "", "wx_no", "", "qq_type", "1", "and_open_link", "")) : null;
                break;
            case "oauth.platform.example":
                o = platform(path, p);
                break;
            case "pay.gameplatform.example":
            case "pay.platform.example":
                o = platformPay(path, p);
                break;
            case "pay.gamepay.example":
                o = gamePay(path, p);
                break;
            case "oauth.gamesdk.example":
                o = path.equals("account/uptoken") ? json("ret", 0) : null;
                break;
            case "tj.gamesdk.example":
                o = path.equals("fxapp") ? json("ret", 0) : null;
                break;
            case "stand-in":
                return standIn(path, p, range);
            default:
                break;
        }
        if (o == null) {
            return text(404, "text/plain", "not found");
        }
        return text(200, "application/json; charset=utf-8", o.toString());
    }

    // ---------------------------------------------------------------- union account centre

    private JSONObject account(String path, Map<String, String> p) throws JSONException {
        String user = p.get("user_name");
        String tel = p.get("tel_num");
        Account a = user == null ? null : accounts.get(user);
        switch (path) {
            case "oauth/authorize":
                if (a == null || !a.pass.equals(p.get("password"))) {
                    return json("ret", 0, "msg", "账号或密码错误");
                }
                return login(user, a);
            case "oauth/tokenAuthorize": {
                String owner = tokens.get(p.get("access_token"));
                if (owner == null || accounts.get(owner) == null) {
                    return json("ret", 0, "msg", "登录已失效");
                }
                return login(owner, accounts.get(owner));
            }
            case "user/userRegV3":
            case "user/userRegV3/slave":
                if (user == null || user.isEmpty() || a != null) {
                    return json("ret", 0, "msg", "用户名已存在");
                }
                accounts.put(user, new Account(p.get("password")));
                return json("ret", 1, "msg", "注册成功");
            case "user/sendCode":
            case "user/yhSendCode": {
                String code = String.valueOf(100000 + random.nextInt(900000));
                smsCodes.put(tel, code);
                return json("ret", 1, "content", "");
            }
            case "user/checkCode":
                return codeOk(p) ? json("ret", 1, "msg", "验证成功") : json("ret", 0, "msg", "验证码错误");
            case "user/changeUserInfo": {
                String owner = byPhone(tel);
                if (!codeOk(p) || owner == null) {
                    return json("ret", 0, "msg", "验证码错误或手机号未绑定");
                }
                smsCodes.remove(tel);
                accounts.get(owner).pass = p.get("password");
                return json("ret", 1, "msg", "重置密码成功");
            }
            case "user/userChangePwd":
                if (a == null || !a.pass.equals(p.get("cur_password"))) {
                    return json("ret", 0, "msg", "原密码错误");
                }
                a.pass = p.get("new_password");
                return json("ret", 1, "content", "修改密码成功");
            case "oauth/smsAuthorize": {
                String owner = byPhone(tel);
                if (!codeOk(p)) {
                    return json("ret", 0, "msg", "验证码错误");
                }
                if (owner == null) {
                    return json("ret", 0, "msg", "该手机号未注册");
                }
                smsCodes.remove(tel);
                String code = newToken(owner);
                if (accounts.get(owner).restricted && !realNames.containsKey(owner)) {
                    return json("ret", 5, "msg", "请先完成实名认证", "content", json("code", code));
                }
                return json("ret", 1, "content", json("code", code));
            }
            case "user/smsReg": {
                if (!codeOk(p)) {
                    return json("ret", 0, "msg", "验证码错误");
                }
                if (byPhone(tel) != null) {
                    return json("ret", 0, "msg", "该手机号已注册");
                }
                smsCodes.remove(tel);
                String plain = randomText(8);
                Account created = new Account(passHash(plain));
                created.phone = tel;
                accounts.put(tel, created);
                return json("ret", 1, "content", json("user_name", tel, "password", plain, "code", newToken(tel)));
            }
            case "user/bindTel":
                if (!codeOk(p) || a == null) {
                    return json("ret", 0, "msg", "验证码错误或账号不存在");
                }
                smsCodes.remove(tel);
                a.phone = tel;
                return json("ret", 1, "msg", "绑定成功");
            case "user/unbindTel": {
                String owner = tokens.get(p.get("access_token"));
                Account o = owner == null ? null : accounts.get(owner);
                if (o == null || !codeOk(p) || tel == null || !tel.equals(o.phone)) {
                    return json("ret", 0, "msg", "解绑失败");
                }
                smsCodes.remove(tel);
                o.phone = "";
                return json("ret", 1, "msg", "解绑成功");
            }
            case "user/checkBindTel":
                if (a == null) {
                    return json("msg", "账号不存在");
                }
                return json("msg", a.phone.isEmpty() ? "账号未绑定但刚注册" : "账号已绑定");
            case "user/bindReal":
                return bindReal(p);
            case "user/info": {
                String name = p.get("username");
                Account o = name == null ? null : accounts.get(name);
                if (o == null) {
                    return json("ret", 0, "msg", "用户不存在");
                }
                String[] real = realNames.get(name);
                return json("ret", 1, "content", json("user_name", name, "tel", o.phone,
                        "real", json("name", real == null ? "" : real[0], "id", real == null ? "" : real[1]),
                        "open_real", o.openReal, "is_must_au", o.isMustAu, "au5hour", o.au5hour));
            }
            default:
                return null;
        }
    }

    private JSONObject login(String user, Account a) throws JSONException {
        if (a.restricted && !realNames.containsKey(user)) {
            return json("ret", 5, "msg", "请先完成实名认证");
        }
        return json("ret", 1, "content", newToken(user));
    }

    private JSONObject bindReal(Map<String, String> p) throws JSONException {
        String user = p.get("username");
        Account a = user == null ? null : accounts.get(user);
        String owner = null;
        if (notEmpty(p.get("password"))) {
            owner = a != null && a.pass.equals(p.get("password")) ? user : null;
        } else if (notEmpty(p.get("access_token"))) {
            owner = tokens.get(p.get("access_token"));
        } else if (notEmpty(p.get("authorize_code"))) {
            owner = tokens.get(p.get("authorize_code"));
        }
        if (owner == null) {
            return json("ret", 0, "msg", "账号验证失败");
        }
        String id = p.get("id");
        if (id == null || !id.matches(ID_CARD)) {
            return json("ret", 0, "msg", "身份证格式不正确");
        }
        realNames.put(owner, new String[] {p.get("name"), id});
        return json("ret", 1, "msg", "实名认证成功");
    }

    private JSONObject quickReg() throws JSONException {
        String name;
        do {
            name = "bn" + (1000 + random.nextInt(9000)) + ".s";
        } while (accounts.containsKey(name) || quickNames.contains(name));
        quickNames.add(name);
        return json("ret", 1, "content", name + "|" + randomText(6 + random.nextInt(15)));
    }

    private boolean codeOk(Map<String, String> p) {
        String code = smsCodes.get(p.get("tel_num"));
        return code != null && code.equals(p.get("code"));
    }

    private String byPhone(String tel) {
        if (tel == null || tel.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (tel.equals(e.getValue().phone)) {
                return e.getKey();
            }
        }
        return accounts.containsKey(tel) ? tel : null;
    }

    private String newToken(String user) {
        String token = md5(user + System.nanoTime() + random.nextInt());
        tokens.put(token, user);
        return token;
    }

    // ---------------------------------------------------------------- union pay, config, ad

    private JSONObject unionOrder(String payCode, Map<String, String> p) throws JSONException {
        String id = newOrder("JH");
        return json("ret", 1, "content", "jh_trade_no=" + id + "&type=" + payCode + "&jh_app_id=" + p.get("jh_app_id"),
                "url", page("cashier?jh_trade_no=" + id), "jh_trade_no", id);
    }

    private JSONObject config() throws JSONException {
        JSONObject content = json("bulletin_board", bulletin);
        if (unionH5Url != null) {
            content.put("h5_url", unionH5Url);
        }
        return json("content", content);
    }

    private JSONObject adLoad() throws JSONException {
        if (!ad) {
            return json("state", 0);
        }
        return json("state", 1, "code", 200, "data", json("pic", page("ad.png"), "link", page("game.html")));
    }

    // ---------------------------------------------------------------- YH platform

    private JSONObject platform(String path, Map<String, String> p) throws JSONException {
        String userId = p.get("userId");
        switch (path) {
            case "app/init/v2":
                if (initRet != 0) {
                    return json("ret", initRet, "msg", initMsg);
                }
                return json("ret", 0, "content", new JSONObject(initContent.toString()));
            case "user/info/v2": {
                String[] real = realNames.get(userId);
                return json("ret", 0, "content", json("userId", userId, "isNeedReal", userNeedReal ? 1 : 0,
                        "name", real == null ? "" : real[0], "idCard", real == null ? "" : real[1], "bnuser", ""));
            }
            case "user/bind": {
                String id = p.get("idCard");
                if (id == null || !id.matches(ID_CARD)) {
                    return json("ret", 1, "msg", "身份证格式不正确");
                }
                realNames.put(userId, new String[] {p.get("name"), id});
                return json("ret", 0);
            }
            default:
                return null;
        }
    }

    private JSONObject platformPay(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "api/init":
                return json("ret", 0, "content", json("switch", platformCashier ? 1 : 0));
            case "api/request": {
                String id = newOrder("YH");
                return json("ret", 0, "content", json("orderId", id, "sign", md5(id + p.get("amount")),
                        "notifyUrl", "https://pay.gameplatform.example/api/notify", "exchangeRate", "10"));
            }
            case "api/notify":
                notifies.add(p);
                return json("ret", 0);
            default:
                return null;
        }
    }

    private JSONObject gamePay(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "pay/request": {
                String id = newOrder("BN");
                return json("ret", 0, "content", json("url", page("cashier?order=" + id), "bnOrderId", id));
            }
            case "api/getOrderInfo": {
                Boolean paid = orders.get(p.get("orderId"));
                if (paid == null) {
                    return json("ret", 1, "msg", "订单不存在");
                }
                return json("ret", 0, "content", json("status", paid ? 2 : 0));
            }
            default:
                return null;
        }
    }

    private String newOrder(String prefix) {
        String id = prefix + (serial++);
        orders.put(id, false);
        return id;
    }

    // ---------------------------------------------------------------- pages and the update file

    private Reply standIn(String path, Map<String, String> p, String range) {
        switch (path) {
            case "game.html":
                return html("Stand-in game");
            case "spirit.html":
                return html("Stand-in game spirit");
            case "cashier": {
                String id = p.containsKey("order") ? p.get("order") : p.get("jh_trade_no");
                return html("Stand-in cashier, order " + id);
            }
            case "ad.png":
                return new Reply(200, "image/png", AD_PNG);
            case "game.apk":
                return apk(range);
            default:
                return text(404, "text/plain", "not found");
        }
    }

    private Reply apk(String range) {
        String type = "application/vnd.android.package-archive";
        int len = updateFile.length;
        if (range == null || !range.startsWith("bytes=")) {
            return new Reply(200, type, updateFile.clone());
        }
        String[] se = range.substring(6).split("-", -1);
        long start = se[0].isEmpty() ? len - Long.parseLong(se[1]) : Long.parseLong(se[0]);
        long end = se[0].isEmpty() || se[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(se[1]), len - 1);
        if (start >= len || start < 0 || start > end) {
            Reply r = new Reply(416, type, new byte[0]);
            r.range = "bytes */" + len;
            return r;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(updateFile, (int) start, part, 0, part.length);
        Reply r = new Reply(206, type, part);
        r.range = "bytes " + start + "-" + end + "/" + len;
        return r;
    }

    private static Reply html(String title) {
        return text(200, "text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><p>" + title + "</p></body></html>");
    }

    // ---------------------------------------------------------------- helpers

    private static Reply text(int status, String type, String body) {
        return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject json(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private String randomText(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /** The hash the SDK sends for a plain password: md5(p + md5(p)). */
    private static String passHash(String plain) {
        return md5(plain + md5(plain));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
