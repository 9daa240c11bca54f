/*
 * Weibo authorization callback that keeps a title and arguments. On flag 1 it passes them with the
 * activity to ShareUtil.startSinaShare; any other flag is ignored.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.Context;

/**
 * 微博授权回调：授权成功后开始分享
 */
final class ShareDialogCallback extends WeiboAuthCallback {
    final Activity activity;
    final String title;
    final Object[] args;

    ShareDialogCallback(Context context, Activity activity, String title, Object[] args) {
        super(context);
        this.activity = activity;
        this.title = title;
        this.args = args;
    }

    @Override
    protected void onResult(String jsonStr, int flag) {
        if (flag == 1) { // 授权成功
            ShareUtil.startSinaShare(activity, title, args);
        }
    }
}
