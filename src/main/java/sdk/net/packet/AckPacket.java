/*
 * Builds and parses a 12-byte acknowledgement body for command 4 with header 52. The body is an
 * 8-byte timestamp followed by one 4-byte word that packs a one-byte code above a 24-bit value.
 */
package sdk.net.packet;

import sdk.core.connection.request.ByteUtils;
import sdk.core.protocol.message.base.BasePacket;

public class AckPacket extends BasePacket {
    public byte code;
    public long timestamp;
    public int value;

    public AckPacket() {
        this.command = 4;
        this.header = (byte) 52;
    }

    @Override
    public byte[] encode() {
        byte[] retByte = new byte[12];
        int pos = ByteUtils.writeLong(this.timestamp, retByte, 0);
        // The code takes the top byte, the value the lower 24 bits
        ByteUtils.writeInt(((this.code & 255) << 24) | this.value, retByte, pos);
        return retByte;
    }

    @Override
    public void decode(byte[] src) {
        this.timestamp = ByteUtils.readLong(src, 0);
        this.code = src[8];
        // This rereads the word that also holds code and masks off its top byte, which leaves a
        // value from 0 to 16777215. A value wider than 24 bits on encode would spill into the code
        // bits.
        this.value = ((1 << 24) - 1) & ByteUtils.readInt(src, 8);
    }
}
