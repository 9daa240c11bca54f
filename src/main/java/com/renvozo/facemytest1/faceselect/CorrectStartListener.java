/*
 * Callbacks the host of CorrectStartDialog must implement; the dialog passes itself to each.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.app.DialogFragment;

public interface CorrectStartListener {
    void onDialogClosed(DialogFragment dialog);

    void onStartCorrect(CorrectStartDialog dialog);
}
