package com.renvozo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's native face engine (com.renvozo.core), which can't be had. It does the
 * work with Bitmap and Canvas. One engine with one "current head"; CoreManager, CoreInitializer,
 * CoreSession and AppManager are other names for it.
 *
 * A sticker file (.EFC) is a PNG strip of square frames side by side. In each frame the fully
 * transparent pixels mark the head's place: the head is drawn into their bounding box and the
 * frame over it.
 */
public class FaceProcessor {

    /** Frame time of a sticker, in ms. */
    public static final int FRAME_DELAY = 150;
    /** The crop is this many face sizes wide. */
    static final float HEAD_SCALE = 1.6f;
    static final int HEAD_SIZE = 240;

    private static FaceProcessor instance;

    private Context context;
    private Bitmap head;
    private final Map<String, String> stickers = new HashMap<String, String>();

    protected FaceProcessor() {
    }

    public static synchronized FaceProcessor getInstance() {
        if (instance == null) {
            instance = new FaceProcessor();
        }
        return instance;
    }

    public static FaceProcessor prepare() {
        return getInstance();
    }

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    /**
     * After release every call throws until init runs again. The stickers made stay known: the
     * app keeps their face data (GifCache) across a release and does not make them again.
     */
    public synchronized void release() {
        context = null;
        head = null;
    }

    /** Forgets the current head. */
    public synchronized void clear() {
        head = null;
    }

    private void checkReady() {
        if (context == null) {
            throw new IllegalStateException("face engine not initialised");
        }
    }

    /**
     * Crops the head around centre (a face faceSize wide) from an album picture, turned by
     * rotation degrees and mirrored if asked; saves it as PNG when save is set.
     */
    public synchronized Bitmap cropHead(Bitmap source, PointF centre, float faceSize, int rotation,
            boolean mirror, boolean save, String pngPath) {
        checkReady();
        if (source == null) {
            return null;
        }
        return makeHead(source, centre.x, centre.y, faceSize, rotation, mirror, save, pngPath, null);
    }

    /**
     * Crops the head from a camera frame. faceBox is in the camera's face coordinates (-1000..1000
     * over the frame) and is used when faceIndex is not negative; otherwise the head is taken from
     * the middle. The upright frame is saved as JPEG when saveOriginal is set.
     */
    public synchronized Bitmap cropHeadFromCamera(Bitmap frame, Rect faceBox, int faceIndex,
            int rotation, boolean mirror, boolean save, String pngPath, String jpgPath,
            boolean saveOriginal) {
        checkReady();
        if (frame == null) {
            return null;
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        float size = Math.min(w, h) / 2f;
        if (faceIndex >= 0 && faceBox != null) {
            cx = (faceBox.exactCenterX() + 1000) * w / 2000f;
            cy = (faceBox.exactCenterY() + 1000) * h / 2000f;
            size = Math.max(faceBox.width() * w, faceBox.height() * h) / 2000f;
        }
        return makeHead(frame, cx, cy, size, rotation, mirror, save, pngPath,
                saveOriginal ? jpgPath : null);
    }

    public synchronized void loadHeadFromPath(String path) {
        checkReady();
        head = decode(path);
    }

    private Bitmap makeHead(Bitmap source, float cx, float cy, float faceSize, int rotation,
            boolean mirror, boolean save, String pngPath, String jpgPath) {
        Matrix m = new Matrix();
        if (mirror) {
            m.postScale(-1, 1);
        }
        m.postRotate(rotation);
        Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        // createBitmap moves the turned picture to the origin; the centre moves with it.
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        m.mapRect(bounds);
        float[] c = {cx, cy};
        m.mapPoints(c);
        c[0] -= bounds.left;
        c[1] -= bounds.top;
        if (jpgPath != null && !writeBitmap(upright, Bitmap.CompressFormat.JPEG, jpgPath)) {
            return null;
        }
        int side = Math.round(Math.min(faceSize * HEAD_SCALE,
                Math.min(upright.getWidth(), upright.getHeight())));
        if (side <= 0) {
            return null;
        }
        int left = clamp(Math.round(c[0] - side / 2f), upright.getWidth() - side);
        int top = clamp(Math.round(c[1] - side / 2f), upright.getHeight() - side);
        Bitmap square = Bitmap.createBitmap(upright, left, top, side, side);
        Bitmap result = Bitmap.createBitmap(HEAD_SIZE, HEAD_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix scale = new Matrix();
        scale.setScale(HEAD_SIZE / (float) side, HEAD_SIZE / (float) side);
        shader.setLocalMatrix(scale);
        paint.setShader(shader);
        new Canvas(result).drawOval(new RectF(0, 0, HEAD_SIZE, HEAD_SIZE), paint);
        if (save && !writeBitmap(result, Bitmap.CompressFormat.PNG, pngPath)) {
            return null;
        }
        head = result;
        return result;
    }

    private static Bitmap decode(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private static boolean writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                return bitmap.compress(format, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Composes the current head with the sticker file and remembers it under key. Returns
     * {frames, width, height, frame delay}, or null when there is no head or the file is no
     * sticker.
     */
    public static int[] createFaceData(String stickerPath, String key, boolean fromAdActivity) {
        FaceProcessor engine = getInstance();
        synchronized (engine) {
            engine.checkReady();
            Bitmap[] frames = engine.compose(stickerPath);
            if (frames == null) {
                return null;
            }
            engine.stickers.put(key, stickerPath);
            return new int[] {frames.length, frames[0].getWidth(), frames[0].getHeight(), FRAME_DELAY};
        }
    }

    /** The frames of the sticker made under key, drawn with the current head; null if none. */
    synchronized Bitmap[] renderFrames(String key) {
        checkReady();
        String path = stickers.get(key);
        return path == null ? null : compose(path);
    }

    private Bitmap[] compose(String stickerPath) {
        Bitmap strip = decode(stickerPath);
        if (head == null || strip == null || strip.getHeight() == 0
                || strip.getWidth() < strip.getHeight()) {
            return null;
        }
        int size = strip.getHeight();
        Bitmap[] frames = new Bitmap[strip.getWidth() / size];
        int[] pixels = new int[size * size];
        for (int i = 0; i < frames.length; i++) {
            Bitmap art = Bitmap.createBitmap(strip, i * size, 0, size, size);
            art.getPixels(pixels, 0, size, 0, 0, size, size);
            frames[i] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frames[i]);
            canvas.drawColor(Color.WHITE);
            Rect hole = findHole(pixels, size);
            if (hole != null) {
                canvas.drawBitmap(head, null, hole, new Paint(Paint.FILTER_BITMAP_FLAG));
            }
            canvas.drawBitmap(art, 0, 0, null);
        }
        return frames;
    }

    /** Bounding box of the fully transparent pixels of a frame; null if it has none. */
    static Rect findHole(int[] pixels, int size) {
        Rect hole = null;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (Color.alpha(pixels[y * size + x]) == 0) {
                    if (hole == null) {
                        hole = new Rect(x, y, x + 1, y + 1);
                    } else {
                        hole.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        return hole;
    }

    /** Keeps the head and the stickers made so far in the cache, for resume after a restart. */
    public static void saveState() {
        FaceProcessor engine = getInstance();
        synchronized (engine) {
            if (engine.context == null || engine.head == null) {
                return;
            }
            File dir = engine.context.getCacheDir();
            Properties map = new Properties();
            map.putAll(engine.stickers);
            try {
                OutputStream out = new FileOutputStream(new File(dir, "core_stickers.properties"));
                try {
                    map.store(out, null);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                return;
            }
            writeBitmap(engine.head, Bitmap.CompressFormat.PNG, new File(dir, "core_head.png").getPath());
        }
    }

    /** Initialises the engine if needed and, when it lost its head, takes back the saved state. */
    public static void resume(Context context) {
        FaceProcessor engine = getInstance();
        synchronized (engine) {
            if (engine.context == null) {
                init(context);
            }
            if (engine.head != null) {
                return;
            }
            File dir = engine.context.getCacheDir();
            engine.head = decode(new File(dir, "core_head.png").getPath());
            Properties map = new Properties();
            try {
                InputStream in = new FileInputStream(new File(dir, "core_stickers.properties"));
                try {
                    map.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                return;
            }
            for (String key : map.stringPropertyNames()) {
                engine.stickers.put(key, map.getProperty(key));
            }
        }
    }
}
