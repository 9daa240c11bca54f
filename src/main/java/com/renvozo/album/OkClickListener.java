/*
 * The click runs no code, so pressing the button changes no state of the grid fragment.
 */
package com.renvozo.album;

import android.content.DialogInterface;

/**
 * The only button of the message dialog: the dialog closes by itself.
 */
class OkClickListener implements DialogInterface.OnClickListener {
    final ImageGridFragment owner;

    OkClickListener(ImageGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
