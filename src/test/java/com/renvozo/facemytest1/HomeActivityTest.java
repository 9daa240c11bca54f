/*
 * Drives HomeActivity, the splash screen, in two cases. Pressing back during the splash must
 * finish it without adding the guide fragment or starting any screen. A first launch must ask the
 * launcher for a shortcut, restore a bought theme from the backup file, delete heads left on the
 * card and unpack the materials. Some of that work runs off the main thread, so the test polls for
 * all of it before asserting each result separately.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.renvozo.facemytest1.MaterialsCenter.MaterialInfo;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.util.prefs.PrefsUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void backDuringTheSplashOpensNothing() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Advances the main looper by 700 ms, so a delayed splash step that back failed to cancel
        // would have run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        assertTrue(home.isFinishing());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.fl_start_guide));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Scans every broadcast the application sent for the launcher's install-shortcut action. The
     * first match decides the answer: true only if its launch intent targets HomeActivity.
     */
    private static boolean shortcutAsked() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                Intent launch = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                return HomeActivity.class.getName().equals(launch.getComponent().getClassName());
            }
        }
        return false;
    }

    @Test
    public void aFirstInstallAddsTheShortcutRestoresThemesClearsOldHeadsAndUnpacksMaterials() throws Exception {
        // Left on the card by an earlier install: a bought theme's backup line and a past head.
        MaterialInfo theme = new MaterialInfo();
        // The theme gets the same values as the backup line below, so the md5 in that line is the
        // signature of exactly these values.
        theme.setMaterialId(5);
        theme.setTitle("Cats");
        theme.setCoverUrl("");
        theme.setDownloadUrl("http://m/p.png");
        theme.setThumbUrl("http://m/t.png");
        theme.setChecksum("http://m/5.zip");
        theme.setPrice("0");
        theme.setSortIndex(1);
        JSONObject line = new JSONObject().put("id", 5).put("name", "Cats").put("store_poster", "http://m/p.png")
                .put("store_thumbnail", "http://m/t.png").put("material_package", "http://m/5.zip")
                .put("price", "0").put("minimum_version", 1).put("status", 0).put("md5", theme.computeSignature());
        // The backup path comes from the DAO's static getter, called by reflection, so the test
        // writes to the file the app reads.
        String backup = ReflectionHelpers.callStaticMethod(MaterialsThemeDao.class, "getBackupFilePath");
        // One JSON object per line, ending with a newline.
        Files.write(new File(backup).toPath(), (line + "\n").getBytes("UTF-8"));
        File oldHead = new File(AppConfig.historyStickerDir, "1_history.png");
        oldHead.getParentFile().mkdirs();
        // An empty file is enough, because the test only checks that the first install deletes it.
        oldHead.createNewFile();

        Robolectric.buildActivity(HomeActivity.class).setup();
        // All three results must be in before the asserts. -2 is the fallback while the unzip
        // result is unset, and 1 is the value asserted below.
        BooleanSupplier done = () -> shortcutAsked() && MaterialsThemeDao.findById(5) != null
                && PrefsUtils.getInt("unzipmaterialresult", -2) == 1;
        // Polls up to 500 times, sleeping 10 ms and draining the main looper each round so
        // callbacks posted by background work run. The asserts then show which step did not
        // happen.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(shortcutAsked());
        assertEquals("Cats", MaterialsThemeDao.findById(5).getTitle());
        assertFalse(oldHead.exists());
        assertEquals(1, PrefsUtils.getInt("unzipmaterialresult", -2));
        assertFalse(MaterialManager.isStickerMissing());
    }
}
