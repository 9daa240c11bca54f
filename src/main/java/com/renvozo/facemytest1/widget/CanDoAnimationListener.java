/*
 * A single-method listener with no arguments; it receives only the notification.
 */
package com.renvozo.facemytest1.widget;

/**
 * Told by ArrowIndicatorViewGroup after each layout, once the arrow may be animated.
 */
public interface CanDoAnimationListener {
    void onCanDoAnimation();
}
