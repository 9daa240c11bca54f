/*
 * Runs when an image view finishes loading asynchronously. A GifView gets the activity's GIF cache
 * and then shows the share picture with the loader's decoder. Views that are not GifView are left
 * untouched.
 */
package com.renvozo.facemytest1.utils.share;

import android.widget.ImageView;

import com.renvozo.facemytest1.gif.GifLoadCallback;
import com.renvozo.facemytest1.gif.GifView;

/**
 * 异步加载完 gif 表情后的回调
 */
class GifViewInitializer implements GifLoadCallback {
    final SinaOrQzoneShareActivity activity;

    GifViewInitializer(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadCompleted(ImageView gifview) {
        if (gifview instanceof GifView) {
            ((GifView) gifview).setGifCache(activity.gifLoader.getGifCache());
            ((GifView) gifview).showGif(activity.sharePicPath, activity.gifLoader.getDecoder());
        }
    }
}
