package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in of the Weibo SDK's sign-in (not the SDK): authorize signs in a local test user at once,
 * with an access token made here that lasts 30 days, and hands access_token, expires_in (seconds)
 * and uid to the listener on the main thread.
 */
public class SsoHandler {
    /** The uid of the local test user that every sign-in gives. */
    public static final String LOCAL_UID = "1000000001";
    private static final long SESSION_SECONDS = 30L * 24 * 3600;

    public SsoHandler(Activity activity, Weibo weibo) {
    }

    /**
     * Unlike the Weibo SDK, which opens the Weibo app or a sign-in page, this always succeeds at
     * once, with no UI.
     */
    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", "2." + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(SESSION_SECONDS));
        values.putString("uid", LOCAL_UID);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }

    /** The sign-in never leaves the app, so no activity result belongs to it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
