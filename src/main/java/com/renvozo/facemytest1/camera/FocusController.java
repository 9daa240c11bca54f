/*
 * Turns a touch on the preview into a camera focus area and, when asked, starts an autofocus run.
 * The touch goes through focusArea, which inverts the same preview mapping FaceDetectView uses to
 * draw faces. touchFocus and onAutoFocus share the activity's cameraState: it is 2 while focusing
 * and set back to 1 when focusing ends.
 */
package com.renvozo.facemytest1.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import java.util.Collections;

/**
 * Focuses the camera on a touched point of the preview.
 */
public class FocusController implements Camera.AutoFocusCallback {

    static final int AREA_HALF = 100;
    final BaseCameraActivity activity;

    FocusController(BaseCameraActivity activity) {
        this.activity = activity;
    }

    /** x, y in preview pixels; with autoFocus the camera focuses there now. */
    public void touchFocus(float x, float y, int action, boolean autoFocus) {
        Camera camera = CameraFacingManager.getInstance().getCamera();
        View view = activity.previewLayout;
        // Without a camera, or before the preview has been laid out, the mapping can't be
        // inverted, so the touch is dropped.
        if (camera == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFocusAreas(Collections.singletonList(new Camera.Area(
                focusArea(x, y, view.getWidth(), view.getHeight(), activity.displayOrientation,
                        CameraFacingManager.getInstance().isFrontFacing()), 1000)));
        camera.setParameters(params);
        if (autoFocus) {
            activity.cameraState = 2;
            camera.autoFocus(this);
        }
    }

    /** The focus area around a preview point, in camera coordinates (-1000..1000). */
    static Rect focusArea(float x, float y, int width, int height, int orientation, boolean mirror) {
        // The inverse of camera coordinates to view pixels.
        Matrix matrix = new Matrix();
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(orientation);
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The centre is clamped so the whole 200-unit square stays inside -1000..1000. Example:
        // view 1000x2000, orientation 0, no mirror; a touch at (0,0) maps to (-1000,-1000), is
        // clamped to (-900,-900), and gives the area (-1000,-1000,-800,-800).
        int cx = Math.max(-1000 + AREA_HALF, Math.min(Math.round(p[0]), 1000 - AREA_HALF));
        int cy = Math.max(-1000 + AREA_HALF, Math.min(Math.round(p[1]), 1000 - AREA_HALF));
        return new Rect(cx - AREA_HALF, cy - AREA_HALF, cx + AREA_HALF, cy + AREA_HALF);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Only clears the focusing state. A state changed elsewhere during focusing is left alone,
        // and success is ignored.
        if (activity.cameraState == 2) {
            activity.cameraState = 1;
        }
    }
}
