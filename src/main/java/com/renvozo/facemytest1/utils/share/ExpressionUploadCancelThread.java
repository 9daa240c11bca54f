/*
 * Cancels the expression upload off the caller's thread: it stops the upload at its address in
 * FileUploader, marks the share as cancelled in ShareUtil, then requests garbage collection.
 */
package com.renvozo.facemytest1.utils.share;

import com.renvozo.util.net.FileUploader;

/**
 * 取消表情上传
 */
class ExpressionUploadCancelThread extends Thread {
    final ExpressionUploadDialogCallback owner;

    ExpressionUploadCancelThread(ExpressionUploadDialogCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        FileUploader.getInstance().cancel("http://expression.example/upload.php"); // 取消表情上传
        // Set after cancelling, so the uploading thread ignores its result and resets the flag.
        ShareUtil.shareDialogCancelled = true;
        System.gc();
    }
}
