/*
 * Single-method listener that LoadingGifView calls from setHeadBmpPath whenever a callback is set.
 */
package com.renvozo.facemytest1.widget;

/**
 * Told by LoadingGifView when its loading animation starts.
 */
public interface LoadCallback {

    void onLoadingStarted();
}
