package com.renvozo.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.renvozo.facemytest1.R;
import com.renvozo.util.app.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

// BaseApplication.a() is the context the album queries through.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AlbumActivityTest {
    @Before
    public void putImagesIntoMediaStore() throws Exception {
        // The selection is a process-wide singleton that outlives each test's activity.
        SelectionManager.getInstance().clear();
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < 10; i++) {
            File file = new File(dir, i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            MediaStoreQueryTest.insertImage("7", "DCIM", file.getPath(), i);
        }
    }

    /** Runs the worker-thread loads and the main-thread messages until the view has rows. */
    private static void waitForRows(AdapterView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static GridView openFirstFolder(Activity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.album_list);
        waitForRows(list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.album_grid);
        waitForRows(grid);
        return grid;
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void singlePickReturnsTheImageUriToTheCaller() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("isMulitSelected", false).putExtra("extra_from", 2);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        GridView grid = openFirstFolder(activity);

        tap(grid, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/10",
                shadowOf(activity).getResultIntent().getData().toString());
    }

    @Test
    public void multiSelectStopsAtNineImages() throws Exception {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = openFirstFolder(activity);

        for (int i = 0; i < 10; i++) {
            tap(grid, i);
        }

        assertEquals(9, SelectionManager.getInstance().getSelectedCount());
        assertEquals("已经选择9张图片", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_album_confirm).performClick();
        assertEquals(9, shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("album_pick_image_data").size());
    }
}
