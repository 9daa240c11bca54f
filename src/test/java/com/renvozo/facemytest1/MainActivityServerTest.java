/*
 * Runs home screen features against a local AppServer that is started once for the class and set
 * as the proxy. Each test writes its fixtures into the server's data directory and reads back from
 * it what the app sent. Work that runs off the main thread is awaited with ShareRig.runUntil
 * before asserting.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvozo.facemytest1.MaterialsCenter.MaterialsThemeActivity;
import com.renvozo.facemytest1.ad.AdWebviewActivity;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.core.FaceProcessor;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.UnzipMaterialThread;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.share.SinaOrQzoneShareActivity;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.renvozo.server.AppServer;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.sso.SsoHandler;

import com.renvozo.facemytest1.sharedialog.ShareRig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The home screen's jobs that reach the app's server: the ad strip, the update check in the menu, click statistics; and the
 * chooser's Weibo follow when the stored token has expired. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityServerTest {
    /**
     * Shared by all tests in the class and stopped after the last one.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started and set as proxy before any activity is built, so every request made by the
        // tests goes through it.
        server = AppServer.start();
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }


    @Test
    public void theAdStripOpensTheAdPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.layout_ad);
        // The strip's first child is the ad. The click only records the next intent, so the test
        // builds AdWebviewActivity from that intent itself.
        strip.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AdWebviewActivity.class.getName(), next.getComponent().getClassName());

        AdWebviewActivity page = Robolectric.buildActivity(AdWebviewActivity.class, next).setup().get();
        // The WebView is the first child of the root view of the fragment in layout_ad_content.
        ViewGroup fragmentView = (ViewGroup) page.getSupportFragmentManager().findFragmentById(R.id.layout_ad_content).getView();
        WebView web = (WebView) fragmentView.getChildAt(0);
        assertEquals("file:///android_asset/ad/index.html", shadowOf(web).getLastLoadedUrl());
        // Returning true means the WebView does not load the bqgc link itself; instead the page
        // starts MaterialsThemeActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bqgc://material_activity"));
        assertEquals(MaterialsThemeActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Back is sent as a down and up pair, as a real key press arrives, and closes the ad page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theMenuChecksForUpdates() throws Exception {
        // The test expects the update dialog, so a versionCode of 99 must count as newer than the
        // installed app.
        Files.write(new File(server.getDataDir(), "update.properties").toPath(),
                "versionCode=99\nversionName=9.9\n".getBytes("UTF-8"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Item id 3 in the menu that onCreateOptionsMenu filled starts the update check.
        home.onOptionsItemSelected(menu.findItem(3));
        // The check finishes asynchronously, so this waits until a dialog exists before asserting
        // that it is showing.
        ShareRig.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void clicksAreUploadedOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until no statistics upload is in flight, so the settings click is sent by the
        // upload that follows resume.
        ShareRig.runUntil(() -> !StatisticsReporter.sending.get());
        controller.get().findViewById(R.id.btn_setting).performClick();
        // Pausing and resuming sends the recorded clicks. The wait ends once the server's
        // actions.txt contains the expected line.
        controller.pause().resume();
        final File received = new File(server.getDataDir(), "actions.txt");
        ShareRig.runUntil(() -> received.exists() && Files.readAllLines(received.toPath()).contains("22204!1|"));
    }

    /** After a Weibo share the chooser offers to follow its account; an expired token signs in again first. */
    @Test
    public void anExpiredWeiboTokenSignsInAgainBeforeTheFollow() throws Exception {
        // Prepares what ChooseFaceActivity needs before it is built: unpacked materials, free
        // space on the card, and the face engine holding a head.
        new UnzipMaterialThread().run();
        ShadowStatFs.registerStats(AppConfig.rootDir, 100000, 50000, 50000);
        FaceProcessor.init(RuntimeEnvironment.getApplication());
        FaceProcessor.getInstance().loadHeadFromPath(MaterialManager.appDataDir + "/material/head/head_00.png");
        // The stored session holds the token 2.old, which the next line lists on the server as
        // expired.
        WeiboAuthPrefs.saveSession(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("2.old", "3600"), SsoHandler.LOCAL_UID);
        Files.write(new File(server.getDataDir(), "share/expired_tokens.txt").toPath(), "2.old".getBytes("UTF-8"));

        ChooseFaceActivity chooser = Robolectric.buildActivity(ChooseFaceActivity.class).setup().get();
        Intent share = new Intent(chooser, SinaOrQzoneShareActivity.class);
        // The result comes back for the same intent and request code the chooser used, carrying
        // the follow text and account id for the follow dialog.
        chooser.startActivityForResult(share, 4097);
        shadowOf(chooser).receiveResult(share, Activity.RESULT_OK,
                new Intent().putExtra("sinaFocusText", "关注小明").putExtra("sinaUserId", "1000000002"));
        // Runs the pending transactions so the sinaDialog fragment exists before its button2 is
        // clicked.
        chooser.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("sinaDialog"))
                .getDialog().findViewById(R.id.button2).performClick();
        // The follow succeeds only after the expired token has caused a new sign-in, so the
        // re-login toast must also have been shown.
        ShareRig.runUntil(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("授权已失效，请重新登录"));
    }
}
