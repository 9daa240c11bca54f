/*
 * Callbacks from the camera screen's preview: the single requested frame, the first frame shown,
 * and a pause.
 */
package com.renvozo.facemytest1.camera;

import android.hardware.Camera;

/**
 * What BaseCameraActivity reports about the preview to its screen.
 */
public interface CameraCallback {

    /** The one-shot frame asked for by takePicture (NV21, preview size). */
    void onPreviewFrame(byte[] data, Camera camera);

    void onFirstPreviewFrame();

    void onPreviewPaused();
}
