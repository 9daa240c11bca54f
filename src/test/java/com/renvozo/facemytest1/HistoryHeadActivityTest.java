/*
 * Exercises the screen that lists past heads from the history sticker folder, opened with
 * EXTRA_FROM 17 or 18. Each test starts from a fresh install, with a card that reports free space
 * and with exactly two small PNG heads on it. The @After resets settings again so nothing carries
 * into other tests. A picked head comes back through the result intent under HIRSTORY_PATH_EXTRA:
 * moved to a new path for 17, and unchanged for 18. Edit mode turns taps into check toggles,
 * deletes the checked files and closes the screen once none are left.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.faceselect.ChooseFaceActivityTest;
import com.renvozo.facemytest1.utils.SettingStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HistoryHeadActivityTest {

    /**
     * Built from AppConfig.historyStickerDir for each test instance; setup creates and empties it,
     * so only the two heads written below are listed.
     */
    private final File dir = new File(AppConfig.historyStickerDir);
    private HistoryHeadActivity activity;
    private GridView grid;

    /** Two past heads, as the engine saves them. */
    @Before
    public void pastHeads() throws Exception {
        ChooseFaceActivityTest.freshInstall();
        dir.mkdirs();
        // A card with room to spare (StatFs reports no space until told).
        ShadowStatFs.registerStats(AppConfig.rootDir, 100000, 50000, 50000);
        // Deletes heads left by earlier tests so the counts and positions asserted below depend
        // only on the two files written next.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // The tests below find the 2000 head at grid position 0 and the 1000 head at position 1,
        // so the list runs from the higher number down.
        for (String name : new String[] { "1000_history.png", "2000_history.png" }) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // A small real PNG, so each file decodes as a picture when the grid loads it.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // As MakeFaceActivity.openHistory starts it, for result 2.
        activity = Robolectric.buildActivity(HistoryHeadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryHeadActivity.class).putExtra("EXTRA_FROM", 17))
                .setup().get();
        grid = (GridView) activity.findViewById(R.id.history_gridview);
    }

    /**
     * Idles first so the grid has laid out its cells, since getChildAt returns nothing for a cell
     * not yet built. The position serves as both child index and adapter position, which holds
     * only while every cell is on screen without scrolling.
     */
    private void tap(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @After
    public void dropSettings() throws Exception {
        ChooseFaceActivityTest.freshInstall();
    }

    @Test
    public void aPickedHeadIsReturnedUnderAFreshName() {
        // Both heads written in setup are loaded into historyPaths.
        assertEquals(2, activity.historyPaths.size());
        tap(1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // For entry 17 the head comes back under a fresh path: the returned file exists and the
        // old 1000 file is gone, so it was moved rather than copied.
        String path = shadowOf(activity).getResultIntent().getStringExtra("HIRSTORY_PATH_EXTRA");
        assertNotEquals(new File(dir, "1000_history.png").getPath(), path);
        assertTrue(new File(path).exists());
        assertFalse(new File(dir, "1000_history.png").exists());
    }

    @Test
    public void theComicEntryListsTheSameHeadsAndGetsThePickedOneAsItIs() {
        activity = Robolectric.buildActivity(HistoryHeadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryHeadActivity.class).putExtra("EXTRA_FROM", 18))
                .setup().get();
        grid = (GridView) activity.findViewById(R.id.history_gridview);
        // The comic entry, 18, reports 6 adapter items for the same two heads, yet position 0 is
        // still the 2000 head.
        assertEquals(6, grid.getAdapter().getCount());
        tap(0);
        // Unlike entry 17, the path comes back exactly as stored.
        assertEquals(new File(dir, "2000_history.png").getPath(),
                shadowOf(activity).getResultIntent().getStringExtra("HIRSTORY_PATH_EXTRA"));
    }

    @Test
    public void editModeDeletesTheCheckedHeadsAndClosesWhenNoneAreLeft() {
        // In edit mode the first tap on position 0 shows its check mark and a second tap hides it.
        // With nothing checked, the delete button is disabled.
        activity.findViewById(R.id.topbar_edit).performClick();
        View check = grid.getChildAt(0).findViewById(R.id.item_check);
        tap(0);
        assertEquals(View.VISIBLE, check.getVisibility());
        tap(0);
        assertEquals(View.INVISIBLE, check.getVisibility());
        assertFalse(activity.findViewById(R.id.delete).isEnabled());
        // Checks position 0, the 2000 head, again, so delete removes only that file. One head
        // remains, so the screen stays open.
        tap(0);
        activity.findViewById(R.id.delete).performClick();
        assertFalse(new File(dir, "2000_history.png").exists());
        assertTrue(new File(dir, "1000_history.png").exists());
        assertFalse(activity.isFinishing());

        // Back in edit mode only leaves edit mode.
        activity.findViewById(R.id.topbar_edit).performClick();
        // onKeyDown is called directly. In edit mode back only leaves edit mode, which shows as
        // the edit button being visible again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topbar_edit).getVisibility());

        // Deletes the last head. With the list empty, the screen finishes with RESULT_CANCELED and
        // the store marks the sticker history as empty.
        activity.findViewById(R.id.topbar_edit).performClick();
        tap(0);
        activity.findViewById(R.id.delete).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(SettingStore.getInstance().isStickerHistoryEmpty());
    }
}
