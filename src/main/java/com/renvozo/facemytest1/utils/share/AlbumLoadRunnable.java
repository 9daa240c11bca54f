/*
 * Carries one response from AlbumLoadListener onto the UI thread, where run passes it to the
 * listener's activity.
 */
package com.renvozo.facemytest1.utils.share;

class AlbumLoadRunnable implements Runnable {
    final AlbumLoadListener parent;
    final String response;

    AlbumLoadRunnable(AlbumLoadListener parent, String response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        // The raw response string, not a title, is passed to loadAlbums.
        parent.activity.loadAlbums(response);
    }
}
