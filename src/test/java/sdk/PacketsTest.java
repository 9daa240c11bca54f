/*
 * Round-trip tests for the packets in sdk.net.packet and for ByteUtils.encodeVarint. Each packet
 * is encoded, decoded into a fresh instance, and compared field by field. Where the wire layout is
 * fixed, the exact bytes are pinned: the credential, the empty login result and the varints.
 * Changing any encoder's byte layout breaks these fixed arrays first.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import sdk.core.connection.request.ByteUtils;
import sdk.net.packet.AckPacket;
import sdk.net.packet.CredentialPacket;
import sdk.net.packet.LoginResultPacket;
import sdk.net.packet.MessagePacket;
import sdk.net.packet.ReplyPacket;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketsTest {
    @Test
    public void ackRoundTripsCodeAndValueInOneInt() {
        AckPacket ack = new AckPacket();
        // Every byte differs, so a swapped byte order or a truncated field changes the decoded
        // value.
        ack.timestamp = 0x0102030405060708L;
        // 0x9A is negative as a byte, so sign extension while packing or unpacking would show up.
        ack.code = (byte) 0x9A;
        // 0x123456 needs 24 bits, which leaves one byte of an int for the code.
        ack.value = 0x123456;

        AckPacket back = new AckPacket();
        back.decode(ack.encode());
        assertEquals(ack.timestamp, back.timestamp);
        assertEquals(ack.code, back.code);
        assertEquals(ack.value, back.value);
    }

    @Test
    public void credentialWritesPasswordUserExtraEachAfterItsLength() {
        byte[] out = new CredentialPacket("bob", "pw", null).encode();
        // The password comes first even though the constructor takes the user first. Each string
        // is preceded by its length (2, then 3), and the null extra is written as a single zero
        // length.
        assertArrayEquals(new byte[] {2, 'p', 'w', 3, 'b', 'o', 'b', 0}, out);
    }

    @Test
    public void loginResultRoundTripsItsText() {
        LoginResultPacket result = new LoginResultPacket();
        result.compressed = true;
        result.hasText = true;
        result.charset = "UTF-8";
        result.text = "欢迎 back";

        LoginResultPacket back = new LoginResultPacket();
        back.decode(result.encode());
        assertTrue(back.compressed);
        assertTrue(back.hasText);
        assertEquals("欢迎 back", back.text);
        // the flag byte, the text length and the text, nothing more
        assertEquals(3 + "欢迎 back".getBytes(java.nio.charset.StandardCharsets.UTF_8).length, result.encode().length);
        // A packet with no text set encodes to a single zero flag byte.
        assertArrayEquals(new byte[] {0}, new LoginResultPacket().encode());
    }

    @Test
    public void messageRoundTripsATextPayloadOfTwoLengthBytesAndMarksTheLargeHeader() {
        MessagePacket message = new MessagePacket();
        // GBK comes back as GBK, so the charset travels in the encoded bytes.
        message.charset = "GBK";
        // 0xFFFE is near the top of the unsigned 16-bit range, so a sign-extended decode would
        // give a negative number.
        message.messageId = 0xFFFE;
        message.timestamp = -5L;
        message.text = "你好";
        // A 300-character payload is what makes this a large message, which is what the 0xB4
        // header check below relies on.
        message.payload = repeat('x', 300);
        message.extra = new byte[] {1, 2, 3};
        message.markFlag();

        MessagePacket back = new MessagePacket();
        back.decode(message.encode());
        // 0xB4 is the small-frame header 0x34 with bit 0x80 set. The header is read from the
        // original message, after markFlag.
        assertEquals((byte) 0xB4, message.header);
        assertEquals("GBK", back.charset);
        assertEquals(0xFFFE, back.messageId);
        // 128 is 0x80, the same bit that markFlag set in the header.
        assertEquals(128, back.flags);
        assertEquals(-5L, back.timestamp);
        assertEquals("你好", back.text);
        assertEquals(message.payload, back.payload);
        // extra is read back as a byte[], and the cast is needed to compare it.
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) back.extra);
    }

    @Test
    public void messageAndReplyWithoutTextOrPayloadStillEncode() {
        MessagePacket message = new MessagePacket();
        message.text = "hello";
        MessagePacket back = new MessagePacket();
        back.decode(message.encode());
        assertEquals("hello", back.text);
        // A payload that was never set stays null after decoding.
        assertNull(back.payload);

        message.text = null;
        message.payload = "body";
        back.decode(message.encode());
        // A null text comes back as "", not null, whereas a missing payload stays null.
        assertEquals("", back.text);
        assertEquals("body", back.payload);

        ReplyPacket reply = new ReplyPacket();
        reply.text = "ok";
        ReplyPacket replyBack = new ReplyPacket();
        replyBack.decode(reply.encode());
        assertEquals("ok", replyBack.text);
        assertNull(replyBack.payload);
    }

    @Test
    public void replyRoundTripsABinaryPayload() {
        ReplyPacket reply = new ReplyPacket();
        reply.messageId = 7;
        // 192 is 0xC0, both high bits, checking that the flags are read back unsigned.
        reply.flags = 192;
        reply.timestamp = 1234567890123L;
        reply.text = "ok";
        reply.payload = new byte[] {0, -1, 42};

        ReplyPacket back = new ReplyPacket();
        back.decode(reply.encode());
        assertEquals(7, back.messageId);
        assertEquals(192, back.flags);
        // No charset was set, yet the decoded charset is "UTF-8".
        assertEquals("UTF-8", back.charset);
        assertEquals(1234567890123L, back.timestamp);
        assertEquals("ok", back.text);
        assertArrayEquals(new byte[] {0, -1, 42}, (byte[]) back.payload);
        // extra was never set, so it must stay null.
        assertNull(back.extra);
    }

    @Test
    public void varintPutsTheHighGroupFirstAndMarksAllButTheLastByte() {
        // Groups of 7 bits are written highest first, with 0x80 set on every byte but the last,
        // unlike protobuf, which writes the lowest group first.
        assertArrayEquals(new byte[] {0}, ByteUtils.encodeVarint(0));
        assertArrayEquals(new byte[] {0x7F}, ByteUtils.encodeVarint(127));
        // 128 = 1×128 + 0, giving 0x81 then 0x00.
        assertArrayEquals(new byte[] {(byte) 0x81, 0}, ByteUtils.encodeVarint(128));
        // 300 = 2×128 + 44, giving 0x82 then 0x2C (44).
        assertArrayEquals(new byte[] {(byte) 0x82, 0x2C}, ByteUtils.encodeVarint(300));
        // 16384 = 1×128², giving 0x81, then 0x80 for the empty middle group, then 0.
        assertArrayEquals(new byte[] {(byte) 0x81, (byte) 0x80, 0}, ByteUtils.encodeVarint(16384));
        // 2^31−1 spans 31 bits = 3 + 4×7: a top group of 7 (0x87), three full groups (0xFF) and a
        // last 0x7F without the mark.
        assertArrayEquals(new byte[] {(byte) 0x87, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x7F},
                ByteUtils.encodeVarint(Integer.MAX_VALUE));
    }

    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
