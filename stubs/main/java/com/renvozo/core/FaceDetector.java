package com.renvozo.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Stand-in for the engine's face detector. It asks android.media.FaceDetector; when that finds
 * nothing or can't run (under Robolectric it finds nothing), it takes the box of the
 * skin-coloured pixels of the picture, when they cover at least MIN_SKIN of it.
 */
public class FaceDetector {

    static final float MIN_SKIN = 0.02f;
    private static final int GRID = 100;

    private static FaceDetector instance;

    public static synchronized FaceDetector getInstance() {
        if (instance == null) {
            instance = new FaceDetector();
        }
        return instance;
    }

    /** The face box in the bitmap's pixels, or null when no face is found. */
    public Rect detectFace(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Rect face = null;
        try {
            face = detectWithAndroid(bitmap);
        } catch (Throwable e) {
            // no native detector here
        }
        return face != null ? face : detectBySkin(bitmap);
    }

    private Rect detectWithAndroid(Bitmap bitmap) {
        // The native detector wants RGB_565 and an even width.
        int w = bitmap.getWidth() & ~1;
        Bitmap rgb = Bitmap.createBitmap(bitmap, 0, 0, w, bitmap.getHeight()).copy(Bitmap.Config.RGB_565, false);
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[1];
        if (new android.media.FaceDetector(w, rgb.getHeight(), 1).findFaces(rgb, faces) < 1) {
            return null;
        }
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        float d = faces[0].eyesDistance();
        return new Rect(Math.round(mid.x - d), Math.round(mid.y - d), Math.round(mid.x + d),
                Math.round(mid.y + 1.5f * d));
    }

    static Rect detectBySkin(Bitmap bitmap) {
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / GRID);
        Rect box = null;
        int skin = 0;
        int total = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                total++;
                if (isSkin(bitmap.getPixel(x, y))) {
                    skin++;
                    if (box == null) {
                        box = new Rect(x, y, x + step, y + step);
                    } else {
                        box.union(x, y, x + step, y + step);
                    }
                }
            }
        }
        if (box == null || skin < total * MIN_SKIN) {
            return null;
        }
        box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return box;
    }

    /** The usual RGB skin rule for daylight pictures. */
    static boolean isSkin(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }
}
