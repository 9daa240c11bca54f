/*
 * Click handler for the dialog's OK button; it hands the owning fragment to the activity
 * listener's onOkClicked.
 */
package com.renvozo.facemytest1.app;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final AlertDialogFragment dialogFragment;

    OkClickListener(AlertDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View view) {
        dialogFragment.listener.onOkClicked(dialogFragment);
    }
}
