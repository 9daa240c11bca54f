/*
 * Static helpers that each run one ContentResolver query on external images and copy rows into
 * data objects. Each closes its cursor in finally, so the cursor is released even if reading
 * throws. The lists are returned raw, so callers cast their elements to AlbumBucket or ImageItem.
 */
package com.renvozo.album.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's images from MediaStore: the folders, the images of one folder, and the file
 * of a picked image.
 */
public class MediaStoreQuery {
    private static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * One AlbumBucket per folder that holds images, with its newest image as the cover. Null when
     * MediaStore can't be read.
     */
    public static List queryAlbums(Context context) {
        // Columns are read by index: 0 is the bucket id, 1 the folder name and 2 the file path.
        // Ordering by DATE_MODIFIED descending makes each folder's first row its newest image.
        Cursor cursor = context.getContentResolver().query(IMAGES_URI, new String[]{
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return null;
        }
        // LinkedHashMap keeps folders in order of first appearance, so the list is sorted by each
        // folder's newest image.
        LinkedHashMap<String, AlbumBucket> buckets = new LinkedHashMap<String, AlbumBucket>();
        try {
            while (cursor.moveToNext()) {
                AlbumBucket bucket = buckets.get(cursor.getString(0));
                if (bucket == null) {
                    // Only a folder's first row creates its bucket, so that row's path becomes the
                    // cover. For example, rows in folders A, B, A give buckets A then B, with
                    // counts 2 and 1.
                    bucket = new AlbumBucket(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2));
                    buckets.put(bucket.getBucketId(), bucket);
                }
                bucket.imageCount++;
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<AlbumBucket>(buckets.values());
    }

    /**
     * The ImageItems of one folder, newest first. Null when MediaStore can't be read.
     */
    public static List queryImages(Context context, String bucketId) {
        // bucketId is passed as a selection argument for the ? placeholder rather than joined into
        // the selection text.
        Cursor cursor = context.getContentResolver().query(IMAGES_URI, new String[]{
                        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return null;
        }
        List<ImageItem> images = new ArrayList<ImageItem>();
        try {
            while (cursor.moveToNext()) {
                // The content Uri is built by appending the row's _ID to the images Uri.
                images.add(new ImageItem(ContentUris.withAppendedId(IMAGES_URI, cursor.getLong(0)),
                        cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /**
     * The file path of an image's content Uri, or null when MediaStore has no such image.
     */
    public static String getFilePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; a Uri that matches no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
