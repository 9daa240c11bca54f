/*
 * Attached by CorrectStartDialog. Returning true marks the search key as handled; every other key
 * returns false and gets the dialog's default handling.
 */
package com.renvozo.facemytest1.faceselect;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key so it does not affect the dialog.
 */
class CorrectStartKeyListener implements DialogInterface.OnKeyListener {
    final CorrectStartDialog dialog;

    CorrectStartKeyListener(CorrectStartDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
