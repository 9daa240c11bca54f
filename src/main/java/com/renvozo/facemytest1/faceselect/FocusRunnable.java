/*
 * Runs once after a delay to mark the preview dialog's right button activated on SDK versions
 * above 11, focus it and request a relayout; any exception is ignored.
 */
package com.renvozo.facemytest1.faceselect;

import android.os.Build;

class FocusRunnable implements Runnable {

    final CorrectPreviewDialog fragment;

    FocusRunnable(CorrectPreviewDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            if (Build.VERSION.SDK_INT > 11)
                fragment.rightButton.setActivated(true);
            fragment.rightButton.requestFocus();
            fragment.rightButton.requestLayout();
        } catch (Exception e) {
        }
    }
}
