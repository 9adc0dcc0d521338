package prj.iyinghun.platform.sdk.common;

import java.nio.charset.StandardCharsets;

/**
 * RC4 流密码 (解密)
 */
public class RC4 {

    /**
     * Decrypts data with the UTF-8 bytes of key and returns the plain text as UTF-8.
     */
    public static String decry_RC4(byte[] data, String key) {
        // A null key throws NullPointerException. An empty key makes k.length 0, and i % k.length
        // then throws ArithmeticException.
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // KSA
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The key byte is masked because Java bytes are signed: 0x80 would otherwise add -128.
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        // PRGA
        byte[] out = new byte[data.length];
        // The generator restarts from i = j = 0 over the state the key setup permuted.
        int i = 0;
        j = 0;
        for (int n = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        // Bytes that are not valid UTF-8 become replacement characters, so the data must decrypt
        // to UTF-8 text.
        return new String(out, StandardCharsets.UTF_8);
    }
}
