package com.jaltano.sdk.union.util;

import java.util.regex.Pattern;

/**
 * 输入校验：手机号、密码、用户名
 */
public class Validator {

    /** 手机号: 1 开头的 11 位数字 */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** 密码: 6-20 位可见 ASCII 字符, 不含空格 */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    /** 用户名: 6-14 位字母、数字、下划线 */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_]{6,14}$");

    /** 快速注册用户名: 4-12 位字母、数字、下划线, 以 ".s" 结尾 */
    private static final Pattern USER_NAME_POINT_S = Pattern.compile("^[A-Za-z0-9_]{4,12}\\.s$");

    public static boolean validatePhoneNum(String phoneNum) {
        // A null input is rejected before matching. Only "1" followed by ten digits passes, so
        // "+86" prefixes, spaces and dashes fail.
        return phoneNum != null && PHONE.matcher(phoneNum).matches();
    }

    public static boolean validatePassword(String password) {
        // The range \x21-\x7E excludes space (0x20) and every non-ASCII character.
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * @param userName 用户名
     * @param pointS 是否为以 ".s" 结尾的快速注册用户名
     */
    public static boolean validateUserName(String userName, boolean pointS) {
        if (userName == null) {
            return false;
        }
        // The ".s" suffix counts toward the length. "abcd.s" is 6 characters and passes, because
        // the part before the suffix needs 4 to 12 characters.
        if (pointS) {
            return USER_NAME_POINT_S.matcher(userName).matches();
        }
        return USER_NAME.matcher(userName).matches();
    }

    /**
     * 隐藏手机号中间 4 位, 如 "13812345678" 变为 "138****5678"; 非 11 位原样返回
     */
    public static String ellipsesTel(String tel) {
        if (tel == null || tel.length() != 11) {
            return tel;
        }
        // substring(7) keeps the last four digits. Positions 3 to 6 are replaced by "****".
        return tel.substring(0, 3) + "****" + tel.substring(7);
    }
}
