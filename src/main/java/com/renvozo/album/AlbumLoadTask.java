/*
 * Runnable that calls the fragment's loadAlbums on whichever thread runs it, such as the one
 * AlbumListHandler starts.
 */
package com.renvozo.album;

class AlbumLoadTask implements Runnable {
    final AlbumListFragment fragment;

    AlbumLoadTask(AlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadAlbums();
    }
}
