/*
 * Runnable that calls the grid fragment's loadImages on whichever thread runs it.
 */
package com.renvozo.album;

class ImageLoadTask implements Runnable {
    final ImageGridFragment owner;

    ImageLoadTask(ImageGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadImages();
    }
}
