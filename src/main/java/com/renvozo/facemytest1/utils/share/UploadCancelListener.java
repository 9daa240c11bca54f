/*
 * When the upload dialog is cancelled, starts an UploadCancelThread for the stored url, so the
 * cancel work leaves the dialog's thread.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.DialogInterface;

/**
 * 取消上传图片
 */
final class UploadCancelListener implements DialogInterface.OnCancelListener {
    final String url;

    UploadCancelListener(String url) {
        this.url = url;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        new UploadCancelThread(this).start();
    }
}
