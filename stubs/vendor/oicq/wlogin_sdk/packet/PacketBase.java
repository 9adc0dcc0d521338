// Stand-in for the wlogin SDK used in builds and tests: base of the TLV packet parsers; not shipped with the
// product.
package oicq.wlogin_sdk.packet;

/**
 * A tagged view on {@code length} bytes of {@code buffer} starting at {@code offset}.
 */
public class PacketBase
{
    public int tag;
    public byte[] buffer;
    public int offset;
    public int length;

    public void setData(byte[] buffer, int offset, int length)
    {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public Boolean isValid()
    {
        return this.buffer != null;
    }
}
