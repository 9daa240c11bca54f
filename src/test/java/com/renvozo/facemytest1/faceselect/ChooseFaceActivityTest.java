/*
 * Exercises ChooseFaceActivity end to end under Robolectric: the theme list and sticker pager,
 * lock and unlock dialogs, home and back, third-party requests, downloaded themes, cleanup of
 * broken themes, following after a Weibo share, and ad mode. Before each test the singleton stores
 * are reset, the bundled materials unpacked, fake storage registered and a head image loaded into
 * FaceProcessor. Each test then builds the activity from an intent and reaches its fragments
 * through the fragment manager. Sticker loading and animation run off the main thread, so the run
 * helper advances real time and the main looper's clock together in 20 ms steps.
 */
package com.renvozo.facemytest1.faceselect;

import static com.renvozo.facemytest1.sharedialog.ShareRig.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.core.FaceProcessor;
import com.renvozo.facemytest1.ChooseFaceActivity;
import com.renvozo.facemytest1.MainActivity;
import com.renvozo.facemytest1.MaterialsCenter.MaterialDownloadService;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AlertDialogFragment;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.setting.LittleSecretActivity;
import com.renvozo.facemytest1.sharedialog.ShareDialogFragment;
import com.renvozo.facemytest1.sharedialog.UnlockDialog;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.materials.ComicDbHelper;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.facemytest1.utils.share.SinaOrQzoneShareActivity;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.renvozo.server.AppServer;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.sso.SsoHandler;
import com.renvozo.facemytest1.app.UnzipMaterialThread;
import com.renvozo.facemytest1.gif.GifMtView;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.widget.HorizontalListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseFaceActivityTest {

    /**
     * Activity under test; start sets it, and the download test replaces it with a second chooser.
     */
    private ChooseFaceActivity activity;

    /**
     * The app's stores are singletons that outlive a test's application: dropped before and after
     * each test, so each starts as a fresh install and leaves none of its settings or downloads.
     */
    public static void freshInstall() throws Exception {
        // The database helper is released first, then its singleton field is cleared along with
        // SettingStore's.
        ComicDbHelper.release();
        for (Class<?> store : new Class<?>[] { ComicDbHelper.class, SettingStore.class }) {
            // The field is looked up by the name "instance"; a store that names it differently
            // makes getDeclaredField throw NoSuchFieldException.
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void dropStores() throws Exception {
        freshInstall();
    }

    @Before
    public void unzipAndLoadHead() throws Exception {
        // Reset before unpacking, so the unpack result and all settings land in fresh stores.
        freshInstall();
        new UnzipMaterialThread().run();
        // A card with room to spare (StatFs reports no space until told).
        ShadowStatFs.registerStats(AppConfig.rootDir, 100000, 50000, 50000);
        FaceProcessor.init(RuntimeEnvironment.getApplication());
        // The stickers are drawn with this head, so it must be loaded before any chooser starts.
        FaceProcessor.getInstance().loadHeadFromPath(MaterialManager.appDataDir + "/material/head/head_00.png");
    }

    /** As ProgressActivity.waitAndNavigate starts it. */
    private ActivityController<ChooseFaceActivity> controller;

    /**
     * Builds the chooser with the ad flag and an optional transaction; setup() runs it through
     * create, start and resume.
     */
    private void start(boolean fromAd, String transaction) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFaceActivity.class);
        intent.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", fromAd);
        intent.putExtra("ZHIFUBAO_TRANSATION", transaction);
        controller = Robolectric.buildActivity(ChooseFaceActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Lets the engine's worker and the main looper's clock run together. */
    private static void run(long ms) throws Exception {
        // Each step sleeps 20 ms of real time, then idles 20 ms of looper time, so ms is rounded
        // up to a multiple of 20; run(30) does two steps.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    private ChooseThemeFragment pages() {
        return (ChooseThemeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_fragment);
    }

    private ThemeListFragment list() {
        return (ThemeListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_list_fragment);
    }

    private View sticker(int slot) {
        ChooseThemeFragment pages = pages();
        // The page shown is taken from pageFragments at curPageIndex; slots 0 to 3 are the
        // stickers on that page.
        Fragment page = (Fragment) pages.pageFragments.get(pages.curPageIndex);
        return page.getView().findViewById(new int[] { R.id.sticker_0, R.id.sticker_1, R.id.sticker_2,
                R.id.sticker_3 }[slot]);
    }

    private Object frame(int slot) {
        // Returns the bitmap the animated view currently shows, or null before its first frame;
        // comparing two calls shows whether the animation moved.
        BitmapDrawable d = (BitmapDrawable) ((GifMtView) sticker(slot).findViewById(R.id.gif_view)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void showsTheThemesAndAnimatesTheStickersWithTheFace() throws Exception {
        start(false, null);
        run(600);
        HorizontalListView themes = (HorizontalListView) activity.findViewById(R.id.theme_horoziontallist);
        assertEquals(1, themes.getHeaderViewsCount());
        assertEquals(7, themes.getAdapter().getCount());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.choose_face_viewpage);
        // theme1 has 7 stickers (2 pages), themes 2-6 have 4; the locked 7th is left out.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.linearlayout_dot_group)).getChildCount());
        Object first = frame(0);
        assertNotNull(first);
        run(300);
        // A different bitmap object after 300 ms shows the sticker advanced a frame.
        assertNotSame(first, frame(0));
    }

    private HorizontalListView themes() {
        return (HorizontalListView) activity.findViewById(R.id.theme_horoziontallist);
    }

    /** Taps the row at list position p as a user does (scrolled into view first). */
    private void tapTheme(int p) throws Exception {
        HorizontalListView themes = themes();
        // Scrolling first gives the row a child view; getChildAt counts from the first visible
        // position, hence the subtraction below.
        themes.setSelection(p);
        run(40);
        // The id passed is p-1, the row's index without the header row; tapTheme(3) selects theme
        // index 2.
        themes.performItemClick(themes.getChildAt(p - themes.getFirstVisiblePosition()), p, p - 1);
        run(40);
    }

    private Fragment dialog(String tag) {
        // Fragment shows are committed later; flushing first lets the tag lookup see a dialog that
        // was just shown.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aPickedThemeMovesThePagerAndASwipeMovesTheList() throws Exception {
        start(false, null);
        run(100);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.choose_face_viewpage);
        tapTheme(3);
        assertEquals(2, list().getThemeIndex());
        // Theme index 2 is theme3; its single page comes after theme1's two pages and theme2's
        // one, hence item 3 and a single dot.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.linearlayout_dot_group)).getChildCount());

        // Page 1 is theme1's second page, so the list moves back to index 0 and the page index
        // within the theme is 1.
        pager.setCurrentItem(1);
        run(40);
        assertEquals(0, list().getThemeIndex());
        assertEquals(1, pages().themePageIndex);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.linearlayout_dot_group);
        assertEquals(2, dots.getChildCount());
        // Past a theme's first page the flip hint goes for good.
        assertEquals(View.GONE, activity.findViewById(R.id.tips_flip_page).getVisibility());
    }

    @Test
    public void aFreeStickerOpensTheShareDialogAndALockedOneTheUnlockDialog() throws Exception {
        start(false, null);
        run(100);
        sticker(0).performClick();
        assertTrue(dialog("gifDialog") instanceof ShareDialogFragment);
        ((ShareDialogFragment) dialog("gifDialog")).dismiss();

        // theme2's last sticker needs a WeChat share.
        tapTheme(2);
        View locked = sticker(3);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.sticker_lock).getVisibility());
        run(600);
        locked.performClick();
        assertTrue(dialog("lockDialog") instanceof UnlockDialog);
        // WeChat answers "sent" (WXEntryActivity's broadcast); back in the app the sticker opens.
        activity.sendBroadcast(new Intent("com.renvozo.facemytest1.wxapi.MessageFilter").putExtra("errCode", 0));
        run(20);
        // Pausing and resuming acts as the user's return to the app; the unlock dialog and the
        // cleared lock are checked only after that.
        controller.pause().resume();
        run(40);
        assertNotNull(dialog("unlock"));
        assertTrue(SettingStore.getInstance().isUnlockWeixin());
        assertEquals(View.INVISIBLE, sticker(3).findViewById(R.id.sticker_lock).getVisibility());
    }

    @Test
    public void theLockedLastThemeOpensItsUnlockDialogLeadingToTheSecretPage() throws Exception {
        start(false, null);
        run(100);
        // Row 7 is the locked last theme; the list index stays at 0, so tapping it asks to unlock
        // instead of selecting it.
        tapTheme(7);
        assertEquals(0, list().getThemeIndex());
        UnlockDialog lock = (UnlockDialog) dialog("lockDialog");
        Button how = (Button) lock.getDialog().findViewById(R.id.share_unlock);
        assertEquals("怎么添加", how.getText().toString());
        how.performClick();
        assertEquals(LittleSecretActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesAndHomeAsksThenGoesHome() throws Exception {
        start(false, null);
        activity.findViewById(R.id.btn_topbar_home).performClick();
        AlertDialogFragment ask = (AlertDialogFragment) dialog("dialog");
        // button2 fires onCancelClicked in AlertDialogFragment, and here that is the path that
        // starts MainActivity.
        ask.getDialog().findViewById(R.id.button2).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags are exactly CLEAR_TOP, so no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

        assertFalse(activity.isFinishing());
        // Back finishes the activity at once, without a dialog.
        activity.findViewById(R.id.imgBtn_topbar_go_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aThirdPartyRequestUnlocksEverythingAndHidesHome() throws Exception {
        // A non-null transaction makes this a third-party request.
        start(false, "2015-trade-1");
        run(100);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_topbar_home).getVisibility());
        // One row fewer than the usual 7 are listed here.
        assertEquals(6, themes().getAdapter().getCount());
        tapTheme(2);
        // theme2's last sticker, locked in the normal case, is open here.
        assertEquals(View.INVISIBLE, sticker(3).findViewById(R.id.sticker_lock).getVisibility());
    }

    @Test
    public void aDownloadedThemeJoinsTheOpenListAndTheNextChooserReadsItsPlist() throws Exception {
        // The local AppServer answers the app's network requests during this test and is stopped
        // in finally.
        AppServer server = AppServer.start();
        server.useAsProxy();
        try {
            start(false, null);
            // The header's recommendation brings the server's list in.
            TextView header = (TextView) activity.findViewById(R.id.material_store_center__text);
            // Polls until the header text leaves its default.
            runUntil(() -> !"素材中心".equals(header.getText().toString()));
            // Started by the material centre: the service's broadcast puts it first in the list.
            Robolectric.buildService(MaterialDownloadService.class, new Intent().putExtra("materialId", 1)).create()
                    .startCommand(0, 1);
            // Waits until the service's broadcast has reached the list.
            runUntil(() -> themes().getAdapter().getCount() != 7);
            assertEquals(8, themes().getAdapter().getCount());
            // The new download takes list index 0.
            assertEquals(MaterialsThemeDao.getDownloadedMaterialPaths(false).get(0), list().getThemeName(0));
            assertEquals(8, ((ViewPager) activity.findViewById(R.id.choose_face_viewpage)).getAdapter().getCount());

            // A package's plist may name an id; a sticker's lock type is read only when it has two
            // attributes. The next chooser gets the downloads from the progress screen.
            ArrayList downloads = MaterialsThemeDao.getDownloadedMaterialPaths(true);
            // The XML gives the theme id 42, a name and two icons, plus two stickers: s1 with only
            // name and type, and s2 with an extra x attribute.
            Files.write(new File((String) downloads.get(0), "sticker_a.plist").toPath(), ("<theme id=\"42\" name=\"下载\" "
                    + "normal=\"theme_n.png\" selected=\"theme_s.png\">\n<stickers>\n<sticker name=\"s1.EFC\" type=\"2\"/>\n"
                    + "<sticker name=\"s2.EFC\" type=\"2\" x=\"1\"/>\n</stickers>\n</theme>\n").getBytes("UTF-8"));
            Intent next = new Intent(RuntimeEnvironment.getApplication(), ChooseFaceActivity.class);
            next.putStringArrayListExtra("MATERAL_DOWNLOAD_INFOS", downloads);
            // A second chooser, built from the download list, reads the plist as it builds its
            // themes.
            activity = Robolectric.buildActivity(ChooseFaceActivity.class, next).setup().get();
            ThemeInfo theme = (ThemeInfo) list().themes.get(0);
            assertEquals("42", theme.id);
            assertEquals("下载", theme.name);
            // s1 has exactly two attributes, so its type 2 is read; s2 has three, so its type
            // stays 0.
            assertEquals(2, list().getStickerTypes(0).get(0));
            assertEquals(0, list().getStickerTypes(0).get(1));
            assertEquals(View.VISIBLE, sticker(0).findViewById(R.id.sticker_lock).getVisibility());
            // The next theme has no plist, so its id stays null.
            assertEquals(null, ((ThemeInfo) list().themes.get(1)).id);
        } finally {
            // Stopped even when an assertion fails, so the next test can start its own server.
            server.stop();
        }
    }

    @Test
    public void aThemeWithAMissingStickerIsDeletedWhenTheChooserCloses() throws Exception {
        File theme5 = new File(MaterialManager.stickerDir, "theme5");
        // Deleting one sticker file leaves theme5 incomplete.
        assertTrue(new File(theme5, "dt05_01.EFC").delete());
        start(false, null);
        tapTheme(5);
        // The page shows the three stickers left.
        assertEquals(View.INVISIBLE, sticker(3).getVisibility());
        // Cleanup happens while the chooser closes: after destroy the broken folder is gone, and
        // an intact theme is kept.
        controller.pause().stop().destroy();
        assertFalse(theme5.exists());
        assertTrue(new File(MaterialManager.stickerDir, "theme4").exists());
    }

    @Test
    public void afterAWeiboShareTheUserCanFollowTheAccount() throws Exception {
        AppServer server = AppServer.start();
        server.useAsProxy();
        try {
            // A saved session comes first, so the follow request has a token to use.
            WeiboAuthPrefs.saveSession(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("t", "3600"),
                    SsoHandler.LOCAL_UID);
            start(false, null);
            // As ShareUtil.startSinaShare asks, and SinaOrQzoneShareActivity answers.
            Intent share = new Intent(activity, SinaOrQzoneShareActivity.class);
            activity.startActivityForResult(share, 4097);
            shadowOf(activity).receiveResult(share, Activity.RESULT_OK,
                    new Intent().putExtra("sinaFocusText", "关注小明").putExtra("sinaUserId", "1000000002"));
            AlertDialogFragment ask = (AlertDialogFragment) dialog("sinaDialog");
            // Confirming sends the follow request to the local server; the success toast shows it
            // was answered.
            ask.getDialog().findViewById(R.id.button2).performClick();
            runUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("关注成功!", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutAnAdFolderTheShareTextsAreEmpty() {
        // No ad package path has been stored, so the Sina text is empty.
        assertEquals("", new ShareConfig().getSinaText());
    }

    @Test
    public void aPageChosenBeforeTheFragmentHasItsHostChangesNothing() {
        ChooseThemeFragment fragment = new ChooseThemeFragment();
        // The fragment is never attached, so onPageSelected must leave themePageMap empty.
        new ThemePageChangeListener(fragment).onPageSelected(0);
        assertTrue(fragment.themePageMap.isEmpty());
    }

    @Test
    public void adModeShowsTheAdsStickersWithItsShareTexts() throws Exception {
        // Builds an ad package: an activity folder with one sticker copied from theme1, and a
        // share.config holding the Sina text and user id.
        File ad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad1");
        File stickers = new File(ad, "activity");
        stickers.mkdirs();
        Files.copy(new File(MaterialManager.stickerDir, "theme1/dt01_00.EFC").toPath(),
                new File(stickers, "ad_00.EFC").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(stickers, "share.config").toPath(),
                "{\"shareText\":{\"sina\":\"广告表情\",\"sinaUserId\":\"1000000002\"}}".getBytes("UTF-8"));
        // The stored path points the chooser at the package, and start(true, null) selects ad
        // mode.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("EXTRA_AD_ACTIVITY_ZIP_PATH", ad.getPath()).commit();
        start(true, null);
        run(600);
        AdFragment page = (AdFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_fragment);
        View first = page.getView().findViewById(R.id.sticker_0);
        assertNotNull(((GifMtView) first.findViewById(R.id.gif_view)).getDrawable());
        // The package has only one sticker, so slot 1 is hidden.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.sticker_1).getVisibility());
        first.performClick();
        assertTrue(dialog("gifDialog") instanceof ShareDialogFragment);
        // ShareConfig now reads the ad's share.config.
        assertEquals("广告表情", new ShareConfig().getSinaText());
        assertEquals("1000000002", new ShareConfig().getSinaUserId());
    }
}
