/*
 * Overlay drawn above the camera preview. The activity feeds it each batch of detected faces
 * through setFaces, the preview's rotation and mirroring through setDisplay, and the face-found
 * state through setFaceFound. onDraw maps every face rect from camera coordinates to view pixels,
 * using one matrix rebuilt on each draw. getLargestFaceIndex and getFaceRect let the activity read
 * the faces back in camera coordinates.
 */
package com.renvozo.facemytest1.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the faces the camera finds over the preview, and a frame around the view while a face is
 * found. Faces come in camera face coordinates (-1000..1000).
 */
public class FaceDetectView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Never null, because setFaces swaps null for an empty array, so the loops and length checks
     * need no null test.
     */
    private Camera.Face[] faces = new Camera.Face[0];
    private FaceDetectListener listener;
    private boolean faceFound;
    private boolean mirror;
    private int displayOrientation;

    public FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setFaceDetectListener(FaceDetectListener listener) {
        this.listener = listener;
    }

    public void setDisplay(int displayOrientation, boolean mirror) {
        this.displayOrientation = displayOrientation;
        this.mirror = mirror;
    }

    /** Tells the listener when faces appear or go. */
    public void setFaces(Camera.Face[] faces) {
        boolean had = this.faces.length > 0;
        this.faces = faces == null ? new Camera.Face[0] : faces;
        if (listener != null && had != this.faces.length > 0) {
            listener.onFaceDetectChanged(this.faces.length > 0);
        }
        invalidate();
    }

    public void setFaceFound(boolean faceFound) {
        this.faceFound = faceFound;
        invalidate();
    }

    /** Index of the biggest face, -1 when there is none. */
    public int getLargestFaceIndex() {
        int index = -1;
        for (int i = 0; i < faces.length; i++) {
            // Strict greater-than keeps the first of several equally large faces.
            if (index < 0 || area(faces[i].rect) > area(faces[index].rect)) {
                index = i;
            }
        }
        return index;
    }

    private static int area(Rect r) {
        return r.width() * r.height();
    }

    public Rect getFaceRect(int index) {
        // Copied so callers can't change the stored face. index must be below the current face
        // count.
        return new Rect(faces[index].rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Camera face coordinates to view pixels.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        // Example: no mirror, orientation 0, view 1000x2000; the face rect (-1000,-1000,0,0) is
        // scaled to (-500,-1000,0,0) and shifted to (0,0,500,1000), the top-left quarter of the
        // view.
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        paint.setColor(Color.YELLOW);
        for (Camera.Face face : faces) {
            rect.set(face.rect);
            matrix.mapRect(rect);
            canvas.drawRect(rect, paint);
        }
        if (faceFound) {
            paint.setColor(Color.GREEN);
            // Inset by half the 4-pixel stroke so the whole frame line falls inside the view.
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
        }
    }
}
