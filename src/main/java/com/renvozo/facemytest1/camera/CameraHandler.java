/*
 * Runs face-found updates on the thread that created it, forwarding the Boolean in message 9 to
 * the activity's FaceDetectView.
 */
package com.renvozo.facemytest1.camera;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread handler of the camera screen. Message 9 carries in obj whether a face is found.
 */
class CameraHandler extends Handler {
    final BaseCameraActivity activity;

    CameraHandler(BaseCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message goes to the default Handler, which does nothing. obj must be a
        // non-null Boolean, or unboxing it throws.
        if (msg.what == 9) {
            activity.faceDetectView.setFaceFound((Boolean) msg.obj);
        } else {
            super.handleMessage(msg);
        }
    }
}
