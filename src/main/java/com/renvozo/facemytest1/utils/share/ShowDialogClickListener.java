/*
 * Shows activity.thumbnailDialog once it has been created; before that the click is ignored.
 */
package com.renvozo.facemytest1.utils.share;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    ShowDialogClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.thumbnailDialog != null) {
            activity.thumbnailDialog.show();
        }
    }
}
