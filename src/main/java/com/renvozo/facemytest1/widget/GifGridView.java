/*
 * GridView subclass whose layout, measure and size-change overrides each just call the GridView
 * version, so it lays out as a plain GridView.
 */
package com.renvozo.facemytest1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GifGridView extends GridView {

    private static final String TAG = GifGridView.class.getSimpleName();

    /**
     * Only the (Context, AttributeSet) constructor exists, which is the one used when inflating
     * from layout XML.
     */
    public GifGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


}
