/*
 * Runs when following a Weibo account needs fresh authorization. It shows a long toast saying
 * authorization has expired, clears stored cookies, and starts a new Weibo single sign-on with a
 * fixed comma-separated permission scope. The SSO handler is stored on the choose-face activity,
 * not in a local variable, so ShareAuthListener can reach it and clear it when the result comes
 * back.
 */
package com.renvozo.facemytest1;

import android.widget.Toast;

import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.util.app.BaseApplication;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

class AuthExpiredRunnable implements Runnable {
    final FollowAuthCallback callback;

    AuthExpiredRunnable(FollowAuthCallback callback) {
        this.callback = callback;
    }

     public void run() {
        Toast.makeText(BaseApplication.getAppContext(), "授权已失效，请重新登录", Toast.LENGTH_LONG).show();
        FaceAppHelper.clearCookies();
        Weibo weibo = Weibo.getInstance(StringCrypt.getEmptyKey(),
                "http://callback.example/callback.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The activity field is set before authorize is called, so the field already holds the
        // handler while the sign-on is in progress.
        callback.task.activity.ssoHandler = new SsoHandler(callback.task.activity, weibo);
        callback.task.activity.ssoHandler.authorize(new ShareAuthListener(this, callback.task.activity));
    }
}
