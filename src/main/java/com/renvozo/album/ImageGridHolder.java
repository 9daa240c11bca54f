/*
 * Keeps one grid cell's thumbnail and check-mark views with the owning ImageGridFragment.
 */
package com.renvozo.album;

import android.widget.ImageView;

class ImageGridHolder {
    ImageView checkMark;
    ImageView thumb;
    final ImageGridFragment fragment;

    ImageGridHolder(ImageGridFragment fragment) {
        this.fragment = fragment;
    }
}
