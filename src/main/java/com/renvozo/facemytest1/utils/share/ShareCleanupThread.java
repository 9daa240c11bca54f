/*
 * Cancels the platform upload on its own thread. It calls ShareHelper.cancelWeiboUpload when the
 * activity's shareType is 1001, and cancelQqUpload otherwise.
 */
package com.renvozo.facemytest1.utils.share;

class ShareCleanupThread extends Thread {
    final ShareButtonClickListener parent;

    ShareCleanupThread(ShareButtonClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        super.run();
        if (parent.activity.shareType == 1001) {
            ShareHelper.cancelWeiboUpload();
        } else {
            ShareHelper.cancelQqUpload();
        }
    }
}
