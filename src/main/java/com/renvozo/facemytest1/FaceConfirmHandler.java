/*
 * Handler bound to the face-confirm activity. It handles no message codes itself and passes every
 * message to the base Handler.
 */
package com.renvozo.facemytest1;

import android.os.Handler;
import android.os.Message;

class FaceConfirmHandler extends Handler {
    final FaceConfirmActivity activity;

    FaceConfirmHandler(FaceConfirmActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
