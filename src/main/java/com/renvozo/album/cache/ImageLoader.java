/*
 * Each loadImage first keeps or cancels the view's pending ThumbnailTask, then serves from the
 * cache's memory layer. Only on a miss does it show the placeholder and start a task on
 * AsyncTask's thread pool. tasks maps each view to its live task, and a finishing task binds its
 * bitmap only if it is still that view's entry. pauseWork and exitTasksEarly are read by tasks on
 * worker threads, and addImageCache must run before loadImage.
 */
package com.renvozo.album.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads local image files as thumbnails into ImageViews, off the main thread, through a shared
 * ThumbnailCache. A view that is rebound to another file drops its earlier load.
 */
public class ImageLoader {
    int imageSize;
    private int loadingImageId;
    ThumbnailCache cache;
    boolean exitTasksEarly = false;
    boolean pauseWork = false;
    final Object pauseWorkLock = new Object();
    /**
     * Weak keys let the map drop views that nothing else references, so an entry does not keep its
     * view alive.
     */
    final Map<ImageView, ThumbnailTask> tasks = new WeakHashMap<ImageView, ThumbnailTask>();

    public ImageLoader(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        loadingImageId = resId;
    }

    /**
     * The cache belongs to the host activity, which hands the same instance to every loader.
     */
    public void addImageCache(FragmentManager fragmentManager, ThumbnailCache cache) {
        this.cache = cache;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void loadImage(String path, ImageView imageView) {
        ThumbnailTask running = tasks.remove(imageView);
        if (running != null) {
            // If the same file at the same size is already loading, the task is put back and left
            // to finish, for example when a grid re-binds an unchanged cell.
            if (TextUtils.equals(running.path, path) && running.size == imageSize) {
                tasks.put(imageView, running);
                return;
            }
            // A different file or size makes the old result stale; cancel(true) also interrupts a
            // task waiting in the pause loop.
            running.cancel(true);
        }
        // Only the memory layer is read here on the calling thread; the disk layer is read inside
        // the task.
        Bitmap bitmap = cache.getFromMemory(ThumbnailTask.key(path, imageSize));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder replaces a reused view's old image until the task completes.
        imageView.setImageResource(loadingImageId);
        ThumbnailTask task = new ThumbnailTask(this, path, imageView);
        // Registered before execute so that onPostExecute finds this task as the view's current
        // one.
        tasks.put(imageView, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * While true, pending loads end without a result; used while the screen is paused.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Unpausing wakes tasks blocked in the pause loop, so they see exitTasksEarly and return
        // without decoding.
        setPauseWork(false);
    }

    /**
     * Holds pending loads back, e.g. during a fling.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                // Wakes every task waiting on the lock; each rechecks pauseWork in its loop.
                pauseWorkLock.notifyAll();
            }
        }
    }

    public void flushCache() {
        // File trimming runs on the pool, not on the caller's thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new CacheFlushTask(cache));
    }

    /**
     * The cache stays open for the other loaders that share it, so closing only trims its files.
     */
    public void closeCache() {
        flushCache();
    }
}
