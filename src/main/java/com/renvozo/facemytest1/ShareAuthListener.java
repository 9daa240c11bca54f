/*
 * Receives the result of the sign-on started by AuthExpiredRunnable. It always clears the
 * activity's stored SSO handler, and on result 1 it also shows the activity's processing dialog.
 */
package com.renvozo.facemytest1;

import android.content.Context;

import com.renvozo.facemytest1.utils.share.WeiboAuthCallback;

class ShareAuthListener extends WeiboAuthCallback {
    final AuthExpiredRunnable parent;

    ShareAuthListener(AuthExpiredRunnable parent, Context context) {
        super(context);
        this.parent = parent;
    }

    protected void onResult(String atoken, int result) {
        parent.callback.task.activity.ssoHandler = null;
        if (result == 1) {
            parent.callback.task.activity.showProcessingDialog();
        }
    }
}
