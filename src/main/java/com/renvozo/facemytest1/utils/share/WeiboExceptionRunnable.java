/*
 * Passes the message of a JSON parse failure in WeiboShareTask to its callback's onError, on the
 * UI thread the task posts it to.
 */
package com.renvozo.facemytest1.utils.share;

import org.json.JSONException;

class WeiboExceptionRunnable implements Runnable {
    final WeiboShareTask task;
    final JSONException exception;

    WeiboExceptionRunnable(WeiboShareTask task, JSONException exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public void run() {
        task.callback.onError(exception.getMessage());
    }
}
