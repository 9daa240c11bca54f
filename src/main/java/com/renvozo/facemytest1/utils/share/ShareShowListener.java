package com.renvozo.facemytest1.utils.share;

import android.content.DialogInterface;

/**
 * 分享对话框显示时的回调
 */
class ShareShowListener implements DialogInterface.OnShowListener {
    final SinaOrQzoneShareActivity activity;

    ShareShowListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The GIF animator runs while the dialog shows; ShareDismissListener stops it again.
        activity.startGifAnimator();
    }
}
