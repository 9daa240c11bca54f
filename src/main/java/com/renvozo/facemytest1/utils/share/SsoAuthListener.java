/*
 * Result of the Weibo SSO login that ShareButtonClickListener starts. Code 1 sends message 4129 to
 * the activity's uiHandler; any other code finishes the activity.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;

/**
 * 新浪微博SSO授权回调
 */
class SsoAuthListener extends WeiboAuthCallback {
    final ShareButtonClickListener parent;

    SsoAuthListener(ShareButtonClickListener parent, Context context) {
        super(context);
        this.parent = parent;
    }

    @Override
    protected void onResult(String responseBody, int result) {
        if (result == 1) {
            parent.activity.uiHandler.sendEmptyMessage(4129);
        } else {
            parent.activity.finish();
        }
    }
}
