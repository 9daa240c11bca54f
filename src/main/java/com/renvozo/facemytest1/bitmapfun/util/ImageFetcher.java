/*
 * Serves images to ImageViews in two halves. On the main thread, loadImage answers from the memory
 * cache, or records the key the view wants in pendingViews and queues a LoadTask on a two-thread
 * pool. The task waits while work is paused and then fetches: disk cache first, else the file or
 * download, decoded with sampling and written to disk. It stores the bitmap in memory and posts
 * back to the main thread, where the result is shown only if the view still waits for the same
 * key, so reused views never get stale pictures. pauseLock guards pauseWork, and exitTasksEarly is
 * volatile so the workers see it.
 */
package com.renvozo.facemytest1.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;
import android.widget.ImageView;

import com.renvozo.util.bitmapfun.loader.DiskCacheUtil;
import com.renvozo.util.bitmapfun.loader.ImageLoadListener;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.NetClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from local files or http(s) URLs into ImageViews on worker threads, scaled down to
 * about the requested size. A loaded image is kept in a memory cache and, once addImageCache has
 * named one, in a disk cache under DiskCacheUtil's directory; later loads of the same path or URL
 * come from there.
 */
public class ImageFetcher {
    private final Context context;
    private final int imageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two images load at a time; further tasks queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** The data each view waits for; a view reused for other data drops the older result. */
    private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();
    private final Object pauseLock = new Object();
    /**
     * The default budget is 10% of the heap limit in bytes; for example, a 256 MB limit gives
     * 26843545 bytes. addImageCache replaces this cache.
     */
    private LruCache<String, Bitmap> memoryCache = newMemoryCache(0.1f);
    /**
     * Null until addImageCache finds a directory; while it is null, nothing is read from or
     * written to disk.
     */
    private File diskCacheDir;
    /**
     * 0 means none, and the view keeps its current picture.
     */
    private int loadingImage;
    private int failedImage;
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;

    public ImageFetcher(Context context, int imageSize) {
        // The application context is kept rather than the caller's, so the fetcher holds no
        // activity.
        this.context = context.getApplicationContext();
        this.imageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    /** Shown when an image cannot be loaded. */
    public void setFailedImage(int resId) {
        failedImage = resId;
    }

    /** A memory cache of memPercent of the heap, and a disk cache in the directory called name. */
    public void addImageCache(FragmentActivity activity, String name, float memPercent) {
        // A new cache drops all bitmaps held so far.
        memoryCache = newMemoryCache(memPercent);
        File root = DiskCacheUtil.getCacheDir(activity);
        if (root != null) {
            File dir = new File(root, name);
            // mkdirs returns false for a folder that already exists, so isDirectory accepts it; if
            // both fail, disk caching stays off. With no root, the previous directory is kept.
            diskCacheDir = dir.mkdirs() || dir.isDirectory() ? dir : null;
        }
    }

    /**
     * Shows the image of data (a file path or URL) in imageView: at once from memory, else the
     * loading image until a worker has it. The listener, if any, is told on the main thread.
     */
    public void loadImage(Object data, ImageView imageView, ImageLoadListener listener) {
        // null data becomes the key "null", which then fails to load.
        String key = String.valueOf(data);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            // Removing the view stops an older queued task for it from overwriting this hit when
            // that task finishes.
            pendingViews.remove(imageView);
            show(imageView, bitmap, listener);
            return;
        }
        pendingViews.put(imageView, key);
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        if (listener != null) {
            // Only a miss reports loading; a hit goes straight to show, which reports both the end
            // of loading and completion.
            listener.onLoading(true);
        }
        executor.execute(new LoadTask(key, imageView, listener));
    }

    /** While true, workers wait before loading (e.g. during a fling). */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                // Only unpausing wakes the workers that are blocked in LoadTask.run.
                pauseLock.notifyAll();
            }
        }
    }

    /** While true, queued loads are dropped (e.g. while the screen is paused). */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Unpausing wakes any blocked workers, so they see the exit flag and return.
        setPauseWork(false);
    }

    /** Disk entries are written as each image is loaded, so there is nothing left to write. */
    public void flushCache() {
    }

    /** Drops queued loads and the memory cache; the fetcher is not used afterwards. */
    public void closeCache() {
        setExitTasksEarly(true);
        // shutdownNow interrupts waiting workers, and their InterruptedException ends their tasks.
        executor.shutdownNow();
        memoryCache.evictAll();
    }

    private static LruCache<String, Bitmap> newMemoryCache(float memPercent) {
        return new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * memPercent)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are sized in bytes, matching the byte budget given to the constructor.
                return value.getByteCount();
            }
        };
    }

    private void show(ImageView imageView, Bitmap bitmap, ImageLoadListener listener) {
        // The app's resources give the drawable the screen density.
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        imageView.setImageDrawable(drawable);
        if (listener != null) {
            listener.onLoading(false);
            listener.onLoadCompleted(imageView, drawable);
        }
    }

    /** From the disk cache, else from the file or URL (then stored on disk); null if unreadable. */
    private Bitmap fetch(String key) {
        // The name-based UUID of the key's UTF-8 bytes turns any path or URL into a fixed,
        // file-safe name that is the same on every run.
        File cached = diskCacheDir == null ? null
                : new File(diskCacheDir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
        if (cached != null && cached.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cached.getPath());
            // A cache file that cannot be decoded falls through to loading from the source again.
            if (bitmap != null) {
                return bitmap;
            }
        }
        byte[] data = null;
        // Local paths keep data null, so decode reads the file directly.
        if (key.startsWith("http://") || key.startsWith("https://")) {
            data = NetClient.getInstance().getBytes(key);
            if (data == null) {
                return null;
            }
        }
        Bitmap bitmap = decode(key, data);
        // The stored image is the sampled bitmap, as PNG, so later disk hits need no sampling.
        if (bitmap != null && cached != null) {
            try {
                FileOutputStream out = new FileOutputStream(cached);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // A write failure is only logged; the bitmap is still returned.
                LogUtil.logException(e);
            }
        }
        return bitmap;
    }

    /** Decodes data, or the file at path when data is null, sampled down to no less than imageSize. */
    private Bitmap decode(String path, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        decode(path, data, options);
        int sample = 1;
        // The sample doubles while both sides would stay at least imageSize. With imageSize 200
        // and a 1000x800 image, it goes to 2 (500x400), then to 4 (250x200), and stops because 125
        // < 200, so a 250x200 image is decoded. If the size cannot be read, outWidth is -1, the
        // sample stays 1 and the second pass returns null.
        while (options.outWidth / (sample * 2) >= imageSize && options.outHeight / (sample * 2) >= imageSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, data, options);
    }

    private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
        return data == null ? BitmapFactory.decodeFile(path, options)
                : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private class LoadTask implements Runnable {
        final String key;
        final ImageView imageView;
        final ImageLoadListener listener;

        LoadTask(String key, ImageView imageView, ImageLoadListener listener) {
            this.key = key;
            this.imageView = imageView;
            this.listener = listener;
        }

        @Override
        public void run() {
            synchronized (pauseLock) {
                // A loop rather than an if, so a spurious wakeup while work is still paused waits
                // again.
                while (pauseWork && !exitTasksEarly) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt from closeCache ends the task without loading.
                        return;
                    }
                }
            }
            // Checked after the wait, so tasks that were queued before an exit never load.
            if (exitTasksEarly) {
                return;
            }
            final Bitmap bitmap = fetch(key);
            if (bitmap != null) {
                // Cached even if the view has since moved on, so the next request for this key is
                // a memory hit.
                memoryCache.put(key, bitmap);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The result is dropped when loading was stopped, or when the view now waits
                    // for another key or for none.
                    if (exitTasksEarly || !key.equals(pendingViews.get(imageView))) {
                        return;
                    }
                    pendingViews.remove(imageView);
                    if (bitmap != null) {
                        show(imageView, bitmap, listener);
                        return;
                    }
                    // On failure the failed image is shown if one is set, and then the listener is
                    // told.
                    if (failedImage != 0) {
                        imageView.setImageResource(failedImage);
                    }
                    if (listener != null) {
                        listener.onLoading(false);
                        listener.onLoadFailed();
                    }
                }
            });
        }
    }
}
