/*
 * A step that, when run, hands an album-list response to the activity reached through its
 * AlbumListCallback.
 */
package com.renvozo.facemytest1.utils.share;

class AlbumListRunnable implements Runnable {
    final AlbumListCallback parent;
    final String response;

    AlbumListRunnable(AlbumListCallback parent, String response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        // Passes the raw album-list response to loadAlbums.
        parent.parent.activity.loadAlbums(response);
    }
}
