/*
 * Host callbacks for CorrectTakeDialog. getSourceBitmap supplies the image to rotate, and
 * onImageSelected receives the tapped rotation as a count of 90-degree steps, from 0 to 3.
 */
package com.renvozo.facemytest1.faceselect;

import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;

public interface CorrectTakeListener {
    void onDialogClosed(DialogFragment dialog);

    void onImageSelected(CorrectTakeDialog dialog, int index);
    
    Bitmap getSourceBitmap();
}
