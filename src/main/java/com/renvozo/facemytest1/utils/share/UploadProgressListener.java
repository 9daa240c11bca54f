/*
 * Passes each upload progress value from FileUploader, cast to int, to
 * ShareUtil.shareDialog.setProgress.
 */
package com.renvozo.facemytest1.utils.share;

import com.renvozo.util.net.ProgressListener;

/**
 * 图片上传进度
 */
class UploadProgressListener implements ProgressListener {
    final ImageUploadThread task;

    UploadProgressListener(ImageUploadThread task) {
        this.task = task;
    }

    @Override
    public void onProgress(long current) {
        ShareUtil.shareDialog.setProgress((int) current);
    }
}
