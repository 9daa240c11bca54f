package com.renvozo.facemytest1.camera;

/**
 * What BaseCameraActivity reports about a capture to its screen.
 */
public interface FaceCallback {

    /** A captured frame has been handled; the camera previews again. */
    void onIdle();
}
