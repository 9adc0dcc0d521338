// Stand-in for the wlogin SDK used in builds and tests: byte buffer helpers; not shipped with the product.
package oicq.wlogin_sdk.tools;

/**
 * Reads big-endian integers from a byte buffer.
 */
public class util
{
    /** 4 bytes at pos, big-endian, as a signed int. */
    public static int buf_to_int32(byte[] b, int pos)
    {
        return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16)
                | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
    }

    /** 2 bytes at pos, big-endian, as 0..65535. */
    public static int buf_to_int16(byte[] b, int pos)
    {
        return ((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF);
    }
}
