/*
 * Runs face detection on the activity's source image under a progress dialog and reports the
 * outcome to the activity. A null rectangle means no face was found; otherwise the detected
 * rectangle is passed on.
 */
package com.renvozo.facemytest1;

import android.content.Context;
import android.graphics.Rect;

import com.renvozo.core.FaceDetector;
import com.renvozo.util.widget.ProgressDialogTask;

 class FaceDetectTask extends ProgressDialogTask {
    final FaceConfirmActivity activity;

    FaceDetectTask(FaceConfirmActivity activity, Context context, boolean isString, String msg) {
        super(context, isString, msg);
        this.activity = activity;
    }

    public void process() {
        Rect rect = FaceDetector.getInstance().detectFace(activity.sourceImage);
        if (rect == null)
            activity.onFaceNotFound();
        else
            activity.onFaceDetected(rect);
    }
}
