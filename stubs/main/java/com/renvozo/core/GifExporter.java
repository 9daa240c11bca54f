package com.renvozo.core;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the engine's GIF export: writes the sticker made under a key, drawn with the
 * current head, as an animated GIF (gifencoder does the encoding).
 */
public class GifExporter {

    /** The encoder needs no setup; kept for the callers. */
    public static void init() {
    }

    /** Returns false when nothing was made under key or the file can't be written. */
    public static boolean export(String key, String savePath) {
        Bitmap[] frames = FaceProcessor.getInstance().renderFrames(key);
        if (frames == null) {
            return false;
        }
        int w = frames[0].getWidth();
        int h = frames[0].getHeight();
        int[] rgb = new int[w * h];
        ImageOptions options = new ImageOptions().setDelay(FaceProcessor.FRAME_DELAY, TimeUnit.MILLISECONDS);
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(savePath));
            try {
                GifEncoder encoder = new GifEncoder(out, w, h, 0);
                for (Bitmap frame : frames) {
                    frame.getPixels(rgb, 0, w, 0, 0, w, h);
                    encoder.addImage(rgb, w, options);
                }
                encoder.finishEncoding();
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
