/*
 * Routes adapter events to MaterialsFragment: item taps open the poster dialog, delete taps open
 * the delete confirmation, and image loads go through the fragment's loader with a null third
 * argument.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.widget.ImageView;

import com.renvozo.util.log.Logger;

class MaterialActionHandler implements MaterialActionListener {
    final MaterialsFragment fragment;
    MaterialActionHandler(MaterialsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(MaterialInfo item) {
        fragment.showPosterDialog(item);
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        fragment.loadImage(url, imageView, null);
    }

    @Override
    public void onDeleteClick(MaterialInfo item) {
        Logger.debug("gwtest", "materialDelete");
        fragment.showDeleteDialog(item);
    }
}
