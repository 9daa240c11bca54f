package com.renvozo.album;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.renvozo.album.data.AlbumBucket;
import com.renvozo.album.data.MediaStoreQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaStoreQueryTest {
    static void insertImage(String bucketId, String bucketName, String path, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void foldersBecomeBucketsWithTheNewestImageAsCover() {
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        insertImage("1", "Camera", "/sdcard/DCIM/Camera/a.jpg", 100);
        insertImage("2", "Pictures", "/sdcard/Pictures/b.jpg", 300);
        insertImage("1", "Camera", "/sdcard/DCIM/Camera/c.jpg", 200);

        List albums = MediaStoreQuery.queryAlbums(RuntimeEnvironment.getApplication());

        assertEquals(2, albums.size());
        AlbumBucket pictures = (AlbumBucket) albums.get(0);
        AlbumBucket camera = (AlbumBucket) albums.get(1);
        assertEquals("Pictures", pictures.getName());
        assertEquals(1, pictures.getImageCount());
        assertEquals("1", camera.getBucketId());
        assertEquals(2, camera.getImageCount());
        assertEquals("/sdcard/DCIM/Camera/c.jpg", camera.getCoverPath());
    }
}
