/*
 * Every field except the last two is set by MediaStoreQuery in this package. imageCount is
 * incremented there once per row, and the folder path and time have public setters for later
 * filling.
 */
package com.renvozo.album.data;

/**
 * One image folder of MediaStore. The folder path and its time are filled in by the list when it
 * first shows the folder.
 */
public class AlbumBucket {
    private final String bucketId;
    private final String name;
    private final String coverPath;
    /**
     * Package-visible so MediaStoreQuery can count rows into it; it starts at 0.
     */
    int imageCount;
    private String dirPath;
    private long lastModified;

    /**
     * Package-private, so buckets come only from code in this package; coverPath is the folder's
     * first row in the query's order.
     */
    AlbumBucket(String bucketId, String name, String coverPath) {
        this.bucketId = bucketId;
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getImageCount() {
        return imageCount;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
