/*
 * Host contract for CommicPageFragment. It supplies per-page and full path lists, loads
 * thumbnails, and gives the starting mode (1 or 2). deleteImage returns the page's new list, and a
 * null result makes the fragment remove the page.
 */
package com.renvozo.facemytest1.faceselect;

import android.widget.ImageView;

import com.renvozo.util.bitmapfun.loader.ImageLoadListener;

import java.util.ArrayList;

public interface GifOperateListener {

    void loadImage(String path, ImageView target,
            ImageLoadListener loadListener);

    ArrayList getImagePaths(int page);

    ArrayList deleteImage(int page, int index);

    int getInitialMode();

    void removePage(int page);

    ArrayList getAllImagePaths();
}
