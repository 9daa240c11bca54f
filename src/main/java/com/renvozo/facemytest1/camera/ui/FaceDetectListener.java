/*
 * Told when the preview goes from no faces to some faces, or back.
 */
package com.renvozo.facemytest1.camera.ui;

public interface FaceDetectListener {

    void onFaceDetectChanged(boolean isDetected);
}
