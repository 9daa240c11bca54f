/*
 * Two layers keyed by path and size: an LruCache of bitmaps weighed in kilobytes, and one JPEG
 * file per key named by the key's MD5 in hex. Lookups go to memory first (getFromMemory on the
 * caller's thread), then to disk (getFromDisk inside a task). A fresh decode is stored in both
 * layers by put, and flush trims the folder by age to a byte limit. setMemCacheSizePercent must
 * run before any get or put, since it creates the memory cache.
 */
package com.renvozo.album.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Thumbnails kept in memory and as JPEG files in the cache folder named by uniqueName. One
 * instance is shared by the loaders of the album screens.
 */
public class ThumbnailCache {
    /**
     * A 10 MB limit for the cache folder, applied only when flush runs; the folder can grow past
     * it between flushes.
     */
    private static final long DISK_CACHE_BYTES = 10L * 1024 * 1024;

    private final File diskCacheDir;
    private LruCache<String, Bitmap> memoryCache;

    public ThumbnailCache(Context context, String uniqueName) {
        diskCacheDir = new File(context.getCacheDir(), uniqueName);
    }

    /**
     * Sizes the memory cache as the given share of the app's memory class.
     */
    public void setMemCacheSizePercent(Context context, float percent) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        // Capacity is in KB: percent of memoryClass MB times 1024. For example, 0.25 of a 64 MB
        // class gives 16384 KB.
        memoryCache = new LruCache<String, Bitmap>(Math.round(percent * memoryClass * 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in KB to match the capacity unit; a bitmap under 1 KB still
                // counts as 1, so every entry has weight.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    /**
     * Reads a thumbnail file back into memory; called off the main thread.
     */
    Bitmap getFromDisk(String key) {
        File file = diskFile(key);
        // A missing or undecodable file gives null, and the task then decodes the source image
        // instead.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            // Promoting a disk hit to memory lets the next loadImage serve it without starting a
            // task.
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Keeps a new thumbnail in memory and writes it to its file; called off the main thread.
     */
    void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        // Called on every put, so the folder is created on first use or again after it has been
        // removed.
        diskCacheDir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(diskFile(key));
            // Stored as JPEG at quality 85 whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            // A failed write only loses the file; the bitmap stays in memory, and a later miss on
            // disk decodes again.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the oldest thumbnail files past the folder's size limit.
     */
    synchronized void flush() {
        // listFiles gives null when the folder does not exist yet, for example before the first
        // put.
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Sorted newest first, so the running total keeps recent files and deletes the oldest once
        // it passes the limit. For example, files of 6, 3 and 4 MB from newest to oldest give
        // totals 6, 9 and 13, so only the 4 MB file is deleted.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > DISK_CACHE_BYTES) {
                file.delete();
            }
        }
    }

    private File diskFile(String key) {
        try {
            // The MD5 of the key turns any path into a short file name; BigInteger drops leading
            // zeros, so a name can be shorter than 32 hex digits but stays distinct per digest.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            return new File(diskCacheDir, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            // Fallback name from the String hash, which different keys can share.
            return new File(diskCacheDir, String.valueOf(key.hashCode()));
        }
    }
}
