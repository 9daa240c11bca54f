/*
 * Main-thread callback that GifLoader calls once the file's entry is in GifCache.
 */
package com.renvozo.facemytest1.gif;

import android.widget.ImageView;

/**
 * Told by GifLoader, on the main thread, that the file asked for is loaded into its view's slot.
 */
public interface GifLoadCallback {

	void onLoadCompleted(ImageView view);
}
