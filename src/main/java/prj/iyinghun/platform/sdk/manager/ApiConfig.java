/*
 * Holds the fixed service addresses the SDK calls, as private static strings in a nested Endpoints
 * class: app init, user binding, registration, user info, payment, order lookup, stats reporting
 * and account login.
 */
package prj.iyinghun.platform.sdk.manager;

public final class ApiConfig {

    /**
     * By path prefix, the addresses fall into three groups: account and binding calls on the oauth
     * hosts, payment and order calls on the pay host, and stats on the tj host.
     */
    public static final class Endpoints {
        // 初始化接口
        private static String appInitUrl = "https://oauth.gamesdk.example/app/init/v2";
        // 绑定接口
        private static String bnUserBindUrl = "https://oauth.gamesdk.example/bnuser/bind";
        // 静默注册
        private static String quickRegisterUrl = "https://oauth.accountsdk.example/user/quickRegV3";
        // V3 注册
        private static String userRegisterUrl = "https://oauth.accountsdk.example/user/userRegV3";
        // 获取用户信息
        private static String userInfoUrl = "https://oauth.gamesdk.example/user/info/v2";
        // 用户绑定接口
        private static String userBindUrl = "https://oauth.gamesdk.example/user/bind";
        // 支付接口
        private static String payInitUrl = "https://pay.gamesdk.example/api/init";
        /**
         * payRequestUrl belongs to the 支付接口 group with payInitUrl and uses the /api path, while
         * payDirectRequestUrl below uses /pay.
         */
        private static String payRequestUrl = "https://pay.gamesdk.example/api/request";
        // 数据上报接口
        private static String statsUrl = "https://tj.gamesdk.example/fxapp";
        // pay center
        private static String payCenterUrl = "https://pay.gamesdk.example/pay/center";
        // 支付请求
        private static String payDirectRequestUrl = "https://pay.gamesdk.example/pay/request";
        // 订单信息
        private static String orderInfoUrl = "https://pay.gamesdk.example/api/getOrderInfo";
        // 帐号系统
        private static String loginUrl = "https://oauth.gamesdk.example/account/login";
        private static String accountRegisterUrl = "https://oauth.gamesdk.example/account/register";

    }
}
