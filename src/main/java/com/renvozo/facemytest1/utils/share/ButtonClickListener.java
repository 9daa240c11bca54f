/*
 * Dismisses the owning ShareProcessDialog on click, which stops its ticker and triggers its
 * dismiss listener and callback.
 */
package com.renvozo.facemytest1.utils.share;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final ShareProcessDialog dialog;

    ButtonClickListener(ShareProcessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
