package com.renvozo.facemytest1.utils.share;

class AlbumTitleRunnable implements Runnable {
    final AlbumListCallback parent;
    final String title;

    AlbumTitleRunnable(AlbumListCallback parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    @Override
    public void run() {
        // Passes the raw album-list response to loadAlbums.
        parent.parent.activity.loadAlbums(title);
    }
}
