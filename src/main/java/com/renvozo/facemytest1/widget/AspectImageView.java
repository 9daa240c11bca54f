/*
 * ImageView whose height is set from its measured width at a 3:4 width-to-height ratio. It keeps
 * the last valid bitmap's width so callers can get the bitmap-to-view width scale.
 */
package com.renvozo.facemytest1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.util.bitmap.BitmapUtil;
import com.renvozo.util.log.LogUtil;

public class AspectImageView extends ImageView {
    private int   bitmapWidth = 0;
    private int   viewWidth   = 0;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bitmap width over view width, for example 600 / 300 = 2.0; returns 0 until onMeasure has
     * recorded a non-zero width.
     */
    public float getImgBmpScale() {
        float scale = 0;
        if(viewWidth != 0) {
            float s = (float)bitmapWidth /viewWidth;
            LogUtil.info("AspectImageView", "getImgBmpScale:" + s);
            scale = s;
        }
        return scale;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        viewWidth = w;
        // heightMeasureSpec is ignored: width 300 gives height 400.
        int h = (int) (w / 0.75f);
        setMeasuredDimension(w, h);
    }

    @Override public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // An unavailable bitmap is still set but leaves bitmapWidth at its previous value.
        if(BitmapUtil.isAvailable(bm)) {
            bitmapWidth = bm.getWidth();
        }
    }
}
