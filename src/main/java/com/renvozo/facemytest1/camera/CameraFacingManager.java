/*
 * Process-wide tracker of the device's cameras and of the single Camera this app holds open.
 * Camera ids are looked up by facing through Camera.getCameraInfo, and the first match wins.
 * resolveCameraId turns a possibly invalid saved index into an id that can be opened. open always
 * releases the held camera first, so at most one is open at a time. getDisplayOrientation combines
 * the sensor's mounting angle with the per-side correction kept in SettingStore.
 */
package com.renvozo.facemytest1.camera;

import android.hardware.Camera;

import com.renvozo.facemytest1.utils.SettingStore;

/**
 * Knows the device's cameras and holds the one that is open.
 */
public class CameraFacingManager {

    private static CameraFacingManager instance;

    private Camera camera;
    /**
     * Keeps the last id that opened successfully. A failed open or a release leaves it unchanged,
     * so isFrontFacing can still report the old camera.
     */
    private int currentId = -1;

    public static synchronized CameraFacingManager getInstance() {
        if (instance == null) {
            instance = new CameraFacingManager();
        }
        return instance;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first id with that facing, so with two front cameras only the lower id is
        // ever found.
        for (int i = 0; i < getCameraCount(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** -1 when there is none. */
    public int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** -1 when there is none. */
    public int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean canSwitchCamera() {
        return getFrontCameraId() >= 0 && getBackCameraId() >= 0;
    }

    /** The camera opened last; -1 before any. */
    public int getCurrentCameraId() {
        return currentId;
    }

    public boolean isFrontFacing() {
        return currentId >= 0 && currentId == getFrontCameraId();
    }

    public boolean isBackFacing() {
        return currentId >= 0 && currentId == getBackCameraId();
    }

    /** The id to open for a requested index: that one when it exists, else front, else back. */
    public int resolveCameraId(int requested) {
        if (requested >= 0 && requested < getCameraCount()) {
            return requested;
        }
        int front = getFrontCameraId();
        // Example: requested 5 on a two-camera device falls back to the front id, or to the back
        // id when there is no front camera. The result is -1 when the device has no camera.
        return front >= 0 ? front : getBackCameraId();
    }

    /**
     * The preview turn in degrees for a camera: the usual one for its sensor plus the correction
     * (quarter turns) stored for that side.
     */
    public int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        SettingStore store = SettingStore.getInstance();
        int correction = front ? store.getFrontOrientation() : store.getRearOrientation();
        // The front sensor's angle is counted the other way because its preview is mirrored.
        // Example: a front sensor at 270 gives natural 90, and a stored correction of 1 adds 90,
        // giving 180.
        int natural = front ? (360 - info.orientation) % 360 : info.orientation;
        return (natural + (correction % 4) * 90) % 360;
    }

    /** Opens the camera, releasing the one open before. Null when it can't be opened. */
    public Camera open(int cameraId) {
        release();
        try {
            camera = Camera.open(cameraId);
            currentId = cameraId;
        } catch (RuntimeException e) {
            // Camera.open throws RuntimeException when the camera is busy or missing, so the
            // caller gets null instead.
            camera = null;
        }
        return camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
