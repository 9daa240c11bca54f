/*
 * Opens a TCP connection as a Task and exchanges length-prefixed frames over it. execute connects
 * on the calling thread, records the socket in the static CONNECTIONS map under its host:port, and
 * starts a daemon reader that decodes frames and passes them to the callback. send writes frames
 * on the caller's thread, so execute must complete before send is called. Because
 * DisconnectRequest closes sockets through the same map, the reader tells a requested close from a
 * lost connection by whether the socket was already closed.
 */
package sdk.core.connection.request.impl.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.core.connection.request.ByteUtils;
import sdk.core.connection.request.Request;
import sdk.core.connection.request.RequestCallback;
import sdk.core.protocol.message.base.BasePacket;

/** A connection to the url's host:port that carries packets as frames both ways. */
public class SocketRequest extends Request {
    // Open connections by address, so that a DisconnectRequest for it can close them
    static final Map<String, Socket> CONNECTIONS = new ConcurrentHashMap<>();

    private final RequestCallback callback;
    private Socket socket;

    public SocketRequest(String url, RequestCallback callback) {
        super(url);
        this.callback = callback;
    }

    /** Connects, then hands each frame the server sends to the callback (on a reader thread). */
    @Override
    public void execute() {
        try {
            URI uri = URI.create(this.url);
            // Blocking connect; a failure goes straight to onError and nothing is registered.
            this.socket = new Socket(uri.getHost(), uri.getPort());
        } catch (Exception e) {
            this.callback.onError(e);
            return;
        }
        // A later connection to the same address replaces this entry.
        CONNECTIONS.put(address(), this.socket);
        Thread reader = new Thread(this::readFrames, "SocketRequest " + address());
        // A daemon thread, so an open connection does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Frame: [header][command][body length: 1 byte, 2 when header bit 7 is set][body]. */
    public void send(BasePacket packet) throws IOException {
        byte[] body = packet.encode();
        boolean large = body.length >= 256;
        // Example: a 10-byte body with header 5 and command 33 gives the 13-byte frame 05 21 0A
        // followed by the body. A 300-byte body sets header bit 7 and writes the length as 01 2C,
        // 304 bytes in all.
        byte[] frame = new byte[body.length + (large ? 4 : 3)];
        // Bit 7 is cleared for small bodies so the reader never takes a one-byte length for a
        // two-byte one.
        int pos = ByteUtils.writeByte(large ? packet.header | 128 : packet.header & 127, frame, 0);
        pos += ByteUtils.writeByte(packet.command, frame, pos);
        pos += large ? ByteUtils.writeShort(body.length, frame, pos) : ByteUtils.writeByte(body.length, frame, pos);
        ByteUtils.copyBytes(body, 0, frame, pos, body.length);
        OutputStream out = this.socket.getOutputStream();
        out.write(frame);
        out.flush();
    }

    private void readFrames() {
        try {
            DataInputStream in = new DataInputStream(this.socket.getInputStream());
            while (true) {
                int header = in.readUnsignedByte();
                int command = in.readUnsignedByte();
                // The length is read big-endian, matching how send writes it.
                byte[] body = new byte[(header & 128) != 0 ? in.readUnsignedShort() : in.readUnsignedByte()];
                // readFully blocks until the whole body has arrived, so a frame split across
                // several TCP segments is still delivered whole.
                in.readFully(body);
                this.callback.onReceive(command, body);
            }
        } catch (IOException e) {
            // The two-argument remove drops the entry only while it still maps to this socket,
            // leaving a newer connection to the same address in place.
            CONNECTIONS.remove(address(), this.socket);
            // A socket closed here was closed on purpose (DisconnectRequest); anything else is a lost connection
            if (!this.socket.isClosed()) {
                try {
                    this.socket.close();
                } catch (IOException ignored) {
                }
                this.callback.onError(e);
            }
        }
    }
}
