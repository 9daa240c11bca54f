/*
 * Callback passed to the follow request. When performed, it switches to the UI thread of the
 * follow task's activity and runs AuthExpiredRunnable to restart Weibo sign-on.
 */
package com.renvozo.facemytest1;

import com.renvozo.facemytest1.utils.share.ActionCallback;

class FollowAuthCallback implements ActionCallback {
    final FollowTask task;

    FollowAuthCallback(FollowTask task) {
        this.task = task;
    }

    public void perform() {
         task.activity.runOnUiThread(new AuthExpiredRunnable(this));
    }
}
