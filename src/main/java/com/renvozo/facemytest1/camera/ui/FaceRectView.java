/*
 * ImageView that outlines a face on the shown picture. It keeps the box in picture pixels and maps
 * it to the screen only when drawing, so the box follows the image's scaling.
 */
package com.renvozo.facemytest1.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture with a face box on it; the box is in the picture's pixels.
 */
public class FaceRectView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF faceRect;

    public FaceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setFaceRect(float left, float top, float right, float bottom) {
        faceRect = new RectF(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faceRect != null) {
            // A copy is mapped so faceRect stays in picture pixels across draws. The image matrix
            // leaves out the padding, so the padding offset is added afterwards.
            RectF shown = new RectF(faceRect);
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, paint);
        }
    }
}
