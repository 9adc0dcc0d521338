/*
 * Reads a fixed layout from the buffer starting at offset: a 32-bit value, 16 raw bytes, a 16-bit
 * body length at offset+20, then the body from offset+22. Only isValid sets bodyLength, so it must
 * run before getBody; otherwise getBody returns an empty array.
 */
package oicq.wlogin_sdk.packet;

import com.tencent.ysdk.framework.hotfix.impl.Fix;

import oicq.wlogin_sdk.tools.util;

public class PacketHeaderParser extends PacketBase
{
    int bodyLength = 0;
    public PacketHeaderParser()
    {
        this.tag = 285;
        // Keeps a reference to the hotfix class
        Class<Fix> fixClass = Fix.class;
    }

    public long getUnsignedValue()
    {
        return util.buf_to_int32(this.buffer, this.offset) & 0xFFFFFFFFL;
    }

    @Override
    public Boolean isValid()
    {
        if (this.length < 22)
        {
            return false;
        }

        this.bodyLength = util.buf_to_int16(this.buffer, this.offset+4+16);
        // Masking limits the length to 0..65535, so a value that comes back negative after sign
        // extension is read as unsigned.
        this.bodyLength &= 0xFFFF;
        if (this.length < 22+this.bodyLength)
        {
            return false;
        }

        return true;
    }

    public byte[] getBytes16()
    {
        byte[] buf16 = new byte[16];

        System.arraycopy(this.buffer, this.offset+4, buf16, 0, buf16.length);

        return buf16;
    }

    public byte[] getBody()
    {
        byte[] body = new byte[this.bodyLength];

        System.arraycopy(this.buffer, this.offset+4+16+2, body, 0, body.length);

        return body;
    }
}
