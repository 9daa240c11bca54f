/*
 * Reaches the progress dialog through the UploadThread's activity on every report; it keeps no
 * state and does not filter or clamp values.
 */
package com.renvozo.facemytest1.utils.share;

/**
 * Forwards progress of the third upload path to the dialog, narrowing to int.
 */
class QqTweetUploadProgressListener implements com.renvozo.util.net.ProgressListener {
    final UploadThread uploadThread;

    QqTweetUploadProgressListener(UploadThread uploadThread) {
        this.uploadThread = uploadThread;
    }

    @Override
    public void onProgress(long percent) {
        uploadThread.activity.processDialog.setProgress((int) percent);
    }
}
