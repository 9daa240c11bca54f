/*
 * Packs and unpacks integers as big-endian bytes for building frames. Each write returns its byte
 * count, so a caller can advance a position with pos += write(...), as SocketRequest does.
 */
package sdk.core.connection.request;

/** Big-endian reads and writes; each write returns the number of bytes it wrote. */
public final class ByteUtils {
    private ByteUtils() {
    }

    public static int writeByte(int value, byte[] dst, int offset) {
        dst[offset] = (byte) value;
        return 1;
    }

    public static int writeShort(int value, byte[] dst, int offset) {
        // Only the low 16 bits are written; any higher bits are dropped.
        dst[offset] = (byte) (value >> 8);
        dst[offset + 1] = (byte) value;
        return 2;
    }

    public static int writeInt(int value, byte[] dst, int offset) {
        for (int i = 0; i < 4; i++) {
            dst[offset + i] = (byte) (value >> (24 - 8 * i));
        }
        return 4;
    }

    public static int writeLong(long value, byte[] dst, int offset) {
        for (int i = 0; i < 8; i++) {
            dst[offset + i] = (byte) (value >> (56 - 8 * i));
        }
        return 8;
    }

    public static int copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
        return length;
    }

    public static int readShort(byte[] src, int offset) {
        // Masking with 255 undoes the sign extension of each byte, so the result is unsigned, 0 to
        // 65535.
        return ((src[offset] & 255) << 8) | (src[offset + 1] & 255);
    }

    public static int readInt(byte[] src, int offset) {
        // The cast keeps the 32-bit pattern, so the bytes FF FF FF FF read back as -1.
        return (int) readBytes(src, offset, 4);
    }

    public static long readLong(byte[] src, int offset) {
        return readBytes(src, offset, 8);
    }

    private static long readBytes(byte[] src, int offset, int count) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (src[offset + i] & 255);
        }
        return value;
    }

    /** 7 bits a byte, most significant group first; every byte but the last has bit 7 set. */
    public static byte[] encodeVarint(int value) {
        int count = 1;
        // Counts 7-bit groups until the remaining bits are zero; because of >>>, a negative value
        // uses all 5 groups. Example: 300 needs 2 groups, since 300 >>> 7 is 2 and 300 >>> 14 is
        // 0.
        while (count < 5 && (value >>> (7 * count)) != 0) {
            count++;
        }
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            int group = (value >>> (7 * (count - 1 - i))) & 127;
            // For 300 the groups are 2 and 44, written as 0x82 and 0x2C; 0 encodes as the single
            // byte 0.
            out[i] = (byte) (i < count - 1 ? group | 128 : group);
        }
        return out;
    }
}
