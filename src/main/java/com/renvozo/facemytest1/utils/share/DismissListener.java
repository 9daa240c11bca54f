/*
 * Whenever the ShareProcessDialog is dismissed, this passes its current resultState to the stored
 * ShareProcessCallback, if one was given.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final ShareProcessDialog dialog;

    DismissListener(ShareProcessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog.callback != null)
            this.dialog.callback.onClick(this.dialog.resultState);
    }
}
