/*
 * Drives the materials screen end to end under Robolectric: each test starts a local AppServer
 * routed in as the HTTP proxy, opens MaterialsThemeActivity (directly or through the chooser or
 * home screen), taps cells and popup buttons, and checks views, toasts, database rows and files.
 * Downloads never run by themselves: the activity only requests MaterialDownloadService, and
 * runStartedService and runService replay those start intents, so each test decides when service
 * work happens. runUntil polls a condition while background threads finish, and every tap first
 * waits out the screens' double-tap guard.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import static com.renvozo.facemytest1.sharedialog.ShareRig.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.core.FaceProcessor;
import com.renvozo.facemytest1.ChooseFaceActivity;
import com.renvozo.facemytest1.HomeActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.UnzipMaterialThread;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.ImagePathUtils;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.materials.ComicDbHelper;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.facemytest1.widget.HorizontalListView;
import com.renvozo.server.AppServer;
import com.renvozo.util.net.NetClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The materials centre as a user drives it, against the stand-in app server. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsThemeActivityTest {
    /**
     * Fresh per test; its data dir holds the per-theme properties and packages that tests rewrite
     * or serve from custom handlers.
     */
    private AppServer server;
    private MaterialsThemeActivity activity;
    /**
     * One controller is reused across starts within a test, as Android keeps a running service; it
     * stays null until the first start and is rebuilt only after the service stopped itself.
     */
    private ServiceController<MaterialDownloadService> service;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        // Must follow start() so the app's HTTP requests reach this server's port.
        server.useAsProxy();
        // Reports 100000 free blocks under rootDir, so storage checks before a download see room.
        ShadowStatFs.registerStats(AppConfig.rootDir, 100000, 100000, 100000);
        // the app keeps its database and folders in statics, which outlive a test: start empty
        ComicDbHelper.getInstance().execBatch("delete from " + MaterialsThemeDao.TABLE_NAME);
        // Removes packages and unpacked themes, so earlier downloads or partial files never show
        // as downloaded.
        FileUtils.deleteDirectoryByPath(AppConfig.materialDir);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the centre as the chooser does and waits for its list. */
    private void open(Intent intent) throws Exception {
        // setup() runs the full create-to-resume sequence; the list is filled asynchronously from
        // the server, so the wait ends on rows or on an empty view (the failure and empty cases).
        activity = Robolectric.buildActivity(MaterialsThemeActivity.class, intent).setup().get();
        runUntil(() -> list().getChildCount() > 0 || list().getEmptyView() != null);
    }

    private ListView list() {
        // The same fragment shows both the store and the manage list; getMaterialType tells which.
        return activity.contentFragment.getListView();
    }

    private boolean shows(int type) {
        // True only when the fragment has switched to that type and has a view; the tests use 1
        // for the store list and 2 for the manage list.
        return activity.contentFragment.getMaterialType() == type && activity.contentFragment.getView() != null;
    }

    private View cell(int row, int index) {
        // Rows hold up to three cells; index 0 and 1 pick the first two and any other value the
        // third. Row numbers count section headers, so row 1 is the first free row and row 3 the
        // first paid row.
        int id = index == 0 ? R.id.sub_item_1 : index == 1 ? R.id.sub_item_2 : R.id.sub_item_3;
        return list().getChildAt(row).findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int drawableRes(View parent, int id) {
        ImageView view = (ImageView) parent.findViewById(id);
        // Returns the resource id the drawable was built from, or 0 when there is none, so a
        // missing badge compares as 0.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The screens ignore a second tap within 600 ms. */
    private static void pastDoubleTapGuard() {
        try {
            // 50 ms past the 600 ms guard, so the tap is never dropped.
            Thread.sleep(650);
        } catch (InterruptedException e) {
            // Unchecked, so tap() and action() can run inside runUntil lambdas, which have no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Taps a theme's thumbnail and waits for its popup. */
    private MaterialDetailPopup tap(int row, int index) {
        pastDoubleTapGuard();
        // Idling the main looper commits the fragment transaction, so the popup can be found by
        // tag.
        cell(row, index).findViewById(R.id.gridItem_pic).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDetailPopup popup = (MaterialDetailPopup) activity.getSupportFragmentManager()
                .findFragmentByTag("MaterialPosterDialog");
        // Fails if the tap was swallowed.
        assertNotNull(popup);
        return popup;
    }

    private static String popupText(MaterialDetailPopup popup, int id) {
        return ((TextView) popupView(popup, id)).getText().toString();
    }

    private static View popupView(MaterialDetailPopup popup, int id) {
        // The popup's views live in its dialog window.
        return popup.getDialog().findViewById(id);
    }

    /** Taps the popup's action button after the double-tap guard. */
    private static void action(MaterialDetailPopup popup) {
        pastDoubleTapGuard();
        // The single action button whose label (btn_contorl_tv1) changes between download, buy,
        // cancel and resume.
        popupView(popup, R.id.btn_contorl).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the service start the app asked for, as Android would. */
    private Intent runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        // Consumes the queued start, so successive calls see successive starts; a null here means
        // the app requested none.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(MaterialDownloadService.class.getName(), intent.getComponent().getClassName());
        return runService(intent);
    }

    private Intent runService(Intent intent) {
        // After stopSelf a later start needs a fresh instance, as on a device, so the old one is
        // destroyed first.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(MaterialDownloadService.class, intent).create();
        }
        // withIntent sets the intent onStartCommand receives; flags 0 and start id 1 on every
        // call.
        service.withIntent(intent).startCommand(0, 1);
        return intent;
    }

    @Test
    public void opensWithTheServersThemesInFreeAndPaidSections() throws Exception {
        // An empty intent opens the store without a recommendation.
        open(new Intent());

        // free header, free row, paid header, paid row; newest first
        assertEquals(4, list().getChildCount());
        assertEquals("Recommended theme", text(cell(1, 0), R.id.gridItem_title));
        assertEquals("Free theme", text(cell(1, 1), R.id.gridItem_title));
        // A row with two themes keeps its third cell in the layout but invisible.
        assertEquals(View.INVISIBLE, cell(1, 2).getVisibility());
        assertEquals("Limited free theme", text(cell(3, 0), R.id.gridItem_title));
        // Only the limited-free theme carries a badge; the paid one has none, so 0.
        assertEquals(R.drawable.material_list_limit_free, drawableRes(cell(3, 0), R.id.gridItem_enlarge));
        assertEquals("Paid theme", text(cell(3, 1), R.id.gridItem_title));
        assertEquals(0, drawableRes(cell(3, 1), R.id.gridItem_enlarge));
    }

    @Test
    public void failedRefreshShowsTheNetworkErrorImage() throws Exception {
        // Binds a free port and closes it at once, leaving nothing listening there, so the refresh
        // through that proxy fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        open(new Intent());
        assertEquals(0, list().getChildCount());
        assertEquals(R.drawable.material_bg_network_error,
                shadowOf(((ImageView) list().getEmptyView()).getDrawable()).getCreatedFromResId());
        // The progress dialog must also be dismissed on failure.
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void deletedThemeLeavesTheManageList() throws Exception {
        open(new Intent());
        // Downloads theme 1 by starting the service directly; the server's statistics count for
        // the theme reaching 1 marks the end of the download.
        runService(new Intent().putExtra("materialId", 1));
        runUntil(() -> server.getStatisticsCount(1) == 1);
        // Kept to check the unpacked folder is removed on delete.
        String dir = (String) MaterialsThemeDao.getDownloadedMaterialPaths(false).get(0);

        // Switches the fragment to the manage list.
        activity.findViewById(R.id.btn_topbar_operation).performClick();
        runUntil(() -> shows(2) && list().getChildCount() == 1);
        assertEquals("素材管理", text(activity.getWindow().getDecorView(), R.id.tv_topbar_title));
        assertEquals("Free theme", text(list().getChildAt(0), R.id.gridItem_title));
        list().getChildAt(0).findViewById(R.id.gridItem_del).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("MaterialDeleteDialog");
        // button1 confirms the delete.
        dialog.getDialog().findViewById(R.id.button1).performClick();
        runUntil(() -> list().getEmptyView() != null && list().getChildCount() == 0);

        assertEquals(R.drawable.material_bg_no_download, shadowOf(((ImageView) list().getEmptyView()).getDrawable()).getCreatedFromResId());
        assertFalse(new File(dir).exists());
        // With nothing downloaded the DAO returns null, not an empty list.
        assertNull(MaterialsThemeDao.getDownloadedMaterialPaths(false));
        assertFalse(MaterialsThemeDao.findById(1).isDownloaded());
        // Back from the manage list returns to the store list instead of finishing, and the
        // operation button shows again.
        activity.findViewById(R.id.imgBtn_topbar_go_back).performClick();
        runUntil(() -> shows(1) && list().getChildCount() == 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_topbar_operation).getVisibility());
    }

    /** Changes a property of a theme on the server. */
    private void setOnServer(int id, String key, String value) throws Exception {
        // Each theme's settings live in materials/<id>/theme.properties under the server data dir;
        // e.g. setOnServer(2, "price", "2.99") rewrites theme 2's price, and the next request sees
        // it.
        File file = new File(server.getDataDir(), "materials/" + id + "/theme.properties");
        Properties p = new Properties();
        try (Reader in = new FileReader(file)) {
            p.load(in);
        }
        p.setProperty(key, value);
        try (Writer out = new FileWriter(file)) {
            // The whole file is rewritten, keeping the other keys.
            p.store(out, null);
        }
    }

    @Test
    public void paidThemeEndsInThePriceCheckNotInADownload() throws Exception {
        open(new Intent());
        MaterialDetailPopup popup = tap(3, 1);
        // The label shows the price from the list.
        assertEquals("¥1.99 购买", popupText(popup, R.id.btn_contorl_tv1));
        action(popup);
        // the price is asked again; unchanged, the popup closes on the toast the code shows
        runUntil(() -> "当前版本过低，无法使用该素材".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popup.isAdded());
        // No service start is requested, so the buy path never downloads.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(MaterialsThemeDao.findById(2).isDownloaded());

        // After the change the re-asked price differs from the shown 1.99, so the popup stays,
        // shows a toast and relabels itself with 2.99.
        setOnServer(2, "price", "2.99");
        MaterialDetailPopup again = tap(3, 1);
        action(again);
        runUntil(() -> "素材价格已变化，请重新确认".equals(ShadowToast.getTextOfLatestToast()));
        runUntil(() -> "¥2.99 购买".equals(popupText(again, R.id.btn_contorl_tv1)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void themeForANewerAppPromptsForTheUpdate() throws Exception {
        // A minimum version of 99 blocks theme 1, and update.properties makes the server offer
        // version 99 named 9.9, whose name the update dialog title carries.
        setOnServer(1, "minimum_version", "99");
        Files.write(new File(server.getDataDir(), "update.properties").toPath(),
                "versionCode=99\nversionName=9.9\nurl=http://expression.example/app.apk\n".getBytes("UTF-8"));
        open(new Intent());
        MaterialDetailPopup popup = tap(1, 1);
        assertEquals("当前版本过低，无法使用该素材", popupText(popup, R.id.btn_contorl_tv1));
        assertEquals("请升级到最新版本", popupText(popup, R.id.btn_contorl_tv2));

        action(popup);
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 9.9", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The popup closes when the update dialog opens, and no download starts.
        assertFalse(popup.isAdded());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void cancelledDownloadLeavesNoTheme() throws Exception {
        // the server sends half the package, then a byte now and then until the test ends
        File zip = new File(server.getDataDir(), "materials/1/theme1.zip");
        CountDownLatch end = new CountDownLatch(1);
        // Declares the full length but writes half, then one byte every 100 ms until the latch
        // opens, so the download stays in progress long enough to cancel; await returns true once
        // counted down, which ends the loop.
        server.handle("/materials/files/1/theme1.zip", exchange -> {
            byte[] bytes = Files.readAllBytes(zip.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes, 0, bytes.length / 2);
            try {
                for (int i = bytes.length / 2; i < bytes.length && !end.await(100, TimeUnit.MILLISECONDS); i++) {
                    exchange.getResponseBody().write(bytes[i]);
                    exchange.getResponseBody().flush();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread sees it.
                Thread.currentThread().interrupt();
            }
            // Closing before all declared bytes are written leaves the client with a short body.
            exchange.close();
        });
        try {
            open(new Intent());
            action(tap(1, 1));
            runStartedService();
            // A visible progress bar in the cell means the service is downloading.
            runUntil(() -> cell(1, 1).findViewById(R.id.gridItem_bar).getVisibility() == View.VISIBLE);
            MaterialDetailPopup popup = tap(1, 1);
            assertEquals("取消下载", popupText(popup, R.id.btn_contorl_tv1));

            action(popup);
            // The toast is shown on the click itself, before the service runs.
            assertEquals("已取消下载", ShadowToast.getTextOfLatestToast());
            // Cancelling is another start of the same service, marked by isCancel.
            assertTrue(runStartedService().getBooleanExtra("isCancel", false));
            // The partial package is written into materialDir under the package's file name, and
            // must be gone after cancel.
            File part = new File(AppConfig.materialDir, "theme1.zip");
            runUntil(() -> !part.exists() && cell(1, 1).findViewById(R.id.gridItem_bar).getVisibility() != View.VISIBLE);
            assertEquals("免费下载", popupText(tap(1, 1), R.id.btn_contorl_tv1));
            assertNull(MaterialsThemeDao.getDownloadedMaterialPaths(false));
        } finally {
            // Runs even when an assertion fails, so the handler loop ends and closes its exchange.
            end.countDown();
        }
    }

    /** Puts the device on a network of the given type (Wi-Fi or mobile data). */
    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subtype 0, available, connected, of the given type.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The Wi-Fi slot holds the info only on Wi-Fi, so a TYPE_WIFI lookup returns null on
        // mobile data.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
    }

    @Test
    public void brokenDownloadResumesOnWifiOnly() throws Exception {
        // the first transfer breaks off halfway; later ones send the rest the client asks for
        File zip = new File(server.getDataDir(), "materials/1/theme1.zip");
        List<String> ranges = new ArrayList<String>();
        // Records each Range header ("null" when absent). Without one it answers 200, declares the
        // full length and writes half, so the transfer breaks. With one, stripping non-digits from
        // an open-ended "bytes=N-" gives N: for a 1000-byte package "bytes=500-" yields 500, a 206
        // with "bytes 500-999/1000" and the last 500 bytes.
        server.handle("/materials/files/1/theme1.zip", exchange -> {
            byte[] bytes = Files.readAllBytes(zip.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null)
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
            exchange.getResponseBody().write(bytes, from, range == null ? bytes.length / 2 : bytes.length - from);
            exchange.close();
        });
        // Starts on mobile data, so later broadcasts can show the resume rule.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        open(new Intent());
        action(tap(1, 1));
        runStartedService();
        runUntil(() -> "素材下载失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the popup offers to resume instead of starting over.
        runUntil(() -> "继续下载".equals(popupText(tap(1, 1), R.id.btn_contorl_tv1)));

        // a change to mobile data leaves it paused
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two seconds of looper time run any delayed work the connectivity receiver posted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A start is still requested on mobile data, but the service sends no new request, as
        // ranges stays at one.
        runStartedService();
        assertEquals("继续下载", popupText(tap(1, 1), R.id.btn_contorl_tv1));
        assertEquals(1, ranges.size());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // On Wi-Fi the start carries isCheckTasks, and the paused task resumes.
        assertTrue(runStartedService().getBooleanExtra("isCheckTasks", false));
        runUntil(() -> server.getStatisticsCount(1) == 1 && "已下载".equals(popupText(tap(1, 1), R.id.btn_contorl_tv1)));
        // Guarded so no toast compares as null instead of throwing.
        assertEquals("网络已连接，继续下载素材", ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null);
        assertEquals(2, ranges.size());
        // The message is the recorded header, so a failure shows what the client asked for; a byte
        // range proves a resume, not a restart.
        assertTrue(ranges.get(1), ranges.get(1).startsWith("bytes="));
        assertTrue(new File((String) MaterialsThemeDao.getDownloadedMaterialPaths(false).get(0), "sticker_a.plist").isFile());
    }

    @Test
    public void chooserHeaderOpensTheRecommendedThemeWhichDownloadsIntoTheChooser() throws Exception {
        // Runs synchronously to unpack the bundled materials, including the head image the chooser
        // needs loaded before it builds.
        new UnzipMaterialThread().run();
        FaceProcessor.init(RuntimeEnvironment.getApplication());
        FaceProcessor.getInstance().loadHeadFromPath(MaterialManager.appDataDir + "/material/head/head_00.png");
        ActivityController<ChooseFaceActivity> chooser = Robolectric.buildActivity(ChooseFaceActivity.class,
                new Intent().putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", false)).setup();
        HorizontalListView themes = (HorizontalListView) chooser.get().findViewById(R.id.theme_horoziontallist);
        // The strip's first child is the store entry, labelled with the recommended theme's title
        // once fetched.
        runUntil(() -> "Recommended theme".equals(text(themes, R.id.material_store_center__text)));
        // Taken before the download, to see the strip grow by one.
        int count = themes.getAdapter().getCount();

        themes.getChildAt(0).performClick();
        // The intent is reused as is to open the store, with whatever the chooser put in it.
        Intent intent = shadowOf(chooser.get()).getNextStartedActivity();
        assertEquals(MaterialsThemeActivity.class.getName(), intent.getComponent().getClassName());
        // Paused and stopped as Android would when the store covers it.
        chooser.pause().stop();
        open(intent);
        // the recommendation's popup opens by itself, with its poster from the server
        MaterialDetailPopup popup = (MaterialDetailPopup) activity.getSupportFragmentManager()
                .findFragmentByTag("MaterialPosterDialog");
        // The recommendation's poster arrives from the server asynchronously.
        runUntil(() -> ((ImageView) popupView(popup, R.id.imgView_store_poster)).getDrawable() != null);
        assertEquals("免费下载", popupText(popup, R.id.btn_contorl_tv1));
        action(popup);
        // Theme 4 is the server's recommended theme.
        assertEquals(4, runStartedService().getIntExtra("materialId", 0));
        // The cell's badge switches once the server has counted the download.
        runUntil(() -> server.getStatisticsCount(4) == 1 && drawableRes(cell(1, 0), R.id.gridItem_enlarge) != 0);
        assertEquals(R.drawable.material_list_downed, drawableRes(cell(1, 0), R.id.gridItem_enlarge));
        assertEquals("已下载", popupText(tap(1, 0), R.id.btn_contorl_tv1));
        // From the store list, back finishes the activity.
        activity.findViewById(R.id.imgBtn_topbar_go_back).performClick();
        assertTrue(activity.isFinishing());

        // back in the chooser, the downloaded theme comes first in the theme strip
        chooser.restart().start().resume();
        runUntil(() -> themes.getAdapter().getCount() == count + 1);
        // A null convertView builds a fresh item for position 0.
        assertEquals("Recommended theme", text(themes.getAdapter().getView(0, null, themes), R.id.theme_item_title));
        // and the recommendation is not shown again
        themes.setSelection(0);
        runUntil(() -> themes.getChildCount() > 0 && themes.getChildAt(0).findViewById(R.id.material_store_center__text) != null);
        themes.getChildAt(0).performClick();
        open(shadowOf(chooser.get()).getNextStartedActivity());
        // Opened a second time, the store no longer pops up the recommendation.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MaterialPosterDialog"));
    }

    @Test
    public void firstStartRestoresTheBackedUpThemes() throws Exception {
        // an earlier install's backup: theme 1 downloaded, its package still in the material folder
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        String url = "http://content.example/materials/files/1/";
        // Mirrors the backup line's fields so computeSignature yields the md5 the restore compares
        // against.
        MaterialInfo info = new MaterialInfo();
        info.setMaterialId(1);
        info.setTitle("Free theme");
        info.setCoverUrl("");
        info.setDownloadUrl(url + "poster1.png");
        info.setThumbUrl(url + "thumb1.png");
        info.setChecksum(url + "theme1.zip");
        info.setPrice("0");
        info.setSortIndex(1);
        info.setFlags(16);
        JSONObject line = new JSONObject().put("id", 1).put("name", "Free theme").put("store_poster", url + "poster1.png")
                .put("store_thumbnail", url + "thumb1.png").put("material_package", url + "theme1.zip").put("price", "0")
                .put("minimum_version", 1).put("status", 16).put("md5", info.computeSignature());
        File backup = new File(AppConfig.rootDir, ImagePathUtils.md5Hash("backupdevice1"));
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), line.toString().getBytes("UTF-8"));
        new File(AppConfig.materialDir).mkdirs();
        // The package left in the material folder, which the restore is expected to unpack.
        Files.copy(new File(server.getDataDir(), "materials/1/theme1.zip").toPath(), new File(AppConfig.materialDir, "theme1.zip").toPath());
        try {
            // Home's first start runs the restore in the background; the row's appearance marks
            // its end.
            Robolectric.buildActivity(HomeActivity.class).setup();
            runUntil(() -> MaterialsThemeDao.findById(1) != null);
            // what the chooser is handed (ProgressActivity): the theme unpacked from its package
            List paths = MaterialsThemeDao.getDownloadedMaterialPaths(true);
            assertTrue(new File((String) paths.get(0), "sticker_a.plist").isFile());
        } finally {
            // rootDir isn't cleared in startServer, so the backup would otherwise reach later
            // tests.
            backup.delete();
        }
    }

    @Test
    public void clearingOneThemesFlagsLeavesTheOthers() throws Exception {
        // Fetches the server's list through the proxy and stores it without any activity.
        assertTrue(MaterialsThemeDao.saveFromJson(NetClient.getInstance().request("http://content.example/json/materials_android.json", null)));
        assertTrue(MaterialsThemeDao.clearStatusFlags(1));
        // theme 3 keeps its time-limited flag and so its signature
        assertNotNull(MaterialsThemeDao.findById(3));
        assertTrue(MaterialsThemeDao.findById(3).isLimitedTime());
    }

    @Test
    public void insertWaitsWhileTheDatabaseIsBeingClosed() throws Exception {
        ComicDbHelper db = ComicDbHelper.getInstance();
        ContentValues values = new ContentValues();
        // A row with only an id, enough for the count query.
        values.put(MaterialsThemeDao.COLUMN_ID, 9);
        Thread insert = new Thread(() -> db.insertRow(MaterialsThemeDao.TABLE_NAME, null, values));
        // The test thread holds the helper's monitor as close() does; the insert still running
        // after 500 ms shows it blocks on that monitor.
        synchronized (db) { // what close() holds while it closes
            insert.start();
            insert.join(500);
            assertTrue(insert.isAlive());
        }
        // Once the monitor is released the insert completes.
        insert.join();
        try (Cursor row = db.query("select * from " + MaterialsThemeDao.TABLE_NAME + " where ID=9")) {
            // Exactly one row, since startServer emptied the table.
            assertEquals(1, row.getCount());
        }
    }
}
