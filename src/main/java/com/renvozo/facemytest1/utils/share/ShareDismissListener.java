/*
 * Runs when the share dialog is dismissed. If the face grid is shown, it is hidden and its flag
 * cleared, and scheduleDelayed is then called on the activity.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.DialogInterface;
import android.view.View;

/**
 * 分享对话框关闭
 */
class ShareDismissListener implements DialogInterface.OnDismissListener {
    final SinaOrQzoneShareActivity activity;

    ShareDismissListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the GIF animator that ShareShowListener starts while the dialog is shown.
        activity.stopGifAnimator();
        // Clearing the flag together with hiding the grid keeps isFaceGridShown in step with its
        // visibility.
        if (activity.isFaceGridShown) {
            activity.faceGrid.setVisibility(View.GONE);
            activity.isFaceGridShown = false;
        }
        activity.scheduleDelayed();
    }
}
