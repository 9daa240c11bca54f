/*
 * Walks the settings and about screens as a user would, starting from the home screen with
 * DoorMainActivity's paid flag set just for the tap that opens SettingActivity. tap waits out the
 * screens' debounce, clicks and drains the main looper; dialog finds a DialogFragment by tag once
 * the looper is idle. Tests cover binding and unbinding QQ and Weibo, the checkbox kept as
 * isSaveOri, camera correction, feedback, the secret page and its bqgc links, the update check,
 * the about page's guide, following on Weibo and the WeChat tips. A local AppServer started for
 * the class is the proxy for network calls.
 */
package com.renvozo.facemytest1.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvozo.facemytest1.FeedbackActivity;
import com.renvozo.facemytest1.MainActivity;
import com.renvozo.facemytest1.MakeFaceActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.renvozo.server.AppServer;
import com.smk.door.DoorMainActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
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


    /** A tap after the screens' 600 ms debounce. */
    static void tap(Activity activity, int id) throws Exception {
        // 650 ms clears the 600 ms debounce with 50 ms to spare; a tap sooner after the last one
        // would not count.
        Thread.sleep(650);
        activity.findViewById(id).performClick();
        // Runs what the click posted, such as fragment transactions or started activities, before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog(FragmentActivity activity, String tag) {
        // Dialog fragments are committed through the looper, so it is drained before the lookup;
        // assertNotNull names the tag when nothing is found.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    /** Once paid, the home screen's settings button opens the settings screen. */
    static SettingActivity openSettings() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is reset in finally so a failing tap cannot leave it set for later tests.
        DoorMainActivity.setPaidForTest(true);
        try {
            tap(home, R.id.btn_setting);
        } finally {
            DoorMainActivity.setPaidForTest(false);
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is reused so SettingActivity sees the same extras as a real launch.
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void qqAndSinaBindAndUnbind() throws Exception {
        final SettingActivity settings = openSettings();
        final String unbound = settings.getString(R.string.unbinding);
        assertEquals(unbound, text(settings, R.id.tv_qq_nickname));
        assertEquals(unbound, text(settings, R.id.tv_sina_nickname));

        // Tapping an unbound account signs in; runUntil polls until the nickname the test server
        // returns is shown.
        tap(settings, R.id.qq_acount);
        ShareRig.runUntil(() -> "QQ测试用户".equals(text(settings, R.id.tv_qq_nickname)));
        tap(settings, R.id.rl_sina_acount);
        ShareRig.runUntil(() -> "微博测试用户".equals(text(settings, R.id.tv_sina_nickname)));

        // Tapping a bound account opens a confirm dialog tagged "qq" or "sina" instead; its
        // button1 unbinds and the label returns to the unbinding text at once.
        tap(settings, R.id.qq_acount);
        dialog(settings, "qq").findViewById(R.id.button1).performClick();
        assertEquals(unbound, text(settings, R.id.tv_qq_nickname));
        tap(settings, R.id.rl_sina_acount);
        dialog(settings, "sina").findViewById(R.id.button1).performClick();
        assertEquals(unbound, text(settings, R.id.tv_sina_nickname));
    }

    @Test
    public void switchCameraCorrectionFeedbackAndSecret() throws Exception {
        SettingActivity settings = openSettings();
        // The tap stores true, and a fresh SettingActivity reads that value back into its
        // checkbox.
        tap(settings, R.id.checkbox);
        assertTrue(SettingStore.getInstance().isSaveOri());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.checkbox)).isChecked());

        tap(settings, R.id.btn_camera_correct);
        // The "choose" dialog's back option starts MakeFaceActivity with both CAMERA_CORRECT and
        // EXTRA_CAMERA_FROM_SETTING set.
        dialog(settings, "choose").findViewById(R.id.btn_correct_back).performClick();
        Intent camera = shadowOf(settings).getNextStartedActivity();
        assertEquals(MakeFaceActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("CAMERA_CORRECT", false));
        assertTrue(camera.getBooleanExtra("EXTRA_CAMERA_FROM_SETTING", false));

        tap(settings, R.id.btn_feedback);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, R.id.btn_little_secret);
        Intent secret = shadowOf(settings).getNextStartedActivity();
        assertEquals(LittleSecretActivity.class.getName(), secret.getComponent().getClassName());
        LittleSecretActivity page = Robolectric.buildActivity(LittleSecretActivity.class, secret).setup().get();
        // The secret page loads a page bundled in the app's assets.
        assertEquals("file:///android_asset/ad/index.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void checkUpdateOffersTheNewerVersion() throws Exception {
        // The server offers versionCode 99; the dialog that follows shows it counts as newer than
        // the app. The button is checked to be visible first, since the tap needs it.
        Files.write(new File(server.getDataDir(), "update.properties").toPath(),
                "versionCode=99\nversionName=9.9\nurl=http://expression.example/download.html\n".getBytes("UTF-8"));
        SettingActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_check_update).getVisibility());
        tap(settings, R.id.btn_check_update);
        ShareRig.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Reached through openSettings, so each about test waits out two debounced taps, about 1.3 s,
     * before it starts.
     */
    static AboutActivity openAbout() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings, R.id.btn_about_app);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, next).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndReplaysTheGuide() throws Exception {
        AboutActivity about = openAbout();
        // The version text is the version name, a space, then the zhengshiban string.
        assertEquals("1.0 " + about.getString(R.string.zhengshiban), text(about, R.id.tv_app_version));

        tap(about, R.id.btn_welcome);
        // The welcome button puts the guide fragment into fl_start_guide; back is consumed
        // (onKeyDown returns true) and removes it, so the activity stays open.
        assertNotNull(about.getSupportFragmentManager().findFragmentById(R.id.fl_start_guide));
        assertTrue(about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(about.getSupportFragmentManager().findFragmentById(R.id.fl_start_guide));
        // Its pages went with it.
        assertNull(about.getSupportFragmentManager().findFragmentById(R.id.viewpager_start_guide));
        assertFalse(about.isFinishing());
    }

    @Test
    public void aboutFollowsTheOfficialWeibo() throws Exception {
        // A stored token that the server says has expired: the user signs in again, then follows.
        WeiboAuthPrefs.saveSession(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("2.old", "3600"), SsoHandler.LOCAL_UID);
        // Listing "2.old" in the server's expired_tokens.txt makes the token stored under
        // SsoHandler.LOCAL_UID be refused on the first request.
        Files.write(new File(server.getDataDir(), "share/expired_tokens.txt").toPath(), "2.old".getBytes("UTF-8"));
        AboutActivity about = openAbout();
        tap(about, R.id.btn_focus_weibo);
        // The first tap shows the expired-session toast, signs in again and then follows; the
        // second tap finds the follow already made.
        ShareRig.runUntil(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("授权已失效，请重新登录"));
        tap(about, R.id.btn_focus_weibo);
        ShareRig.runUntil(() -> "你已经关注啦！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weixinTipsCopyTheNameAndOpenWeixin() throws Exception {
        AboutActivity about = openAbout();
        tap(about, R.id.btn_focus_weixin);
        // With no WeChat installed, the copy button still puts the name on the clipboard.
        dialog(about, "tips").findViewById(R.id.btn_tips_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("表情工厂", clipboard.getText().toString());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm with the shadow package manager lets the tips
        // dialog's WeChat button launch it.
        shadowOf(about.getPackageManager()).installPackage(weixin);
        tap(about, R.id.btn_focus_weixin);
        dialog(about, "tips").findViewById(R.id.btn_tips_weixin).performClick();
        assertEquals("com.tencent.mm", shadowOf(about).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void secretPageLinksOpenTheAppScreens() throws Exception {
        // Built without an intent, just to reach the WebViewClient that handles the bqgc links.
        LittleSecretActivity page = Robolectric.buildActivity(LittleSecretActivity.class).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // shouldOverrideUrlLoading returns true for every bqgc link, even one that opens nothing;
        // "sticker" starts MakeFaceActivity with EXTRA_FROM 17.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "bqgc://sticker"));
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MakeFaceActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(17, camera.getIntExtra("EXTRA_FROM", 0));

        // The target is carried URL-encoded in the link parameter and is decoded into the
        // ACTION_VIEW intent's data.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "bqgc://browser?link=http%3A%2F%2Fexpression.example%2F"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://expression.example/", browser.getDataString());
        // a browser link without its target opens nothing
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "bqgc://browser"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // Back on the secret page finishes it.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
