/*
 * Tests the update check against a local AppServer set up as proxy, so the test URLs reach files
 * in its data directory. checkAgainst writes update.properties, asks PushManager, and pumps the
 * main looper until a toast or dialog appears. A newer versionCode gives a dialog, stores the
 * share text and the update info, and its positive button opens WebviewActivity; that page's
 * download link starts DownloadService once for two taps. An equal version gives only a toast. The
 * server is started once for the class and stopped after it.
 */
package com.renvozo.facemytest1.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.DownloadListener;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.library.net.DownloadService;
import com.renvozo.server.AppServer;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.prefs.PrefsUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PushManagerTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Puts the newest version on the server, asks it, and waits for the answer on screen. */
    private static Activity checkAgainst(String properties) throws Exception {
        // The server answers the check with the contents of this file, so each call sets the
        // version data for its own test.
        Files.write(new File(server.getDataDir(), "update.properties").toPath(), properties.getBytes("UTF-8"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PushManager.getInstance(activity).checkUpdate(false);
        // The answer is shown through the main looper after work off it, so the looper is drained
        // every 20 ms for up to 10 s, stopping at the first toast or dialog.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void aNewerVersionIsOfferedAndOpensItsPage() throws Exception {
        // One above the app's own version code, so the server's version counts as newer.
        int newer = AppConfig.getInstance().getVersionCode() + 1;
        Activity activity = checkAgainst("versionCode=" + newer + "\nversionName=9.9\n"
                + "url=http://expression.example/download.html\nmessage=更快了\nsinaShareText=来做表情\n");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("来做表情", PrefsUtils.getString(PushManager.SINA_SHARE_TEXT_KEY, null));
        // The offered version is also kept where AppConfig.getUpdateInfo reads it back.
        assertEquals(newer, AppConfig.getUpdateInfo(activity.getResources()).optInt("versionCode"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the activity start be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://expression.example/download.html", next.getStringExtra(WebviewActivity.EXTRA_URL));

        // The page opens; its download link (tapped twice within 3 s) fetches the file once.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
        assertEquals("http://expression.example/download.html", shadowOf(page.webView).getLastLoadedUrl());
        final byte[] apk = "apk".getBytes("UTF-8");
        // The apk route is registered only now and replies 200 with the three bytes of apk.
        server.handle("/apk/", exchange -> AppServer.send(exchange, 200, "application/octet-stream", apk));
        DownloadListener link = shadowOf(page.webView).getDownloadListener();
        // The same URL is reported twice in quick succession; the loop below counts only intents
        // carrying DownloadService.EXTRA_URL and expects exactly one.
        link.onDownloadStart("http://expression.example/apk/face-9.9.apk", null, null, null, apk.length);
        link.onDownloadStart("http://expression.example/apk/face-9.9.apk", null, null, null, apk.length);
        Intent download = null;
        int downloads = 0;
        // Drains every started service intent, as others may be queued besides the download.
        for (Intent started; (started = shadowOf(page).getNextStartedService()) != null; ) {
            if (started.hasExtra(DownloadService.EXTRA_URL)) {
                download = started;
                downloads++;
            }
        }
        assertEquals(1, downloads);
        // Robolectric does not run started services on its own, so the service is created and
        // given the recorded intent by hand.
        ServiceController<DownloadService> service =
                Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File saved = new File(AppConfig.tempDir, "face-9.9.apk");
        long end = System.currentTimeMillis() + 10000;
        // The file is written on another thread, so this waits up to 10 s for its full length; on
        // timeout the assert after it fails.
        while (saved.length() < apk.length && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(apk.length, saved.length());
        service.destroy();
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        // The server offers the app's own version code, which is not newer.
        checkAgainst("versionCode=" + AppConfig.getInstance().getVersionCode() + "\nversionName=1.0\n");

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
