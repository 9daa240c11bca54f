package com.renvozo.util.bitmapfun.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Told by ImageFetcher, on the main thread, how a load goes. */
public interface ImageLoadListener {
    /** true when a load starts in the background, false when it ends. */
    void onLoading(boolean loading);

    void onLoadCompleted(ImageView imageView, Drawable drawable);

    void onLoadFailed();
}
