/*
 * Base task that carries a target url and derives its host:port key from it.
 */
package sdk.core.connection.request;

import java.net.URI;

import sdk.core.connection.task.Task;

public abstract class Request implements Task {
    protected final String url;

    protected Request(String url) {
        this.url = url;
    }

    /** The url's host:port; socket://server.example:9000 and disConnect://server.example:9000 name one server. */
    protected String address() {
        // A url with no authority gives null.
        return URI.create(this.url).getAuthority();
    }
}
