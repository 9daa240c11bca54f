/*
 * Converts an NV21 frame to an ARGB_8888 Bitmap pixel by pixel, using integer fixed-point
 * YUV-to-RGB math.
 */
package com.renvozo.facemytest1.camera.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns an NV21 preview frame (the camera's default preview format) into a Bitmap, mirrored
 * when asked (front camera: as the user saw it).
 */
public class PreviewFrameDecoder {

    public static Bitmap decodeToBitmap(byte[] nv21, int width, int height, boolean mirror) {
        // NV21 holds a full Y plane followed by a half-size interleaved V,U plane,
        // width*height*3/2 bytes in all. Shorter or null input gives null.
        if (nv21 == null || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // Each 2x2 block shares one V,U pair, stored after the Y plane.
            int uv = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                // The coefficients carry 10 fractional bits, which clamp removes with its shift.
                // Example: Y 16 with U and V at 128 gives 0 in every channel, which is black.
                int luma = 1192 * Math.max((nv21[y * width + x] & 0xff) - 16, 0);
                int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp(luma + 1634 * v);
                int g = clamp(luma - 833 * v - 400 * u);
                int b = clamp(luma + 2066 * u);
                // Mirroring writes column x to width-1-x, flipping each row left to right.
                argb[y * width + (mirror ? width - 1 - x : x)] = Color.rgb(r, g, b);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(value >> 10, 255));
    }
}
