/*
 * Sets the dialog's progress through the UploadThread's activity each time a report arrives;
 * values pass through unchecked apart from the cast.
 */
package com.renvozo.facemytest1.utils.share;

/**
 * Forwards progress of the 1002 photo upload to the dialog, narrowing to int.
 */
class QzoneUploadProgressListener implements com.renvozo.util.net.ProgressListener {
    final UploadThread uploadThread;

    QzoneUploadProgressListener(UploadThread uploadThread) {
        this.uploadThread = uploadThread;
    }

    @Override
    public void onProgress(long percent) {
        uploadThread.activity.processDialog.setProgress((int) percent);
    }
}
