/*
 * Tests the screen that lists the user's saved stickers and comics. Before each test the stores
 * are reset, the sticker folders emptied and one GIF written into each of two folders; then the
 * activity is opened from the home screen's button and run briefly. tap clicks a cell of the grid
 * on the pager's first page and run lets worker threads and delayed posts finish; dialog finds the
 * fragment the screen shows under the tag "dialog". Edit mode turns a tap into a delete.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.GridView;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.faceselect.ChooseFaceActivityTest;
import com.renvozo.facemytest1.faceselect.SecretDialogFragment;
import com.renvozo.facemytest1.setting.LittleSecretActivity;
import com.renvozo.facemytest1.sharedialog.CommicShareDialog;
import com.renvozo.facemytest1.sharedialog.SharePreviewDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacePhotoActivityTest {

    /** 8x8, two frames. */
    private static final byte[] GIF = Base64.decode(
            "R0lGODlhCAAIAPEAAP8AAAAA/wD/AP///yH5BAQKAAAALAAAAAAIAAgAAAIGhI+py+1dACH5BAUUAAMALAAAAAAIAAgAAAINjDM5h8q6DnxOVjNtKgA7",
            Base64.DEFAULT);

    private FacePhotoActivity activity;

    /**
     * Creates missing parent folders and overwrites any file of that name.
     */
    private static File write(String dir, String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Steps of 20 ms: the real sleep lets worker threads progress and idleFor moves the looper
     * clock by the same amount so their delayed posts fire; run(200) makes 10 steps.
     */
    private static void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    @Before
    public void openFromTheHomeScreen() throws Exception {
        // Called both before and after each test, so every test starts and ends from the same
        // stored settings.
        ChooseFaceActivityTest.freshInstall();
        ShadowStatFs.registerStats(AppConfig.rootDir, 100000, 50000, 50000);
        // Only these stickers are saved (the folders outlive a test).
        for (String dir : new String[] { AppConfig.emotionDir, AppConfig.hiddenEmotionDir, FacePhotoActivity.COMMIC_DIR }) {
            // A null list, from a folder that does not exist yet, skips that folder.
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // The same GIF bytes, once as .gif in the visible folder and once as .mtg in the hidden
        // one; the grid shows both, hence a count of 2.
        write(AppConfig.emotionDir, "a.gif", GIF);
        write(AppConfig.hiddenEmotionDir, "b.mtg", GIF);
        // Opening through the home button gives the activity the exact intent the home screen
        // builds.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_face_photo).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(FacePhotoActivity.class, next).setup().get();
        run(200);
    }

    @After
    public void dropStores() throws Exception {
        ChooseFaceActivityTest.freshInstall();
    }

    private GridView grid() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_face_photo);
        // Assumes the pager's first child is the first page.
        return (GridView) pager.getChildAt(0).findViewById(R.id.facephoto_gridview);
    }

    private Fragment dialog() {
        // Runs pending transactions so a dialog that was just shown is attached before it is
        // looked up by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private void tap(int position) throws Exception {
        GridView grid = grid();
        grid.performItemClick(grid.getChildAt(position), position, 0);
        run(100);
    }

    @Test
    public void myGifsOpenInThePreviewAndAreDeletedInEditMode() throws Exception {
        assertEquals(2, grid().getAdapter().getCount());
        tap(0);
        SharePreviewDialog preview = (SharePreviewDialog) dialog();
        preview.dismiss();

        activity.findViewById(R.id.btn_face_photo_edit).performClick();
        tap(0);
        assertEquals(1, grid().getAdapter().getCount());
        // After the first delete exactly one of the two files is gone; the test does not depend on
        // which one.
        assertTrue(new File(AppConfig.emotionDir, "a.gif").exists() != new File(AppConfig.hiddenEmotionDir,
                "b.mtg").exists());
        tap(0);
        // Both are gone: no comics listed in the hidden folder and no files in the visible one.
        assertEquals(0, FacePhotoActivity.listCommics(AppConfig.hiddenEmotionDir).size()
                + new File(AppConfig.emotionDir).list().length);
        assertTrue(activity.findViewById(R.id.tv_face_photo_empty).isShown());
    }

    @Test
    public void myComicsOpenTheirShareDialogWarnOfADamagedOneAndAreDeletedInEditMode() throws Exception {
        Bitmap picture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        File good = new File(FacePhotoActivity.COMMIC_DIR, "1.png");
        good.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(good)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As on a device, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File damaged = write(FacePhotoActivity.COMMIC_DIR, "2.jpg", "not a picture".getBytes("UTF-8"));
        // The good picture is made 1 second newer, so it sits at position 0 and the damaged one at
        // position 1.
        good.setLastModified(damaged.lastModified() + 1000);
        activity.findViewById(R.id.btn_face_photo_commic).performClick();
        run(300);
        assertEquals(2, grid().getAdapter().getCount());
        tap(1);
        // Tapping the damaged one shows a toast suggesting it be deleted, instead of opening a
        // dialog.
        assertEquals("该图片已破损，建议删除", ShadowToast.getTextOfLatestToast());
        tap(0);
        ((CommicShareDialog) dialog()).dismiss();

        activity.findViewById(R.id.btn_face_photo_edit).performClick();
        // In edit mode tapping the damaged one deletes only that file.
        tap(1);
        assertFalse(damaged.exists());
        assertTrue(good.exists());
    }

    @Test
    public void theLittleSecretDialogLeadsToTheSecretPage() throws Exception {
        // As the share dialogs open it after a share.
        SecretDialogFragment secret = new SecretDialogFragment();
        // Shown with the tag "little", so it is told apart from the screen's own "dialog"
        // fragment.
        secret.show(activity.getSupportFragmentManager(), "little");
        activity.getSupportFragmentManager().executePendingTransactions();
        secret.getDialog().findViewById(R.id.goToSecret).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The button starts LittleSecretActivity and dismisses the dialog, so it is no longer
        // added.
        assertEquals(LittleSecretActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(secret.isAdded());
    }
}
