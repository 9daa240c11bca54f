/*
 * Worker that fills ProgressActivity's fields in a fixed order; the timer task reads
 * processingFinished to learn when those fields are ready.
 */
package com.renvozo.facemytest1;

import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;

/**
 * ProgressActivity's worker: makes the face data of the built-in stickers, lists the downloaded
 * themes for the chooser, then marks the processing finished.
 */
class StickerProcessThread extends Thread {
    final ProgressActivity activity;

    StickerProcessThread(ProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // stickerPaths must be loaded before the loop reads it.
        activity.loadStickerPaths();
        for (String path : activity.stickerPaths) {
            activity.processBitmap(path);
        }
        activity.materialInfos = MaterialsThemeDao.getDownloadedMaterialPaths(true);
        // Set last, so materialInfos is already assigned when the timer sees the flag.
        activity.processingFinished = true;
    }
}
