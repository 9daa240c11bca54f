/*
 * Calls onCancel on a WeiboShareTask's callback; the task posts it through runOnUiThread.
 */
package com.renvozo.facemytest1.utils.share;

class WeiboCancelRunnable implements Runnable {
    final WeiboShareTask task;

    WeiboCancelRunnable(WeiboShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onCancel();
    }
}
