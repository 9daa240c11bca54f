/*
 * Tests the face-confirm screen with pictures drawn in code. open fills the shared
 * CameraController with a picture and a mode, builds the activity, and then waits until the face
 * search on the worker thread has stored a face rectangle or the activity has finished. The tests
 * then check the rectangle found, the paid check on the confirm button, and the history flags in
 * SettingStore that the confirm changes.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.renvozo.facemytest1.camera.CameraController;
import com.renvozo.facemytest1.utils.SettingStore;
import com.smk.door.DoorMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceConfirmActivityTest {

    /**
     * The paid flag is static, so it is reset after every test to keep it from leaking into the
     * next one.
     */
    @After
    public void tearDown() {
        DoorMainActivity.setPaidForTest(false);
    }

    /** A green 200x160 picture, with a skin-coloured 60x80 face at (100, 40) when asked. */
    static Bitmap picture(boolean withFace) {
        // Pixels are row-major with 200 columns, so index i gives x = i % 200 and y = i / 200; for
        // example i = 10120 gives x = 120, y = 50, inside the face box.
        int[] pixels = new int[200 * 160];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 200;
            int y = i / 200;
            boolean face = withFace && x >= 100 && x < 160 && y >= 40 && y < 120;
            pixels[i] = face ? Color.rgb(220, 170, 140) : Color.rgb(40, 120, 40);
        }
        return Bitmap.createBitmap(pixels, 200, 160, Bitmap.Config.ARGB_8888);
    }

    /** The confirm screen as the camera screen opens it, once its face search is done. */
    static FaceConfirmActivity open(Intent intent) throws InterruptedException {
        // Polls up to 100 times 50 ms, about five seconds, and stops early once a face rectangle
        // exists or the activity is finishing, which is what a picture without a face leads to.
        FaceConfirmActivity activity = Robolectric.buildActivity(FaceConfirmActivity.class, intent).setup().get();
        // The search runs on the task's worker thread.
        for (int i = 0; i < 100 && CameraController.getInstance().getFaceRect() == null && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static FaceConfirmActivity open(boolean withFace, int from) throws InterruptedException {
        // init comes first, so the bitmap and mode below are set on the controller instance the
        // activity will read.
        CameraController.init();
        CameraController.getInstance().setAlbumBitmap(picture(withFace));
        CameraController.getInstance().setMode(3);
        return open(new Intent().putExtra("EXTRA_FROM", from));
    }

    @Test
    public void keepsTheFoundFaceAndGoesOnOnlyWhenPaid() throws Exception {
        SettingStore.getInstance().setStickerHistoryEmpty(true);
        FaceConfirmActivity activity = open(true, 17);
        // The face spans x 100 to 160 and y 40 to 120, so its centre is (130, 80) and its taller
        // side is 80; a 4 pixel tolerance allows for the search's rounding.
        float[] rect = CameraController.getInstance().getFaceRect();
        // {face size, rotation, centre x, centre y}
        assertEquals(80, rect[0], 4);
        assertEquals(0, rect[1], 0);
        assertEquals(130, rect[2], 4);
        assertEquals(80, rect[3], 4);

        activity.findViewById(R.id.btn_face_confirm).performClick();
        // Without payment the confirm button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        DoorMainActivity.setPaidForTest(true);
        activity.findViewById(R.id.btn_face_confirm).performClick();
        MakeFaceActivityTest.progress(shadowOf(activity).getNextStartedActivity());
        // The head is kept: the no-camera screen now offers the history.
        Activity noCamera = Robolectric.buildActivity(NotSupportCameraActivity.class, new Intent().putExtra("EXTRA_FROM", 17)).setup().get();
        assertEquals(View.VISIBLE, noCamera.findViewById(R.id.btn_history_photo).getVisibility());
    }

    @Test
    public void aComicFaceIsKeptWithoutStickers() throws Exception {
        SettingStore.getInstance().setComicHistoryEmpty(true);
        FaceConfirmActivity activity = open(true, 18);
        DoorMainActivity.setPaidForTest(true);
        activity.findViewById(R.id.btn_face_confirm).performClick();
        // With origin 18 the confirm finishes the screen itself after its worker is done, starting
        // no other activity and clearing the comic-history-empty flag.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertFalse(SettingStore.getInstance().isComicHistoryEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPictureWithoutAFaceEndsTheConfirm() throws Exception {
        FaceConfirmActivity activity = open(false, 17);
        // Without a face the activity ends by itself and leaves no face rectangle behind.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertNull(CameraController.getInstance().getFaceRect());
    }
}
