/*
 * Holds the shared constants: request parameter keys, preference and control keys, and integer
 * result codes that are grouped by module in nested static classes. The integer codes overlap
 * between groups; for example, 32 is both Pay.PAY_SUCCESS and User.BIND_TEL_SUCCESS. A code
 * therefore has to be read against the group that produced it. Some string keys repeat across
 * groups with the same value, such as "and_id" in OS and UpData.
 */
package com.jaltano.sdk.union.common;

/**
 * 常量定义
 */

public class Constants {

    public final static String TAG = "BINGNIAO";
    /**
     * NET_WORK_REQUEST_FAIL derives from this value, giving 241, which differs from
     * User.NET_WORK_REQUEST_FAIL (170).
     */
    public static final int INTERNAL_ERROR = 240;   //BN_internal_error
    public static final int NET_WORK_REQUEST_FAIL = INTERNAL_ERROR + 1; //网络请求失败

    /**
     * Android http 公共参数
     */
    public static final class OS {
        /**
         * Parameter names for device details; ANDROID_ID uses the same "and_id" string as
         * UpData.ANDROID_ID.
         */
        public static final String OS = "os";   //operation system
        public static final String IP_ADDR = "ip";
        public static final String IMEI = "imei";
        public static final String AD_ID = "ad_id";

        public static final String ANDROID_ID = "and_id";

        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_NAME = "device_name"; //手机名称

        public static final String ANDROID_VERSION = "android_version";
        public static final String ANDROID_SDK_LEVEL = "android_sdk_level"; //android SDK level
    }

    /**
     * The success code and the failure code are adjacent, 64 and 65, because INIT_FAIL is derived
     * from INIT_OK.
     */
    public final static class Init {
        /**
         * SDK 初始化相关
         */
        public static final int INIT_OK = 64;
        public static final int INIT_FAIL = INIT_OK + 1;  //65
    }
    /**
     * Android 请求参数
     */
    public final static class Sdk {
        /**
         * Parameter names for app identity and signing; SDK_VERSION has the same value as
         * UpData.SDK_VERSION.
         */
        public static final String APP_ID = "jh_app_id";
        public static final String APP_KEY = "jh_app_key";
        public static final String CHANNEL_ID = "jh_channel";
        public static final String SDK_VERSION = "sdk_version";
        public static final String JH_SIGN = "jh_sign";
        public static final String TDGA_ID = "tdga_id";
    }

    /**
     * 支付相关常量
     */
    public final static class Pay {
        /**
         * Payment channel codes run from 1 to 6, and ZWXPAY is set apart at 20.
         */
        public final static class Type {
            public final static int ALIPAY = 1;
            public final static int WANYIN_PAY = 2;
            public final static int UNION_PAY = 3;
            public final static int TEN_PAY = 4;
            public final static int YIBAO_PAY = 5;
            public final static int WEIXIN_PAY = 6;
            public final static int ZWXPAY = 20;
        }

        /**
         * Keys for reading the payment type, order and message out of a payment request or result.
         */
        public final static String PAY_TYPE = "type";
        public final static String ORDER = "order";
        public static final String ORDER_INFO = "order_info";
        public static final String MSG = "msg";

        /**
         * Payment results take 32 to 37 and order fetch results take 38 and 39. Values 32 to 37
         * also appear in User, so they are not unique on their own.
         */
        public static final int PAY_SUCCESS = 32;
        public static final int PAY_FAIL = 33;
        public static final int PAY_CANCEL = 34;
        public static final int PAY_INPROGRESS = 35;
        public static final int PAY_NET_WORK_ERROR = 36;
        public static final int PAY_UNKNOWN = 37;

        public static final int GET_ORDER_SUCCESS = 38;
        public static final int GET_ORDER_FAIL = 39;
    }

    /**
     * 角色数据相关
     */
    public final static class RoleData {
        /**
         * Keys for the role and server data of a game character, sent alongside the user id.
         */
        public static final String UID = "uid";
        public static final String Serverid = "serverid";

        public static final String Rolename = "rolename";
        public static final String Roleid = "roleid";
        public static final String Level = "level";
    }
    /**
     * 总控制相关数据
     */
    public final static class Control {
        /**
         * Control flag keys; every value starts with the "BN_" prefix.
         */
        public static final String IS_SHOW_SIGN_UP = "BN_IS_SHOW_SIGN_UP";      //是否显示注册
        public static final String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";

        public static final String IS_REAL_NAME = "BN_IS_REAL_NAME";
        public static final String IS_REAL_NAME_TIME = "BN_IS_REAL_NAME_TIME";
        public static final String SHOW_BN_INFO = "BN_SHOW_BN_INFO";
        public static final String IS_OPEN_A_SDK = "BN_IS_OPEN_A_S";
    }

    /**
     * 服务器相关数据
     */
    public final static class Server {

        /**
         * A server response compares the value under RET_CODE with these codes: 1 is success, 0 is
         * failure and 5 is the real-name case.
         */
        public static final int CODE_OK = 1;
        public static final int CODE_FAIL = 0;
        public static final int CODE_REAL_NAME = 5;

        /**
         * Names of the floating window's sections.
         */
        public static final String FLOAT_NEW_GAME = "new_game";
        public static final String FLOAT_WIDGET = "float_widget";
        public static final String FLOAT_GIFT = "gift";
        public static final String FLOAT_ACTIVITY = "activity";
        public static final String FLOAT_ACCOUNT = "account";
        public static final String FLOAT_HOME_PAGE = "home_page";

        /**
         * Field names read from or sent to the server. REG_TYPE_QUICK is a string value for the
         * REG_TYPE field, not a result code.
         */
        public static final String RET_CODE = "ret";
        public static final String UID = "uid";
        public static final String USER_NAME = "user_name";
        public static final String AUTHORIZE_CODE = "authorize_code";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String EXPIRE = "expire";
        public static final String SMS_CODE = "code";
        public static final String REG_TYPE_QUICK = "4";
        public static final String MSG = "msg";
        public static final String REG_TYPE = "reg_type";
        public static final String CONTENT = "content";
    }

    /**
     * user 模块返回码
     */
    public static final class User {

        /**
         * Field names for user credentials and login status.
         */
        public static final String USER_NAME = "user_name";
        public static final String PASSWORD = "password";

        public static final String STATUS = "status";
        /**
         * Login state values 16 to 19, kept apart from the result codes below.
         */
        public static final int STATUS_LOGINED = 16;
        public static final int STATUS_LOGOUT = 17;
        public static final int STATUS_TEL_LOGIN = 18;
        public static final int STATUS_UNKNOWN = 19;

        /**
         * Login results take 0 to 6, so a result of 0 means success.
         */
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_FAIL = 1;
        public static final int LOGIN_CANCEL = 2;
        public static final int LOGIN_INPROGRESS = 3;
        public static final int NO_NETWORK = 4;
        public static final int LOGIN_RSP_SUCCESS = 5;
        public static final int LOGIN_RSP_FAIL = 6;


        public static final int TEL_LOGIN_SUCCESS = 7;
        public static final int TEL_LOGIN_FAIL = 8;

        public static final int SIGN_UP_SUCCESS = 10;
        public static final int SIGN_UP_FAIL = 11;
        public static final int SIGN_UP_INPROGRESS = 12;

        public static final int TEL_SIGN_UP_SUCCESS = 13;
        public static final int TEL_SIGN_UP_FAIL = 14;

        /**
         * In this group each failure code comes just before its success code: 21/22, 23/24 and
         * 25/26.
         */
        public static final int SEND_SMS_CODE_FAIL = 21;
        public static final int SEND_SMS_CODE_SUCCESS = 22;


        public static final int VALIDATE_SMS_CODE_SUCCESS = 24;
        public static final int VALIDATE_SMS_CODE_FAIL = 23;
        public static final int RESET_PASSWORD_SUCCESS = 26;
        public static final int RESET_PASSWORD_FAIL = 25;
        public static final int QUIT_GAME = 27;

        /**
         * Phone binding and real-name codes take 32 to 39, the same numbers as Pay's results and
         * order codes.
         */
        public static final int BIND_TEL_SUCCESS = 32;
        public static final int BIND_TEL_FAIL = 33;
        public static final int BINDED_TEL = 35;
        public static final int NO_BIND_TEL = 34;
        public static final int REAL_NAME_SUCCESS = 36;
        public static final int REAL_NAME_FAIL = 37;
        public static final int REAL_NAME = 38;
        public static final int NO_REAL_NAME = 39;

        /**
         * Differs from the top-level NET_WORK_REQUEST_FAIL (241).
         */
        public static final int NET_WORK_REQUEST_FAIL = 170;

        /**
         * Unbinding codes sit apart from the other user codes, at 513 and 514.
         */
        public static final int UNBIND_TEL_SUCCESS = 513;
        public static final int UNBIND_TEL_FAIL = 514;

        public static final String SMS_CODE = "sms_code";
        public static final String TEL_NUM = "tel_num";

        public static final String UID = "uid";
        public static final String AUTHORIZE_CODE = "authorize_code";
        public static final String ACCESS_TOKEN = "access_token";

        public static final String MSG = "msg";

        /**
         * Profile field names. FEMALE and MALE are the values stored under GENDER.
         */
        public final static String AVATAR = "avatar";      //头像
        public final static String AUTO_LOGIN = "auto_login";      //是否自动登录
        public final static String GENDER = "gender";      //性别
        public final static String FEMALE = "f";
        public final static String MALE = "m";
        public final static String JH_CHANNEL = "jh_channel_id";
        public final static String LAST_LOGIN_TIME = "last_login";      //上次登录时间

    }

    /**
     * 接口重试相关
     */
    public final static class Retry {
        //直接使用接口名当作key   key 应该和接口名有关，否则可能互相覆盖
        public static final String LOGIN = "login";
        /**
         * Each value is named after the request it retries, so records for different requests use
         * different keys.
         */
        public static final String SIGN_UP = "sign_up";
        public static final String TEL_LOGIN = "tel_login";
        public static final String TEL_REG = "tel_reg";
        public static final String U_START = "upload_start";

        public static final String GET_SIGN_UP_INFO = "get_sign_up_info";
        public static final String U_GAME = "upload_game";
    }

    /**
     * httpPost 公共参数
     */
    public final static class HttpCommon {

        /**
         * Parameters added to every HTTP POST: the signature, the timestamp and the extra data.
         */
        public static final String SIGN = "sign";
        public static final String TIME_STAMP = "time";
        public static final String EXTRA = "extra_data";

    }

    /**
     * 上传 服务器模块公共参数
     */
    public final static class UpData {
        /**
         * Parameter names for uploading device data. Several share their string values with OS and
         * Sdk.
         */
        public static final String SDK_VERSION = "sdk_version";
        public static final String ANDROID_ID = "and_id";
        public static final String IMEI = "imsi";
        public static final String CHANNEL = "channel"; //渠道标识
        public static final String DEVICE_NAME = "device_name"; //手机名称
        public static final String OS_VERSION = "os_version";
        public static final String DEVICEID = "deviceid";
        public static final String SCREEN_SIZE = "screen_size"; //手机屏幕大小
        public static final String AD_ID = "ad_id";
        public static final String NETWORK = "network";
    }

}
