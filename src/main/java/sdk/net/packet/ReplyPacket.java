/*
 * Uses the same layout as the command 25 message, for command 26. The fields are a two-byte id,
 * the flag/charset byte, the timestamp, text with a one-byte length, then a payload and an extra
 * blob behind 7-bit-per-byte lengths. This class sets no header and never marks large bodies. On
 * decode, text falls back to an empty string when the charset fails.
 */
package sdk.net.packet;

import sdk.core.connection.request.ByteUtils;
import sdk.core.protocol.message.base.BasePacket;

public class ReplyPacket extends BasePacket {
    public String charset = "UTF-8";
    public int messageId;
    public int flags;
    public long timestamp;
    public String text;
    public Object extra;
    public Object payload;

    public ReplyPacket() {
        this.command = 26;
    }

    @Override
    public void decode(byte[] raw) {
        this.messageId = ByteUtils.readShort(raw, 0);
        // The top two bits are flags, and 192 selects a byte-array payload. getCharset reads the
        // charset from the same byte.
        this.flags = raw[2] & 192;
        this.charset = getCharset(raw[2]);
        this.timestamp = ByteUtils.readLong(raw, 3);
        // Masking with 255 keeps the one-byte text length unsigned, from 0 to 255.
        int textLength = raw[11] & 255;
        try {
            this.text = new String(raw, 12, textLength, this.charset);
        } catch (Exception e) {
            this.text = "";
        }
        int pos = textLength + 12;
        // Lengths are stored with 7 bits per byte, the high bit marks a following byte
        int payloadLength = 0;
        boolean hasNext = false;
        // The first byte is the most significant 7-bit group. For example, 0x81 0x05 decodes to
        // 133 and 0x00 decodes to 0.
        do {
            payloadLength |= raw[pos] & 127;
            hasNext = (raw[pos] & 128) != 0;
            if (hasNext) {
                payloadLength <<= 7;
            }
            pos++;
        } while (hasNext);
        if (payloadLength > 0) {
            // Only 192 gives a byte array. Any other flag value decodes the payload as a string,
            // and on a charset failure payload is left unchanged.
            if (this.flags == 192) {
                this.payload = new byte[payloadLength];
                System.arraycopy(raw, pos, this.payload, 0, payloadLength);
            } else {
                try {
                    this.payload = new String(raw, pos, payloadLength, this.charset);
                } catch (Exception e2) {
                }
            }
        }
        pos += payloadLength;
        hasNext = false;
        int extraLength = 0;
        // This length is read even when nothing follows, so the buffer must end with at least this
        // byte.
        do {
            extraLength |= raw[pos] & 127;
            hasNext = (raw[pos] & 128) != 0;
            if (hasNext) {
                extraLength <<= 7;
            }
            pos++;
        } while (hasNext);
        if (extraLength > 0) {
            this.extra = new byte[extraLength];
            System.arraycopy(raw, pos, this.extra, 0, extraLength);
        }
    }

    public final boolean isFlagged() {
        // True only for exactly 128. A value of 192, which marks a byte payload, does not count as
        // flagged.
        return this.flags == 128;
    }

    @Override
    public byte[] encode() {
        int length;
        byte[] raw = null;
        try {
            byte[] textBytes = this.text == null ? new byte[0] : this.text.getBytes(this.charset);
            // An empty string counts as no payload. flags 192 requires a byte[] payload and other
            // values require a String.
            byte[] payloadBytes = this.payload == null || "".equals(this.payload) ? null : this.flags == 192 ? (byte[]) this.payload : ((String) this.payload).getBytes(this.charset);
            byte[] extraBytes = this.extra != null ? (byte[]) this.extra : null;
            int lenPayload = payloadBytes == null ? 0 : payloadBytes.length;
            int lenExtra = extraBytes == null ? 0 : extraBytes.length;
            byte[] payloadLenBytes = ByteUtils.encodeVarint(lenPayload);
            byte[] extraLenBytes = ByteUtils.encodeVarint(lenExtra);
            // The 12 fixed bytes are id, flag byte, timestamp and text length. The text itself
            // must not exceed 255 bytes.
            raw = new byte[((textBytes.length + 12) + payloadLenBytes.length + lenPayload + extraLenBytes.length + lenExtra)];
            length = ByteUtils.writeShort(this.messageId, raw, 0);
            length += ByteUtils.writeByte(getCharsetFlag(this.charset) | this.flags, raw, length);
            length += ByteUtils.writeLong(this.timestamp, raw, length);
            length += ByteUtils.writeByte(textBytes.length, raw, length);
            length += ByteUtils.copyBytes(textBytes, 0, raw, length, textBytes.length);
            length += ByteUtils.copyBytes(payloadLenBytes, 0, raw, length, payloadLenBytes.length);
            if (lenPayload > 0) {
                length += ByteUtils.copyBytes(payloadBytes, 0, raw, length, lenPayload);
            }
            length += ByteUtils.copyBytes(extraLenBytes, 0, raw, length, extraLenBytes.length);
            if (lenExtra > 0) {
                ByteUtils.copyBytes(extraBytes, 0, raw, length, lenExtra);
            }
        } catch (Exception e) {
        }
        // Returns null if an exception, such as an unknown charset or a wrong payload type, occurs
        // before the buffer is allocated.
        return raw;
    }
}
