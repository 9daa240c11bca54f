/*
 * Click handler for the lone button of a single-button dialog; it forwards the owning fragment to
 * onSingleButtonClicked.
 */
package com.renvozo.facemytest1.app;

import android.view.View;

class SingleButtonClickListener implements View.OnClickListener {

    final AlertDialogFragment dialogFragment;

    SingleButtonClickListener(AlertDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {
        dialogFragment.listener.onSingleButtonClicked(dialogFragment);
    }
}
