/*
 * Reports a Weibo server error to the task's callback as one message that joins the error code and
 * the error text; the task posts it to the UI thread.
 */
package com.renvozo.facemytest1.utils.share;

class WeiboErrorRunnable implements Runnable {
    final WeiboShareTask task;
    final Integer errorCode;
    final String errorMsg;

    WeiboErrorRunnable(WeiboShareTask task, Integer errorCode, String errorMsg) {
        this.task = task;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        task.callback.onError("errorCode:" + errorCode + " error:" + errorMsg);
    }
}
