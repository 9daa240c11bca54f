/*
 * Base for protocol messages: header and command fill the first two bytes of a frame in
 * SocketRequest.send, while encode and decode convert the body.
 */
package sdk.core.protocol.message.base;

public abstract class BasePacket {
    // Bits 7-6 of a packet's flag byte are flags, the low 6 bits index this table
    private static final String[] CHARSETS = {"UTF-8", "GBK", "ISO-8859-1"};

    public byte header;
    public byte command;

    public abstract byte[] encode();

    public abstract void decode(byte[] data);

    public String getCharset(byte flag) {
        // Example: flag 0xC1 gives index 1, GBK; an index past the table falls back to UTF-8.
        int index = flag & 63;
        return index < CHARSETS.length ? CHARSETS[index] : CHARSETS[0];
    }

    public int getCharsetFlag(String charset) {
        for (int i = 0; i < CHARSETS.length; i++) {
            if (CHARSETS[i].equalsIgnoreCase(charset)) {
                return i;
            }
        }
        // An unknown name gives 0, UTF-8; only the index bits are returned, with no flag bits.
        return 0;
    }
}
