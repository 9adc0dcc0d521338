/*
 * Checks that at least 8 bytes are present, which is exactly what getHeaderInt needs to read the
 * 32-bit int at offset+4 through offset+7.
 */
package oicq.wlogin_sdk.packet;

import com.tencent.ysdk.framework.hotfix.impl.Fix;

import oicq.wlogin_sdk.tools.util;

public class PacketIdParser extends PacketBase
{
    public PacketIdParser()
    {
        this.tag = 287;
        // Keeps a reference to the hotfix class
        Class<Fix> fixClass = Fix.class;
    }

    public int getHeaderInt()
    {
        return util.buf_to_int32(this.buffer, this.offset+4);
    }

    @Override
    public Boolean isValid()
    {
        if (this.length < 8)
        {
            return false;
        }

        return true;
    }
}
