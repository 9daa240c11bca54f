/*
 * Hands the grid image at the stored position to the fragment's listener, then re-binds the grid
 * so its marks follow the pick.
 */
package com.renvozo.album;

import android.content.DialogInterface;

import com.renvozo.album.data.ImageItem;

/**
 * Confirm of the aspect-ratio dialog: picks the image as onItemClick would have.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ImageGridFragment owner;
    /**
     * Index into owner.images, captured when the dialog is built; the cast at click time needs
     * that entry to be an ImageItem.
     */
    final int position;

    ConfirmClickListener(ImageGridFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onImagePicked((ImageItem) owner.images.get(position));
        owner.adapter.notifyDataSetChanged();
    }
}
