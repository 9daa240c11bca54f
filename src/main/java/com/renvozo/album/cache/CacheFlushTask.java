/*
 * Runnable that trims the thumbnail cache's files on whichever executor thread runs it.
 */
package com.renvozo.album.cache;

class CacheFlushTask implements Runnable {
    final ThumbnailCache cache;

    CacheFlushTask(ThumbnailCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.flush();
    }
}
