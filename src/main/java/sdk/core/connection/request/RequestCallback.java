/*
 * Receives a SocketRequest's incoming frames and its connect or connection errors.
 */
package sdk.core.connection.request;

public interface RequestCallback {
    /** A frame from the server: its command and its body, for that command's packet to decode. */
    void onReceive(int command, byte[] body);

    void onError(Exception e);
}
