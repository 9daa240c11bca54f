/*
 * Consumes the search key for the preview dialog by returning true; every other key returns false
 * and gets the dialog's default handling.
 */
package com.renvozo.facemytest1.faceselect;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

    final CorrectPreviewDialog fragment;

    SearchKeyListener(CorrectPreviewDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
            return true;
        return false;
    }
}
