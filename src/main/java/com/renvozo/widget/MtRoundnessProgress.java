/*
 * Draws a circular progress indicator sized to the smaller side of the view and centred in it.
 * setProgress and setColors only store values and invalidate. onDraw then paints, in order, the
 * filled disc, the full ring, the progress arc over the ring, and the centred percentage text,
 * reusing one Paint and one RectF while drawing.
 */
package com.renvozo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round progress view: a filled disc, a ring, the done part of the ring as an arc, and the percentage. */
public class MtRoundnessProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int ringColor = 0xFFCCCCCC;
    private int progressColor = 0xFF3399FF;
    private int fillColor = 0xFFFFFFFF;
    private int textColor = 0xFF333333;
    /**
     * The percent as set; onDraw turns it into degrees at 3.6 per point.
     */
    private int progress;

    public MtRoundnessProgress(Context context) {
        super(context);
    }

    public MtRoundnessProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int ringColor, int progressColor, int fillColor, int textColor) {
        this.ringColor = ringColor;
        this.progressColor = progressColor;
        this.fillColor = fillColor;
        this.textColor = textColor;
        invalidate();
    }

    /** progress in percent, 0..100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 by 100 view gives size 100, stroke 10 and radius 45 around (100, 50). The
        // ring's stroke straddles the radius, so its outer edge reaches 50, exactly half the size.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - stroke) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(progressColor);
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, the top, and sweeps clockwise; 50 percent sweeps 180 degrees.
        canvas.drawArc(arcBounds, -90f, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting half their sum from cy centres
        // the text's height on the circle.
        canvas.drawText(progress + "%", cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
    }
}
