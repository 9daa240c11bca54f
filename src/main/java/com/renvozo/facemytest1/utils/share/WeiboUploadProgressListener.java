/*
 * Holds only the UploadThread, whose activity's processDialog gets every progress report as soon
 * as it arrives, with no clamping.
 */
package com.renvozo.facemytest1.utils.share;

/**
 * Forwards progress of the 1001 upload to the dialog, narrowing the long to int.
 */
class WeiboUploadProgressListener implements com.renvozo.util.net.ProgressListener {
    final UploadThread uploadThread;

    WeiboUploadProgressListener(UploadThread uploadThread) {
        this.uploadThread = uploadThread;
    }

    @Override
    public void onProgress(long percent) {
        uploadThread.activity.processDialog.setProgress((int) percent);
    }
}
