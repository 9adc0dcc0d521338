package oicq.wlogin_sdk.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 50: the 0x11F block, whose signed int follows 4 leading bytes. */
public class PacketIdParserTest {

    /**
     * From offset 2 come four leading bytes 1..4, then 0xFFFFFFFE, which is -2 as a signed int;
     * the last 9 lies outside the block.
     */
    private static final byte[] BUFFER = {9, 9, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 9};

    @Test
    public void readsTheSignedIntAtOffsetPlusFour() {
        PacketIdParser parser = new PacketIdParser();
        // 8 is the 4 leading bytes plus the 4-byte int.
        parser.setData(BUFFER, 2, 8);
        // 287 is 0x11F.
        assertEquals(287, parser.tag);
        assertTrue(parser.isValid());
        assertEquals(-2, parser.getHeaderInt());
    }

    @Test
    public void rejectsFewerThanEightBytes() {
        PacketIdParser parser = new PacketIdParser();
        // 7 bytes stop one short of the int's last byte.
        parser.setData(BUFFER, 2, 7);
        assertFalse(parser.isValid());
    }
}
