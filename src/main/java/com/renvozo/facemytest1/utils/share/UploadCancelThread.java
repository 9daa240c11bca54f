/*
 * Sets ShareUtil.shareDialogCancelled, which ImageUploadThread checks after its upload returns. It
 * then asks FileUploader to cancel the upload for the listener's url.
 */
package com.renvozo.facemytest1.utils.share;

import com.renvozo.util.net.FileUploader;

/**
 * 取消上传图片
 */
class UploadCancelThread extends Thread {
    final UploadCancelListener listener;

    UploadCancelThread(UploadCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        ShareUtil.shareDialogCancelled = true;
        FileUploader.getInstance().cancel(listener.url);
    }
}
