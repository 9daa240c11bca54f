/*
 * SelectorFragment also casts its activity to this type to reach getThumbnailCache, so one cache
 * serves several loaders.
 */
package com.renvozo.album;

import com.renvozo.album.cache.ThumbnailCache;

/**
 * The host of AlbumListFragment: opens a folder's grid and hands out the shared thumbnail cache.
 */
public interface DirectoryPickListener {
    void showImageGrid(String bucketId, String bucketName, String bucketPath);

    ThumbnailCache getThumbnailCache();
}
