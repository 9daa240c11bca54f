/*
 * Holds the four edges of a face rectangle so they can be applied to the activity's face view
 * whenever the runnable is run. It passes them to setFaceRect in left, top, right, bottom order.
 */
package com.renvozo.facemytest1;

class FaceRectRunnable implements Runnable {
    final FaceConfirmActivity activity;
    final float left;
    final float top;
    final float right;
    final float bottom;

    FaceRectRunnable(FaceConfirmActivity activity, float left, float top, float right, float bottom) {
        this.activity = activity;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void run() {
        activity.faceView.setFaceRect(left, top, right, bottom);
    }
}
