/*
 * Custom view that draws a head bitmap centred with an orange quarter arc spinning around it.
 * Setting a bitmap requests a redraw and then notifies the callback on the calling thread. Each
 * onDraw advances the arc and schedules the next frame, so the animation runs for as long as a
 * head is set, and release stops it at the following frame.
 */
package com.renvozo.facemytest1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading animation of ProgressActivity: the user's head with an arc turning around it. Setting
 * the head starts it and tells the LoadCallback.
 */
public class LoadingGifView extends View {

    private static final int FRAME_MS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LoadCallback callback;
    private Bitmap head;
    private int angle;

    public LoadingGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(255, 160, 0));
    }

    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void setHeadBmpPath(Bitmap head) {
        this.head = head;
        invalidate();
        if (callback != null) {
            callback.onLoadingStarted();
        }
    }

    public void release() {
        head = null;
        callback = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (head == null) {
            return;
        }
        // The head takes 3/5 of the shorter side and is centred: a 500x300 view gives side 180 at
        // left 160, top 60; stroke 9 and pad 18 keep the arc clear of the head.
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawBitmap(head, null, new Rect(left, top, left + side, top + side), null);
        paint.setStrokeWidth(side / 20f);
        float pad = side / 10f;
        canvas.drawArc(new RectF(left - pad, top - pad, left + side + pad, top + side + pad), angle, 90, false, paint);
        // 15 degrees per 50 ms frame, so a full turn takes 24 frames, 1.2 s.
        angle = (angle + 15) % 360;
        // Reposting from onDraw keeps the loop going; it ends once head is null, because onDraw
        // returns before reaching this line.
        postInvalidateDelayed(FRAME_MS);
    }
}
