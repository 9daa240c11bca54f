package com.renvozo.facemytest1.utils.share;

class TitleChangeRunnable implements Runnable {
    final TitleChangeListener parent;
    final String title;

    TitleChangeRunnable(TitleChangeListener parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    @Override
    public void run() {
        // The raw response string, not a title, is passed to loadAlbums.
        parent.activity.loadAlbums(title);
    }
}
