/*
 * Turns any message, whatever its what value, into a call to ProgressActivity.waitAndNavigate, run
 * on the looper of the thread that built the handler.
 */
package com.renvozo.facemytest1;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread handler of ProgressActivity: any message means it is time to go on.
 */
class ProgressHandler extends Handler {
    final ProgressActivity activity;

    ProgressHandler(ProgressActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.waitAndNavigate();
    }
}
