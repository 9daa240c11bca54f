/*
 * Runs doInBackground on AsyncTask's pool and onPostExecute on the main thread. It reads the
 * loader's pause and exit flags and its cache. On finishing it checks the loader's tasks map, so
 * only the view's latest task binds a bitmap.
 */
package com.renvozo.album.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * One thumbnail load of ImageLoader: waits while work is paused, then reads the cache file or
 * decodes the image scaled down to the loader's size.
 */
class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    final ImageLoader loader;
    final String path;
    /**
     * Fixed at creation, so a later setImageSize does not change a running load; loadImage
     * compares it to spot stale tasks.
     */
    final int size;
    /**
     * Weak, so a pending task does not keep a destroyed view alive.
     */
    private final WeakReference<ImageView> target;

    ThumbnailTask(ImageLoader loader, String path, ImageView imageView) {
        this.loader = loader;
        this.path = path;
        this.size = loader.imageSize;
        this.target = new WeakReference<ImageView>(imageView);
    }

    /**
     * Memory and disk entries are keyed by path and size, so the same file at two sizes is cached
     * twice, for example /a.jpg@120 and /a.jpg@240.
     */
    static String key(String path, int size) {
        return path + "@" + size;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        synchronized (loader.pauseWorkLock) {
            // Waits under the lock until setPauseWork(false) notifies; a cancelled task leaves the
            // loop at once instead of waiting.
            while (loader.pauseWork && !isCancelled()) {
                try {
                    loader.pauseWorkLock.wait();
                } catch (InterruptedException e) {
                    // cancel(true) interrupts the wait; the loop then sees the cancel.
                }
            }
        }
        // exitTasksEarly stops the work before any disk read or decode.
        if (isCancelled() || loader.exitTasksEarly) {
            return null;
        }
        Bitmap bitmap = loader.cache.getFromDisk(key(path, size));
        if (bitmap == null) {
            bitmap = decode();
            if (bitmap != null) {
                loader.cache.put(key(path, size), bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Decodes with the largest power-of-two sample that keeps both sides at least the size.
     */
    private Bitmap decode() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while both sides at twice the sample still reach size. For 4000x3000 with size
        // 500: sample 1 passes (2000x1500) and sample 2 passes (1000x750), but sample 4 fails on
        // height (500x375), so sampling stays at 4.
        while (size > 0 && options.outWidth / (sampleSize * 2) >= size
                && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = target.get();
        // A view rebound to another load has a different task in the map, so this stale result is
        // dropped.
        if (imageView != null && loader.tasks.get(imageView) == this) {
            loader.tasks.remove(imageView);
            // The task has already left the map even when nothing is bound, so the view can start
            // a fresh load.
            if (bitmap != null && !loader.exitTasksEarly) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
