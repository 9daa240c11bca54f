/*
 * Calls onSuccess on a WeixinShareTask's callback; the task posts it through runOnUiThread.
 */
package com.renvozo.facemytest1.utils.share;

class SuccessCallbackRunnable implements Runnable {
    final WeixinShareTask task;

    SuccessCallbackRunnable(WeixinShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess();
    }
}
