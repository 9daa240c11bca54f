/*
 * RelativeLayout that divides its width into visibleCount equal slots and places its first child
 * centred in slot selectedIndex. onSizeChanged caches the sizes. Every onLayout then overrides the
 * RelativeLayout position of that child and tells the CanDoAnimationListener, if set. Both counts
 * come from XML attributes, defaulting to 2 and 0.
 */
package com.renvozo.facemytest1.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.renvozo.facemytest1.R;

public class ArrowIndicatorViewGroup extends RelativeLayout {

    /* 可视的Item个数,默认为2 */
    private int visibleCount = 2;
    private float itemWidth;
    private int viewWidth;
    private int viewHeight;
    private TranslateAnimation slideAnimation;
    private int childWidth;
    private int selectedIndex = 0;

    public ArrowIndicatorViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArrowIndicatorViewGroup);
        visibleCount = ta.getInt(R.styleable.ArrowIndicatorViewGroup_visibleCount, 2);
        selectedIndex = ta.getInt(R.styleable.ArrowIndicatorViewGroup_selectedIndex, 0);
        ta.recycle();
    }

    /**
     * Slot start plus half the slot's spare width. Example: width 720 and visibleCount 2 give
     * itemWidth 360, so a 100 px child at index 1 gets 360 + 130 = 490.
     */
    public float getItemLeft(int index) {
        return (itemWidth * index) + (itemWidth - childWidth) / 2f;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (slideAnimation != null)
            slideAnimation.cancel();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setLayoutPosition(selectedIndex);
        if (animationListener != null) {
            animationListener.onCanDoAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Expects at least one child; only the first child's measured width is cached, and the
        // other sizes come from this call.
        View child = getChildAt(0);
        childWidth = child.getMeasuredWidth();
        itemWidth = viewWidth / (float) visibleCount;
    }

    private CanDoAnimationListener animationListener;

    public void setCanDoAnimationListener(CanDoAnimationListener canDoAnimationListener) {
        animationListener = canDoAnimationListener;
    }

    /**
     * The parameter shadows the field and does not update it, so the next onLayout moves the child
     * back to the field's slot.
     */
    public void setLayoutPosition(int selectedIndex) {
        final float left = getItemLeft(selectedIndex);
        final View child = getChildAt(0);
        child.layout((int) left, 0, (int) (left + childWidth), viewHeight);
    }

}
