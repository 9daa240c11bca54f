/*
 * Callbacks through which MaterialAdapter loads thumbnails and reports item taps and delete taps.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.widget.ImageView;

public interface MaterialActionListener {
    public void loadImage(String url, ImageView imageView);

    public void onItemClick(MaterialInfo item);

    public void onDeleteClick(MaterialInfo item);
}
