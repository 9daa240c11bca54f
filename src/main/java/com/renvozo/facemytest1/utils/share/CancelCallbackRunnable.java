/*
 * Calls onCancel on a WeixinShareTask's callback; the task posts it through runOnUiThread.
 */
package com.renvozo.facemytest1.utils.share;

class CancelCallbackRunnable implements Runnable {
    final WeixinShareTask task;

    CancelCallbackRunnable(WeixinShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onCancel();
    }
}
