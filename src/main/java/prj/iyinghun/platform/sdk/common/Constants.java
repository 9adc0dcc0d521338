/*
 * Shared codes and key strings, grouped in nested classes by area. Int codes are unique only
 * within their own group: User and Buy both use 32 to 39, and Server reuses 0 and 1 across several
 * sets. A received code must therefore be read together with the group it came from. The string
 * constants are key names; several groups repeat "msg".
 */
package prj.iyinghun.platform.sdk.common;

public class Constants {
    /**
     * General codes outside the nested groups; NET_WORK_REQUEST_FAIL here is 241, while User has
     * its own one with 170.
     */
    public static final int REQ_RETRY = 225;
    public static final int INTERNAL_ERROR = 240;
    public static final int NET_WORK_REQUEST_FAIL = 241;
    public static final String TAG = "YINGHUN";

    /**
     * Unlike the other groups this class is not static, but its compile-time constants are still
     * read as Constants.Server.X with no instance.
     */
    public class Server {
        public static final String MSG = "msg";
        public static final String CONTENT = "content";
        public static final String ORDER_ID = "orderId";
        public static final String SIGN = "sign";
        public static final String RET_CODE = "ret";
        public static final String SWITCH = "switch";
        public static final String YH_NOTIFY_URL = "notifyUrl";
        public static final String Rate = "exchangeRate";
        /**
         * CODE_OK and CODE_FAIL form one pair. ENTER_GAME to SWITCH_CHANNELS form a separate 0 to
         * 3 set, and CLOSE_BUY and OPEN_BUY a 0 and 1 set.
         */
        public static final int CODE_OK = 0;
        public static final int CODE_FAIL = 1;
        public static final int ENTER_GAME = 0;
        public static final int NO_OPEN_SERVICE = 1;
        public static final int UPDATE_GAME = 2;
        public static final int SWITCH_CHANNELS = 3;
        public static final int CLOSE_BUY = 0;
        public static final int OPEN_BUY = 1;
    }

    /**
     * Codes sit in clusters 0 to 8, 16 and 17, 21 and 22, 27 and 28, 32 to 39, and a lone 170.
     */
    public static final class User {
        public static final String MSG = "msg";
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_FAIL = 1;
        public static final int LOGIN_CANCEL = 2;
        public static final int LOGIN_INPROGRESS = 3;
        public static final int NO_NETWORK = 4;
        public static final int SWITCH_ACCOUNT = 5;
        public static final int LOGOUT = 6;
        public static final int LOGIN_RSP_SUCCESS = 7;
        public static final int LOGIN_RSP_FAIL = 8;
        public static final int SIGN_UP_SUCCESS = 16;
        public static final int SIGN_UP_FAIL = 17;
        public static final int LOGOUT_SUCCESS = 21;
        public static final int LOGOUT_FAIL = 22;
        public static final int QUIT_GAME = 27;
        public static final int NO_QUIT_VIEW = 28;
        public static final int BIND_TEL_SUCCESS = 32;
        public static final int BIND_TEL_FAIL = 33;
        public static final int NO_BIND_TEL = 34;
        public static final int BINDED_TEL = 35;
        public static final int REAL_NAME_SUCCESS = 36;
        public static final int REAL_NAME_FAIL = 37;
        public static final int REAL_NAME = 38;
        public static final int NO_REAL_NAME = 39;
        public static final int NET_WORK_REQUEST_FAIL = 170;

    }

    /**
     * 64 and 65 overlap with no other group shown.
     */
    public static final class Init {
        public static final int INIT_OK = 64;
        public static final int INIT_FAIL = 65;
    }

    /**
     * Buy codes 32 to 39 share numbers with User's phone-binding and real-name codes. Buy.OPEN_BUY
     * and CLOSE_BUY (48 and 49) differ from Server's 1 and 0 of the same names.
     */
    public static final class Buy {
        public static final String MSG = "msg";
        public static final String ORDER = "order";
        public static final String PAY_TYPE = "type";
        public static final int BUY_SUCCESS = 32;
        public static final int BUY_FAIL = 33;
        public static final int BUY_CANCEL = 34;
        public static final int BUY_INPROGRESS = 35;
        public static final int BUY_NET_WORK_ERROR = 36;
        public static final int BUY_UNKNOWN = 37;
        public static final int GET_ORDER_SUCCESS = 38;
        public static final int GET_ORDER_FAIL = 39;
        public static final int OPEN_BUY = 48;
        public static final int CLOSE_BUY = 49;
    }
}
