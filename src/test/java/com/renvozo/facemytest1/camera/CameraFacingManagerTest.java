/*
 * Checks CameraFacingManager against camera lists registered with ShadowCamera. It covers whether
 * switching is possible, which id is chosen for a requested index, which way the opened camera
 * faces, and the preview display orientation after SettingStore's per-camera correction. The
 * manager is a singleton, so tearDown releases it and clears the fake cameras to keep the tests
 * independent.
 */
package com.renvozo.facemytest1.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.app.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CameraFacingManagerTest {

    /**
     * Registers one fake camera; its id must match the ids later passed to open and
     * resolveCameraId.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @After
    public void tearDown() {
        // Releases the shared manager and drops the fake cameras, so the next test sees only the
        // cameras it adds.
        CameraFacingManager.getInstance().release();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void picksTheFrontCameraAndTurnsThePreviewByTheCorrection() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        CameraFacingManager manager = CameraFacingManager.getInstance();
        assertTrue(manager.canSwitchCamera());
        // No or a wrong index asked for: the front camera.
        assertEquals(1, manager.resolveCameraId(-1));
        assertEquals(1, manager.resolveCameraId(5));
        // A valid index is kept as given.
        assertEquals(0, manager.resolveCameraId(0));

        manager.open(1);
        assertTrue(manager.isFrontFacing());
        assertFalse(manager.isBackFacing());

        SettingStore.getInstance().setRearOrientation(0);
        SettingStore.getInstance().setFrontOrientation(0);
        // With zero correction, both the rear (orientation 90) and the front (orientation 270)
        // camera give 90.
        assertEquals(90, manager.getDisplayOrientation(0));
        assertEquals(90, manager.getDisplayOrientation(1));
        // Each "wrong" answer in the correction adds a quarter turn.
        SettingStore.getInstance().setRearOrientation(3);
        SettingStore.getInstance().setFrontOrientation(1);
        // Traced: rear 90 plus 3 quarter turns is 360, which wraps to 0; front 90 plus 1 quarter
        // turn is 180.
        assertEquals(0, manager.getDisplayOrientation(0));
        assertEquals(180, manager.getDisplayOrientation(1));
    }

    @Test
    public void aSingleBackCameraCannotSwitch() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraFacingManager manager = CameraFacingManager.getInstance();
        assertFalse(manager.canSwitchCamera());
        // With no front camera, the default falls back to the only id, 0.
        assertEquals(0, manager.resolveCameraId(-1));
        manager.open(0);
        assertTrue(manager.isBackFacing());
    }
}
