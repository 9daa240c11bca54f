package com.renvozo.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.renvozo.util.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/** Loading, checking, rotating, scaling and freeing bitmaps. */
public class BitmapUtil {

    /** True for a bitmap that can still be drawn: not null and not recycled. */
    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Frees the bitmap's pixels; null or already recycled bitmaps are left alone. */
    public static void recycle(Bitmap bitmap) {
        if (isAvailable(bitmap)) {
            bitmap.recycle();
        }
    }

    /** The decoded image file, or null if it cannot be decoded. */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The decoded image under assets/, or null if it is missing. */
    public static Bitmap loadFromAssets(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.logException(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.logException(e);
                }
            }
        }
    }

    /** A copy turned clockwise by degrees; the source is kept. */
    public static Bitmap rotate(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The source scaled to width x height; recycleSource frees the source once it is copied. */
    public static Bitmap scale(Bitmap source, float width, float height, boolean filter, boolean recycleSource) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.round(width), Math.round(height), filter);
        if (recycleSource && scaled != source) {
            source.recycle();
        }
        return scaled;
    }
}
