/*
 * Holds a login outcome as an info byte. Bit 0x40 marks compression and bit 0x80 marks attached
 * text, and the remaining bits carry the text charset. When text is present, a two-byte length and
 * the text follow. getCharset and getCharsetFlag from BasePacket map between the charset name and
 * the info byte, so decode and encode mirror the same layout.
 */
package sdk.net.packet;

import android.util.Log;

import sdk.core.connection.request.ByteUtils;
import sdk.core.protocol.message.base.BasePacket;

public class LoginResultPacket extends BasePacket {
    public boolean compressed;
    public boolean hasText;
    public String text;
    public String charset;

    public LoginResultPacket() {
        this.command = 5;
    }

    @Override
    public void decode(byte[] src) {
        byte info = src[0];
        Log.d("LoginResult", "info:" + info);
        this.compressed = (info & 64) != 0;
        this.hasText = (info & 128) != 0;
        // Without the text bit, only the info byte is read, and text and charset keep their
        // earlier values.
        if (this.hasText) {
            this.charset = getCharset(info);
            int length = ByteUtils.readShort(src, 1);
            try {
                // Text starts at offset 3, after the info byte and the length. If the charset is
                // unknown or the buffer is too short, text keeps its earlier value.
                this.text = new String(src, 3, length, this.charset);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public byte[] encode() {
        byte[] data = null;
        int payloadLength;
        int length = 0;
        byte info = (byte) (this.compressed ? 64 : 0);
        if (this.hasText) {
            byte tmp = (byte) (info | 0x80);
            try {
                data = this.text.getBytes(this.charset);
                length = data.length;
                payloadLength = length + 3;
            } catch (Exception e) {
                // If the text cannot be converted, the text bit and charset flag are still sent,
                // but with a zero length and no bytes, which gives a 3-byte payload.
                payloadLength = 3;
                length = 0;
            }
            info = (byte) (tmp | getCharsetFlag(this.charset));
        } else {
            payloadLength = 1;
        }
        byte[] payload = new byte[payloadLength];
        int pos = ByteUtils.writeByte(info, payload, 0);
        if (this.hasText) {
            int textPos = ByteUtils.writeShort(length, payload, pos);
            if (data != null) {
                // pos is 1 and textPos is 2 from the short write, so the text starts at offset 3,
                // the same offset decode reads.
                ByteUtils.copyBytes(data, 0, payload, pos + textPos, length);
            }
        }
        return payload;
    }
}
