package oicq.wlogin_sdk.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 49: the 0x11D block (u32, 16 bytes, u16 body length, body) read from a caller's buffer. */
public class PacketHeaderParserTest {

    /** 3 leading bytes, the block with a 3-byte body, 2 trailing bytes. */
    private static byte[] buffer(int bodyLengthHigh, int bodyLengthLow) {
        // 30 bytes: the block's 22-byte header (4 + 16 + 2) starts at offset 3, its body at 25,
        // and 2 bytes follow it.
        byte[] b = new byte[3 + 22 + 3 + 2];
        // A high first byte checks that the u32 is read unsigned, since 0xF1020304 is negative as
        // an int.
        b[3] = (byte) 0xF1;
        b[4] = 2;
        b[5] = 3;
        b[6] = 4;
        for (int i = 0; i < 16; i++) {
            b[7 + i] = (byte) (0x10 + i);
        }
        b[23] = (byte) bodyLengthHigh;
        b[24] = (byte) bodyLengthLow;
        b[25] = 7;
        b[26] = 8;
        b[27] = 9;
        return b;
    }

    @Test
    public void readsTheBlockAtItsOffset() {
        PacketHeaderParser parser = new PacketHeaderParser();
        // Length 25 is the 22-byte header plus the 3-byte body, exactly the block.
        parser.setData(buffer(0, 3), 3, 25);
        // 285 is 0x11D.
        assertEquals(285, parser.tag);
        assertTrue(parser.isValid());
        assertEquals(0xF1020304L, parser.getUnsignedValue());
        byte[] bytes16 = new byte[16];
        for (int i = 0; i < 16; i++) {
            bytes16[i] = (byte) (0x10 + i);
        }
        assertArrayEquals(bytes16, parser.getBytes16());
        assertArrayEquals(new byte[] {7, 8, 9}, parser.getBody());
    }

    @Test
    public void rejectsBlocksShorterThanHeaderPlusBody() {
        PacketHeaderParser parser = new PacketHeaderParser();
        // 21 bytes cannot hold even the 22-byte header.
        parser.setData(buffer(0, 3), 3, 21);
        assertFalse(parser.isValid());
        // 24 bytes hold the header but only 2 of the 3 body bytes.
        parser.setData(buffer(0, 3), 3, 24);
        assertFalse(parser.isValid());
        // a body length with the high bit set is a large length, not a negative one
        parser.setData(buffer(0x80, 0), 3, 27);
        assertFalse(parser.isValid());
    }
}
