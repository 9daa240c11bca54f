/*
 * Calls onError with a fixed message on a WeixinShareTask's callback; the task posts it through
 * runOnUiThread.
 */
package com.renvozo.facemytest1.utils.share;

class FailureCallbackRunnable implements Runnable {
    final WeixinShareTask task;

    FailureCallbackRunnable(WeixinShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onError("分享失败");
    }
}
