/*
 * Caches a grid cell's thumbnail and delete views so GridAdapter can rebind a recycled cell
 * without looking them up again.
 */
package com.renvozo.facemytest1.faceselect;

import android.widget.ImageView;

class GridViewHolder {
    ImageView imageView;
    ImageView deleteView;
    final CommicPageFragment fragment;

    GridViewHolder(CommicPageFragment fragment) {
        this.fragment = fragment;
    }
}
