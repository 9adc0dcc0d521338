package prj.iyinghun.platform.sdk.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名用的摘要工具
 */
public class Cryptography {

    /**
     * Lower-case 32-digit hex MD5 of the UTF-8 bytes of text; null is hashed as "".
     */
    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // The mask drops sign extension. Byte 0xA5 >> 4 is -6, & 0xF gives 10, and the
                // byte prints as "a5", high digit first.
                result.append(Character.forDigit((b >> 4) & 0xF, 16));
                result.append(Character.forDigit(b & 0xF, 16));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so in practice "" is not returned here.
            e.printStackTrace();
            return "";
        }
    }
}
