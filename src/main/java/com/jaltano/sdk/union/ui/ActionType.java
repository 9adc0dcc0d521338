/*
 * Integer action codes and one string key that tell ActivityContainer which screen to open.
 * Callers put a code into the launch intent under the TYPE key, and onCreate switches on it. The
 * nested class groups string tags for real-name contexts.
 */
package com.jaltano.sdk.union.ui;

public class ActionType {
    public static final String TYPE = "TYPE";
    /**
     * Default that onCreate uses when the intent has no TYPE extra, so that case opens no screen.
     */
    public static final int INVALID_TYPE = 0x30;  // 无效类型

    public static final int LOGIN = 0x21;
    public static final int SIGN_UP = 0x22;
    public static final int QUIT = 0x23;
    public static final int DESTROY = 0x24;
    public static final int PAY = 0x25;
    public static final int BIND_PHONE = 0x26;
    public static final int SCREEN_SHOTS = 0x27;
    public static final int BULLETIN = 0x28;
    public static final int PROTOCOL = 0x29;

    public static final int REAL_NAME = 0x31;

    /**
     * The codes in this block are declared out of numeric order: BIND_TEL (0x42) comes between
     * USER_CENTER (0x41) and ACTIVITY_CENTER (0x43).
     */
    public static final int USER_CENTER = 0x41; // 个人中心
    public static final int ACTIVITY_CENTER = 0x43; // 活动中心
    public static final int BIND_TEL = 0x42;
    public static final int HOME_PAGE = 0x44;
    public static final int GIFT = 0x45; // 礼包


    /**
     * String values, kept apart from the int codes above.
     */
    public static final class RealNameType {
        public static final String LOGIN = "login";
        public static final String TEL_LOGIN = "tel_login";
        public static final String PAY = "pay";
        public static final String RN_QUIT = "quit";
        public static final String TEL_SIGN_UP = "tel_sign_up";
    }

}
