/*
 * Drives the album picker under Robolectric from end to end. Each test fills a MediaStore content
 * provider with rows that point at real PNG files, opens AlbumActivity and waits for its
 * background loading to fill the folder list or the image grid. It then taps rows and buttons and
 * checks titles, dialogs, toasts, the strip of picks and the activity result. The helpers chain in
 * a fixed way: image writes a file and its row, rows waits through await and then lays the view
 * out, and click taps a laid-out child and lays the list out again so later getChildAt calls see
 * current views.
 */
package com.renvozo.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renvozo.album.data.AlbumBucket;
import com.renvozo.album.data.ImageItem;
import com.renvozo.album.data.MediaStoreQuery;
import com.renvozo.facemytest1.FaceConfirmActivity;
import com.renvozo.facemytest1.NotSupportCameraActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AppConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * Per-test external files folder "pics"; every picture goes into a subfolder named after its
     * bucket.
     */
    private File dir;

    @Before
    public void setUp() {
        // MediaStoreStub is registered for the MediaStore authority, so the rows inserted here and
        // the activity's queries reach the same provider within one test.
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        // Registers 10000 total, free and available blocks for the app's root folder, so a
        // free-space query on that path gets those numbers.
        ShadowStatFs.registerStats(AppConfig.rootDir, 10000, 10000, 10000);
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir("pics");
    }

    /**
     * Writes one row only and creates no file, so a row can name a path with no file behind it, as
     * the missing-file test does.
     */
    private static void insertImage(String bucketId, String bucketName, String path, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A real PNG file in the folder, put into MediaStore as the camera app would. */
    private String image(String folder, String name, int w, int h, long modified) throws Exception {
        // Bucket id and display name both come from the folder name, so every picture in one
        // folder lands in one bucket.
        File file = new File(dir, folder + "/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        insertImage(folder, folder, file.getPath(), modified);
        // Moves the folder's modified time 10 seconds forward with each new picture, so every
        // addition leaves the folder newer than it was.
        file.getParentFile().setLastModified(file.getParentFile().lastModified() + 10000);
        return file.getPath();
    }

    /** Runs the main looper until the loading thread has delivered what the screen waits for. */
    private static void await(BooleanSupplier done) throws Exception {
        // Loading runs on another thread and posts its results to the main looper, so each round
        // sleeps to let that thread work and then idles the looper to deliver what it posted; 500
        // rounds of 10 ms give about five seconds before the final assert fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown list or grid, laid out once it holds that many rows. */
    private static AbsListView rows(Activity activity, int id, int count) throws Exception {
        // The view must exist, be shown and hold exactly count rows; checking isShown makes the
        // wait fit the swap between folder list and grid, not just the row count.
        await(() -> {
            AbsListView list = (AbsListView) activity.findViewById(id);
            return list != null && list.isShown() && list.getAdapter().getCount() == count;
        });
        // Looks the view up again after the wait and lays it out so its children exist for
        // getChildAt.
        return layout((AbsListView) activity.findViewById(id));
    }

    private static void click(AbsListView list, int position) {
        // The position also serves as the row id; getChildAt needs a laid-out list and gives null
        // for positions past the children that fit in 480x800.
        list.performItemClick(list.getChildAt(position), position, position);
        // Runs whatever the click posted before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // A click can change the adapter or what is visible, so the list is laid out again before
        // the next getChildAt.
        layout(list);
    }

    private static AbsListView layout(AbsListView list) {
        // A fixed exact 480x800 size gives measure and layout a defined area, so the list creates
        // child views for its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static boolean checked(AbsListView grid, int position) {
        // Each cell keeps its ImageGridHolder as a tag; isShown is true only when the check mark
        // and all its parents are visible.
        return ((ImageGridHolder) grid.getChildAt(position).getTag()).checkMark.isShown();
    }

    private static String title(Activity album) {
        return ((TextView) album.findViewById(R.id.album_title)).getText().toString();
    }

    /**
     * Pictures, added later with the newer modified time, ends up as row 0 and Camera as row 1;
     * the test reads them in that order.
     */
    @Test
    public void singlePickFromTheCameraScreenGoesOnToFaceConfirm() throws Exception {
        image("Camera", "a.png", 40, 30, 100);
        String picked = image("Pictures", "b.png", 40, 30, 200);
        NotSupportCameraActivity camera =
                Robolectric.buildActivity(NotSupportCameraActivity.class).setup().get();
        // The camera screen starts the album for a result; building AlbumActivity from that same
        // intent gives it exactly the extras the camera screen sends.
        camera.findViewById(R.id.btn_go_ablum).performClick();
        Intent open = shadowOf(camera).getNextStartedActivityForResult().intent;
        Activity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();

        AbsListView list = rows(album, R.id.album_list, 2);
        View row = list.getChildAt(1);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.album_dir_name)).getText());
        assertEquals("1张", ((TextView) row.findViewById(R.id.album_dir_item_num)).getText());
        click(list, 1);
        assertEquals("Camera", title(album));
        rows(album, R.id.album_grid, 1);
        // Back from the grid returns to the folder list and its default title instead of
        // finishing.
        album.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("选择相册", title(album));
        assertTrue(list.isShown());
        click(list, 0);
        assertEquals("Pictures", title(album));
        // In this mode one tap on a cell ends the screen with the pick.
        click(rows(album, R.id.album_grid, 1), 0);

        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        // The result carries a content Uri, which MediaStoreQuery turns back into the file path
        // written by image.
        assertEquals(picked, MediaStoreQuery.getFilePath(album, result.getData()));
        // Handing the result back to the camera screen makes it start FaceConfirmActivity next.
        shadowOf(camera).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals(FaceConfirmActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingFilesAreRefusedAndOddShapesConfirmed() throws Exception {
        image("Camera", "wide.png", 400, 100, 200);
        // A row for gone.png with no file behind it; with modified 100 it sits after wide.png
        // (200), at grid position 1.
        insertImage("Camera", "Camera", dir + "/Camera/gone.png", 100);
        // The extra name is used exactly as the activity reads it; false turns off multi-select,
        // so a tap acts on the single pick.
        Activity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("isMulitSelected", false)).setup().get();
        click(rows(album, R.id.album_list, 1), 0);
        AbsListView grid = rows(album, R.id.album_grid, 2);

        // The missing file brings up an alert and the screen stays open.
        click(grid, 1);
        assertEquals("您所选取的图片不存在,请重新选择图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(album.isFinishing());
        // The 400x100 picture is four times as wide as it is tall, which brings up a confirm
        // dialog instead of finishing at once.
        click(grid, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("当前图片长宽比例过大"));
        assertFalse(album.isFinishing());
        // Accepting the dialog finishes with RESULT_OK.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertTrue(album.isFinishing());
    }

    @Test
    public void multiSelectStopsAtNineAndReturnsTheSelection() throws Exception {
        // Ten pictures with modified times 0 to 9, all in one Camera bucket.
        for (int i = 0; i < 10; i++) {
            image("Camera", i + ".png", 40, 30, i);
        }
        // No extras: this is the multi-select mode, where taps toggle checks and the confirm
        // button ends the screen.
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        Activity album = controller.get();
        click(rows(album, R.id.album_list, 1), 0);
        AbsListView grid = rows(album, R.id.album_grid, 10);
        View confirm = album.findViewById(R.id.btn_album_confirm);

        // A single pick is not enough to confirm; a toast asks for at least 2.
        click(grid, 0);
        confirm.performClick();
        assertEquals("至少需要2张图片!", ShadowToast.getTextOfLatestToast());
        // Nine more taps: the first nine picks are checked and the tenth is refused with a toast
        // saying 9 are already picked.
        for (int i = 1; i < 10; i++) {
            click(grid, i);
        }
        assertEquals("已经选择9张图片", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(grid, 8));
        assertFalse(checked(grid, 9));
        ViewGroup strip = (ViewGroup) album.findViewById(R.id.album_selected_strip);
        assertEquals(9, strip.getChildCount());
        // Tapping a thumbnail in the strip removes that pick; laying the grid out again rebinds
        // the cells so its check mark is gone.
        strip.getChildAt(0).performClick();
        assertFalse(checked(layout(grid), 0));
        // Tapping a checked cell unchecks it, so 9 - 1 - 1 leaves 7 picks in the result.
        click(grid, 1);
        assertFalse(checked(grid, 1));

        confirm.performClick();
        assertTrue(album.isFinishing());
        ArrayList<ImageItem> picked = shadowOf(album).getResultIntent()
                .getParcelableArrayListExtra("album_pick_image_data");
        assertEquals(7, picked.size());
        // Tears the activity down at the end of the test, which the recreation test shows also
        // clears the shared selection.
        controller.pause().stop().destroy();
    }

    @Test
    public void aResumeReloadsFoldersThatChanged() throws Exception {
        image("Camera", "a.png", 40, 30, 100);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("isMulitSelected", false).putExtra("extra_from", 2)).setup();
        Activity album = controller.get();
        AbsListView list = rows(album, R.id.album_list, 1);

        // A picture added while paused shows on resume as a second picture in the same bucket, not
        // as a new row.
        controller.pause();
        image("Camera", "b.png", 40, 30, 200);
        controller.resume();
        await(() -> list.getAdapter().getCount() == 1
                && ((AlbumBucket) list.getAdapter().getItem(0)).getImageCount() == 2);
        click(list, 0);
        rows(album, R.id.album_grid, 2);
        controller.pause();
        // The same reload happens while the grid is showing: 2 pictures become 3.
        image("Camera", "c.png", 40, 30, 300);
        controller.resume();
        rows(album, R.id.album_grid, 3);
        ImageGridFragment fragment = (ImageGridFragment) controller.get().getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof ImageGridFragment).findFirst().get();
        // Clearing the fragment's images before notifyUpdated makes the update load them again;
        // afterwards the progress dialog must be closed.
        fragment.images = null;
        image("Camera", "d.png", 40, 30, 400);
        fragment.notifyUpdated();
        rows(album, R.id.album_grid, 4);
        assertFalse(fragment.progressDialog.isShowing());

        // The back key in the grid goes back to the list instead of finishing; the cancel button
        // finishes.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(album.isFinishing());
        album.findViewById(R.id.btn_cancel).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void recreationKeepsTheGridOneStripAndThePicks() throws Exception {
        image("Camera", "a.png", 40, 30, 100);
        image("Camera", "b.png", 40, 30, 200);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        click(rows(controller.get(), R.id.album_list, 1), 0);
        click(rows(controller.get(), R.id.album_grid, 2), 0);

        // The pick survives recreation because SelectionManager is a singleton that outlives the
        // activity.
        AlbumActivity album = controller.recreate().get();
        assertEquals(1, SelectionManager.getInstance().getSelectedCount());
        // Exactly one SelectorFragment after recreation, so restoring the state does not add a
        // second one.
        assertEquals(1, album.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SelectorFragment).count());
        assertEquals("Camera", title(album));
        // A second pick after recreation joins the restored one, so the strip holds 2.
        click(rows(album, R.id.album_grid, 2), 1);
        assertEquals(2, ((ViewGroup) album.findViewById(R.id.album_selected_strip)).getChildCount());
        // Back goes from the grid to the list; the back button there ends the screen.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(album.isFinishing());
        rows(album, R.id.album_list, 1);
        album.findViewById(R.id.btn_back).performClick();
        assertTrue(album.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity leaves the shared selection empty.
        assertEquals(0, SelectionManager.getInstance().getSelectedCount());
    }
}
