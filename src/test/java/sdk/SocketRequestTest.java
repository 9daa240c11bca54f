package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.core.connection.request.RequestCallback;
import sdk.core.connection.request.impl.socket.SocketRequest;
import sdk.net.packet.AckPacket;
import sdk.net.packet.LoginResultPacket;
import sdk.net.packet.MessagePacket;
import sdk.net.socket.SocketRequestFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketRequestTest {
    @Test
    public void carriesPacketsBothWaysUntilDisconnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        SocketRequestFactory factory = new SocketRequestFactory(context, cm);
        // Hands decoded packets from the callback's thread to the test thread.
        BlockingQueue<LoginResultPacket> results = new LinkedBlockingQueue<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onReceive(int command, byte[] body) {
                LoginResultPacket result = new LoginResultPacket();
                // Every body received is decoded as a LoginResultPacket, since that is the only
                // frame the peer sends.
                result.decode(body);
                results.add(result);
            }

            @Override
            public void onError(Exception e) {
            }
        };

        // Port 0 on loopback with a backlog of 1 is enough for the single connection the request
        // makes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String address = "127.0.0.1:" + server.getLocalPort();
            SocketRequest request = (SocketRequest) factory.create("socket://" + address, null, callback);
            request.execute();
            // Blocks until the executed request has connected.
            Socket peer = server.accept();
            // A frame that never arrives fails the read after 5 seconds instead of hanging the
            // test.
            peer.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(peer.getInputStream());

            AckPacket ack = new AckPacket();
            ack.timestamp = 42;
            ack.value = 7;
            request.send(ack);
            // Small frame: header 0x34, then the command byte 4, then a one-byte body length.
            assertEquals(0x34, in.readUnsignedByte());
            assertEquals(4, in.readUnsignedByte());
            byte[] body = new byte[in.readUnsignedByte()];
            in.readFully(body);
            AckPacket got = new AckPacket();
            got.decode(body);
            assertEquals(42, got.timestamp);
            assertEquals(7, got.value);

            // A large frame marks the header; a later small frame of the same packet has a 1-byte length again.
            MessagePacket message = new MessagePacket();
            message.text = "m";
            message.payload = new String(new char[300]).replace('\0', 'x');
            request.send(message);
            // The large frame marks its header as 0xB4 and sends its length as an unsigned short.
            assertEquals(0xB4, in.readUnsignedByte());
            assertEquals(25, in.readUnsignedByte());
            // Reading the whole body keeps the stream aligned on the next frame's header.
            in.readFully(new byte[in.readUnsignedShort()]);
            message.payload = "small";
            request.send(message);
            // The same message object with a small payload goes back to 0x34 and a one-byte
            // length, so the large marking does not stick to the packet.
            assertEquals(0x34, in.readUnsignedByte());
            assertEquals(25, in.readUnsignedByte());
            byte[] small = new byte[in.readUnsignedByte()];
            in.readFully(small);
            MessagePacket back = new MessagePacket();
            back.decode(small);
            assertEquals("small", back.payload);

            LoginResultPacket welcome = new LoginResultPacket();
            welcome.hasText = true;
            welcome.charset = "UTF-8";
            welcome.text = "hi";
            byte[] reply = welcome.encode();
            // Header 0 and command 5, with the length as one byte, which holds only while the
            // encoded reply is under 256 bytes.
            peer.getOutputStream().write(new byte[] {0, 5, (byte) reply.length});
            peer.getOutputStream().write(reply);
            // If no packet arrives within 5 seconds, poll() returns null and the test fails
            // instead of hanging.
            assertEquals("hi", results.poll(5, TimeUnit.SECONDS).text);

            factory.create("disConnect://" + address, null, null).execute();
            // -1 means the peer sees end of stream, that is, the request's socket was closed.
            assertEquals(-1, in.read());

            shadowOf(cm).setActiveNetworkInfo(null);
            // With no active network the factory returns null, so callers must check for null
            // before execute().
            assertNull(factory.create("socket://" + address, null, callback));
        }
    }
}
