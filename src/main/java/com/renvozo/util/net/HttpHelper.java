/*
 * Thin front for app-server requests: one eagerly built instance forwards every call to the
 * NetClient singleton, so a request and a cancel by the same URL meet in one place.
 */
package com.renvozo.util.net;

import java.util.Map;

/** App-server requests through NetClient: GET without params, form POST with them; cancel by URL. */
public class HttpHelper {
    private static final HttpHelper instance = new HttpHelper();

    public static HttpHelper getInstance() {
        return instance;
    }

    /** The response body, or null. Every caller passes null as the third argument. */
    public String request(String url, Map<String, ?> params, Object unused) {
        // Null params makes NetClient send a GET; any map, even an empty one, becomes a form POST.
        return NetClient.getInstance().request(url, params);
    }

    public void cancel(String url) {
        NetClient.getInstance().cancelRequest(url);
    }
}
