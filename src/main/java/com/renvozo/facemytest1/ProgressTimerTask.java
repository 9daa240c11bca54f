/*
 * Timer step that reads and writes ProgressActivity's fields, which the worker thread also sets.
 * It adds 150 to elapsedTime per run, so the count matches real time only if the timer fires every
 * 150 ms.
 */
package com.renvozo.facemytest1;

import java.util.TimerTask;

/**
 * ProgressActivity's 150 ms tick: counts the loading time and, once the minimum time is over and
 * the processing finished, has the handler go on (once).
 */
class ProgressTimerTask extends TimerTask {
    final ProgressActivity activity;

    ProgressTimerTask(ProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.elapsedTime += 150;
        if (activity.isMinimumTimeElapsed() && activity.processingFinished) {
            // The task is cancelled before the message is sent, so later ticks never run and the
            // handler hears from it once.
            cancel();
            activity.handler.sendEmptyMessage(0);
        }
    }
}
