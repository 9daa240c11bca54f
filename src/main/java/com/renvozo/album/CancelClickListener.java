/*
 * The click only dismisses the dialog, so no image reaches the listener and the grid's check marks
 * stay as they were.
 */
package com.renvozo.album;

import android.content.DialogInterface;

/**
 * Cancel of the aspect-ratio dialog: the image is not picked.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final ImageGridFragment owner;

    CancelClickListener(ImageGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
