/*
 * Dismisses activity.thumbnailDialog if it exists and is showing; with no dialog, or one already
 * hidden, the click does nothing.
 */
package com.renvozo.facemytest1.utils.share;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    DismissDialogClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.thumbnailDialog != null && activity.thumbnailDialog.isShowing()) {
            activity.thumbnailDialog.dismiss();
        }
    }
}
