/*
 * Checks CameraController on a tiny hand-built NV21 frame. A front-camera capture in mode 1
 * reports mirrored, yet getOriginalBitmap keeps the pixels unflipped. A back camera, or mode 3,
 * reports not mirrored.
 */
package com.renvozo.facemytest1.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraControllerTest {

    @Test
    public void onlyAFrontCameraFrameIsMirroredAndItIsKeptAsTaken() {
        CameraController.init();
        CameraController controller = CameraController.getInstance();
        // 2x2 NV21 frame: a bright left column, a dark right one.
        controller.setFrameData(new byte[] {(byte) 255, 16, (byte) 255, 16, (byte) 128, (byte) 128});
        controller.setWidth(2);
        controller.setHeight(2);
        controller.setMode(1);
        controller.setBackFacing(false);
        assertTrue(controller.isMirrored());
        Bitmap frame = controller.getOriginalBitmap();
        // Row 1 still has white at x=0 and black at x=1, so the stored frame was not flipped even
        // though isMirrored is true.
        assertEquals(Color.WHITE, frame.getPixel(0, 1));
        assertEquals(Color.BLACK, frame.getPixel(1, 1));

        controller.setBackFacing(true);
        assertFalse(controller.isMirrored());
        // An album picture is never mirrored, whatever camera was used before.
        controller.setBackFacing(false);
        controller.setMode(3);
        // Mode 3 wins over the front-facing flag.
        assertFalse(controller.isMirrored());
    }
}
