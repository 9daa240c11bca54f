/*
 * Checks PreviewFrameDecoder.decodeToBitmap on a 4x2 NV21 frame. Each 2x2 block takes its colour
 * from its own V,U pair, and the mirror flag flips the image left to right. A buffer shorter than
 * the frame needs gives null.
 */
package com.renvozo.facemytest1.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewFrameDecoderTest {

    // 4x2 NV21: Y plane, then one V,U pair per 2x2 block. Left block reddish, right block bluish.
    private static final byte[] FRAME = {
            (byte) 128, (byte) 128, (byte) 128, (byte) 128,
            (byte) 128, (byte) 128, (byte) 128, (byte) 128,
            (byte) 200, (byte) 128, (byte) 128, (byte) 200};

    @Test
    public void decodesLumaAndEachBlocksChroma() {
        // Passing false means no mirroring.
        Bitmap bitmap = PreviewFrameDecoder.decodeToBitmap(FRAME, 4, 2, false);
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        int left = bitmap.getPixel(1, 1);
        int right = bitmap.getPixel(2, 0);
        // The left block has V=200 and U=128, so red rises while blue stays at 130, the level luma
        // 128 gives on its own.
        assertTrue(Color.red(left) > 200 && Color.blue(left) == 130);
        assertTrue(Color.blue(right) > 200 && Color.red(right) == 130);
    }

    @Test
    public void mirrorsAndRejectsShortFrames() {
        Bitmap mirrored = PreviewFrameDecoder.decodeToBitmap(FRAME, 4, 2, true);
        // Mirrored, the bluish right block lands at x=0 and the reddish left block at x=3.
        assertTrue(Color.blue(mirrored.getPixel(0, 0)) > 200);
        assertTrue(Color.red(mirrored.getPixel(3, 1)) > 200);
        // 8 bytes hold only the Y plane; a 4x2 frame needs 8 luma plus 4 chroma bytes, 12 in all,
        // so the decoder returns null.
        assertNull(PreviewFrameDecoder.decodeToBitmap(new byte[8], 4, 2, false));
    }
}
