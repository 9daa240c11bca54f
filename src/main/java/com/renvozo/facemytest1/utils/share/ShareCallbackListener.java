/*
 * Weibo authorization callback. On result code 1 it starts ShareUtil's share task with the stored
 * activity and callback; any other code does nothing.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.Context;

/**
 * 微博授权回调,授权成功后直接分享
 */
final class ShareCallbackListener extends WeiboAuthCallback {
    final Activity activity;
    final ShareCallback callback;

    ShareCallbackListener(Context context, Activity activity, ShareCallback cb) {
        super(context);
        this.activity = activity;
        callback = cb;
    }

    @Override
    protected void onResult(String responseBody, int result) {
        if (result == 1) {
            ShareUtil.startShareTask(activity, callback);
        }
    }
}
