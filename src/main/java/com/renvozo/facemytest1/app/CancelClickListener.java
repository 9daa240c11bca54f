/*
 * Click handler for the dialog's cancel button; it passes the owning fragment to the activity
 * listener set during onAttach.
 */
package com.renvozo.facemytest1.app;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final AlertDialogFragment dialogFragment;

    CancelClickListener(AlertDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View view) {
        dialogFragment.listener.onCancelClicked(dialogFragment);
    }
}
