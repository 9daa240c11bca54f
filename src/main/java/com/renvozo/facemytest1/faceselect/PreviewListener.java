/*
 * Callbacks a host implements for CorrectPreviewDialog: closing it, confirming the camera, or
 * reporting it incorrect.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.app.DialogFragment;

public interface PreviewListener {
    void onDialogClosed(DialogFragment dialog);

    void onCameraCorrectConfirmed(CorrectPreviewDialog dialog);

    void onCameraIncorrect();
}
