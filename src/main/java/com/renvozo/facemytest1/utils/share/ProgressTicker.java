/*
 * Animates the dialog's bar: every 30 ms it shows progressValue, steps it by one with a wrap after
 * 100 back to 0, and reposts itself until removed.
 */
package com.renvozo.facemytest1.utils.share;

class ProgressTicker implements Runnable {
    final ShareProcessDialog dialog;

    ProgressTicker(ShareProcessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.progressBar.setProgress(dialog.progressValue);
        dialog.progressValue++;
        if (dialog.progressValue > 100)
            dialog.progressValue = 0;
        dialog.handler.postDelayed(dialog.progressTicker, 30L);
    }
}
