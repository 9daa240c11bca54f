package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.open.HttpStatusException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Stand-in of the QQ SDK (not the SDK): login and reAuth sign in a local test user at once, with an
 * access token made here that lasts 90 days; graph requests go over HTTPS to
 * https://graph.qq.com/<path> with the session's token and openid, and their JSON reply (or what
 * went wrong) goes to the listener on the request's own thread. getExpiresIn() and
 * setAccessToken(token, expires) both use the session's end time in milliseconds.
 */
public class Tencent {
    /** The openid of the local test user that every sign-in gives. */
    public static final String LOCAL_OPENID = "0000000000000000000000000000C0DE";
    private static final long SESSION_MS = 90L * 24 * 3600 * 1000;

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresTime;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        signIn(listener);
    }

    public void reAuth(Activity activity, String scope, IUiListener listener) {
        signIn(listener);
    }

    /**
     * Unlike the QQ SDK, which hands sign-in to the QQ app or a web page where the user must
     * authorize, this stub shows nothing, ignores activity and scope, and always succeeds for
     * LOCAL_OPENID with a new random token.
     */
    private void signIn(final IUiListener listener) {
        accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        openId = LOCAL_OPENID;
        expiresTime = System.currentTimeMillis() + SESSION_MS;
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0).put("openid", openId).put("access_token", accessToken)
                    .put("expires_in", SESSION_MS / 1000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }

    /** The sign-in never leaves the app, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresTime = 0;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresTime;
    }

    /**
     * The QQ SDK reads expires as a lifetime in seconds and adds it to the current time, while
     * this stub stores it unchanged as the end time in milliseconds.
     */
    public void setAccessToken(String token, String expires) {
        accessToken = token;
        try {
            expiresTime = Long.parseLong(expires);
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresTime;
    }

    public String getOpenId() {
        return openId;
    }

    public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
            final IRequestListener listener, final Object state) {
        new Thread(() -> request(graphPath, params, httpMethod, listener, state)).start();
    }

    private void request(String graphPath, Bundle params, String httpMethod, IRequestListener listener,
            Object state) {
        try {
            StringBuilder query = new StringBuilder("format=json");
            append(query, "access_token", accessToken);
            append(query, "oauth_consumer_key", appId);
            append(query, "openid", openId);
            if (params != null) {
                for (String key : params.keySet()) {
                    append(query, key, String.valueOf(params.get(key)));
                }
            }
            boolean post = "POST".equalsIgnoreCase(httpMethod);
            URL url = new URL("https://graph.qq.com/" + graphPath + (post ? "" : "?" + query));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                listener.onHttpStatusException(new HttpStatusException("http status code error:" + status), state);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            listener.onComplete(new JSONObject(body.toString("UTF-8")), state);
        } catch (MalformedURLException e) {
            listener.onMalformedURLException(e, state);
        } catch (SocketTimeoutException e) {
            listener.onSocketTimeoutException(e, state);
        } catch (IOException e) {
            listener.onIOException(e, state);
        } catch (JSONException e) {
            listener.onJSONException(e, state);
        } catch (Exception e) {
            listener.onUnknowException(e, state);
        }
    }

    private static void append(StringBuilder query, String key, String value) throws IOException {
        if (value != null) {
            query.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
    }
}
