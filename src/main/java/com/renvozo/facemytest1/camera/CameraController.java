/*
 * Process-wide holder that carries one capture from the camera screens to ProgressActivity. A new
 * capture starts with init, which drops every value of the previous one, while getInstance only
 * creates an instance when none exists. The camera path stores the raw NV21 frame with its size
 * and facing, and getOriginalBitmap decodes it on each call. The album and history paths store a
 * bitmap or a path instead. Only the two static methods are synchronized; the getters and setters
 * are not.
 */
package com.renvozo.facemytest1.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvozo.facemytest1.camera.util.PreviewFrameDecoder;

/**
 * Holds what the camera screens captured for ProgressActivity. Mode (source): 1 a camera frame,
 * 2 a history head, 3 an album picture.
 */
public class CameraController {

    private static CameraController instance;

    private int mode;
    private Bitmap bitmap;
    private String historyPath;
    private String headPath;
    private byte[] frameData;
    private int width;
    private int height;
    private boolean backFacing;
    private float[] faceRect;
    private Rect faceBox;
    /**
     * Starts at -1, the same value getFaceIndex reports when no face was found.
     */
    private int faceIndex = -1;

    /** Starts a fresh capture. */
    public static synchronized void init() {
        // Replaces the instance rather than clearing it, so any field left unset reads as its
        // default: mode 0, null data, faceIndex -1.
        instance = new CameraController();
    }

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The album picture. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setAlbumBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The history head chosen (mode 2). */
    public String getImagePath() {
        return historyPath;
    }

    public void setHistoryPath(String historyPath) {
        this.historyPath = historyPath;
    }

    /** The head template shown over the preview when the frame was taken. */
    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBackFacing(boolean backFacing) {
        this.backFacing = backFacing;
    }

    public boolean isFrontCamera() {
        return !backFacing;
    }

    /** Only a front camera frame is mirrored. */
    public boolean isMirrored() {
        // History (2) and album (3) sources are never mirrored, whatever backFacing holds.
        // backFacing defaults to false, so a camera frame counts as front-facing until
        // setBackFacing(true) is called.
        return mode == 1 && !backFacing;
    }

    /** The camera frame as taken (not mirrored). */
    public Bitmap getOriginalBitmap() {
        // Returns null when no frame was set or the frame is shorter than width*height*3/2 bytes,
        // and builds a new Bitmap on every call.
        return PreviewFrameDecoder.decodeToBitmap(frameData, width, height, false);
    }

    /** {face size, rotation in degrees, centre x, centre y} in the album picture. */
    public float[] getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(float[] faceRect) {
        this.faceRect = faceRect;
    }

    /** The face the camera found when the frame was taken, in camera face coordinates. */
    public Rect getFaceBox() {
        return faceBox;
    }

    public void setFaceBox(Rect faceBox) {
        this.faceBox = faceBox;
    }

    /** -1 when the camera found no face. */
    public int getFaceIndex() {
        return faceIndex;
    }

    public void setFaceIndex(int faceIndex) {
        this.faceIndex = faceIndex;
    }
}
