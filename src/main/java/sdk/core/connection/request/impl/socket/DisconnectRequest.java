/*
 * Task that ends a connection opened by SocketRequest, finding it by the same host:port key in
 * CONNECTIONS.
 */
package sdk.core.connection.request.impl.socket;

import java.io.IOException;
import java.net.Socket;

import sdk.core.connection.request.Request;

/** Closes the connection that a SocketRequest opened to the url's host:port. */
public class DisconnectRequest extends Request {
    public DisconnectRequest(String url) {
        super(url);
    }

    @Override
    public void execute() {
        // Removing before closing lets the reader see a closed socket and skip onError; with no
        // entry, nothing happens.
        Socket socket = SocketRequest.CONNECTIONS.remove(address());
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
