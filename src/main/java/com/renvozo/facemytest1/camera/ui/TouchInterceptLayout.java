/*
 * FrameLayout that, while intercept is true, takes every touch from its children and consumes it
 * itself. When intercept is false, it passes touches to its children and consumes none itself.
 */
package com.renvozo.facemytest1.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout that keeps touches from its children while intercepting is on (as it is at first).
 */
public class TouchInterceptLayout extends FrameLayout {

    private boolean intercept = true;

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next touch event; a gesture the layout has already taken stays with
     * it.
     */
    public void setIsInterceptTouchEvent(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return intercept;
    }
}
