/*
 * Runnable form of activity.finish(), for code that takes a Runnable.
 */
package com.renvozo.facemytest1.utils.share;

class FinishRunnable implements Runnable {
    final SinaOrQzoneShareActivity activity;

    FinishRunnable(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
