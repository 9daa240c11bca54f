/*
 * The grid's host gets each picked image here; ConfirmClickListener calls onImagePicked once the
 * aspect-ratio dialog is confirmed.
 */
package com.renvozo.album;

import com.renvozo.album.cache.ThumbnailCache;
import com.renvozo.album.data.ImageItem;

/**
 * The host of ImageGridFragment: takes a picked image and hands out the shared thumbnail cache.
 */
public interface ImagePickListener {
    void onImagePicked(ImageItem imageItem);

    ThumbnailCache getGridThumbnailCache();
}
