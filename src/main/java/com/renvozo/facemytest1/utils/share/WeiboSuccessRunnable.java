/*
 * Calls onSuccess on a WeiboShareTask's callback; the task posts it through runOnUiThread.
 */
package com.renvozo.facemytest1.utils.share;

class WeiboSuccessRunnable implements Runnable {
    final WeiboShareTask task;

    WeiboSuccessRunnable(WeiboShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess();
    }
}
