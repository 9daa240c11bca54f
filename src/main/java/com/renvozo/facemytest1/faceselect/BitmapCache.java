/*
 * Looks up and stores decoded bitmaps keyed by an int resource id.
 */
package com.renvozo.facemytest1.faceselect;

import android.graphics.Bitmap;

public interface BitmapCache {
    /**
     * 获得当前图片
     */
    public Bitmap getBitmap(int id);

    /**
     * 添加Bitmap Cache
     */
    public void putBitmap(int id, Bitmap bitmap);
}
