/*
 * Turns a server string into a connection request. A string starting with "socket" becomes a
 * SocketRequest, but only while a network is available. A string starting with "disConnect"
 * becomes a DisconnectRequest, and anything else yields null. The generic create casts its
 * arguments and delegates. Callers must therefore pass a String, an Integer or null, and a
 * RequestCallback or null.
 */
package sdk.net.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sdk.core.connection.request.Request;
import sdk.core.connection.request.RequestCallback;
import sdk.core.connection.request.impl.socket.DisconnectRequest;
import sdk.core.connection.request.impl.socket.SocketRequest;
import sdk.core.connection.task.Task;
import sdk.core.connection.task.factory.TaskFactory;

public class SocketRequestFactory implements TaskFactory {
    public ConnectivityManager connectivityManager;
    public Context context;

    public SocketRequestFactory(Context context, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.context = context;
    }

    public Request createRequest(String remoteServer, Integer port, RequestCallback callback) {
        // The prefix checks are case-sensitive, and a null remoteServer throws. port is accepted
        // but has no effect on the result.
        if (remoteServer.startsWith("socket")) {
            // A socket request is only created while a network is available
            if (this.connectivityManager != null) {
                NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();
                // With no connectivity manager, no active network or an unavailable network, the
                // method falls through to return null, so callers must handle null.
                if (activeNetwork != null && activeNetwork.isAvailable()) {
                    return new SocketRequest(remoteServer, callback);
                }
            }
        } else if (remoteServer.startsWith("disConnect")) {
            return new DisconnectRequest(remoteServer);
        }
        return null;
    }

    @Override
    public Task create(Object remoteServer, Object port, Object callback) {
        return createRequest((String) remoteServer, (Integer) port, (RequestCallback) callback);
    }
}
