/*
 * Bounds the guide bitmaps by total size in kilobytes, and adapts the raw-typed LruCache callbacks
 * to helpers typed with Integer keys and Bitmap values.
 */
package com.renvozo.facemytest1.faceselect;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class GuideBitmapLruCache extends LruCache {

    GuideBitmapLruCache(GuideStartFragment owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    final GuideStartFragment owner;

    /**
     * Measures each entry in whole kilobytes to match maxSize; e.g. a 100x100 ARGB_8888 bitmap is
     * 40000 bytes, giving 39, and anything under 1 KB still counts as 1.
     */
    protected int sizeOfBitmap(Integer key, Bitmap value) {
        int size = GuideStartFragment.getBitmapSize(value) / 1024;
        return size == 0 ? 1 : size;
    }

    protected void onEntryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap
            newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object
            newValue) {
        onEntryRemoved(evicted, (Integer) key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOfBitmap((Integer) key, (Bitmap) value);
    }
}
