/*
 * Shows UnlockDialog on a set-up ChooseFaceActivity, taps its share button and checks that the
 * matching unlock flag in SettingStore turns true and a fragment tagged unlock appears. Type 1
 * shares to WeChat Moments and unlocks only once the chooser resumes after WeChat's reply; type 2
 * posts to Weibo through the local AppServer and unlocks without the app being left.
 */
package com.renvozo.facemytest1.sharedialog;

import static com.renvozo.facemytest1.sharedialog.ShareRig.lastSentToWeChat;
import static com.renvozo.facemytest1.sharedialog.ShareRig.posts;
import static com.renvozo.facemytest1.sharedialog.ShareRig.run;
import static com.renvozo.facemytest1.sharedialog.ShareRig.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.renvozo.facemytest1.ChooseFaceActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.wxapi.WXEntryActivity;
import com.renvozo.server.AppServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Locked stickers unlocked by sharing the app to WeChat Moments or Weibo. */
@RunWith(RobolectricTestRunner.class)
public class UnlockDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private ActivityController<ChooseFaceActivity> chooser;

    @Before
    public void start() throws Exception {
        server = AppServer.start();
        server.useAsProxy();
        ShareRig.installWeChatAndQq();
        // Both flags start false in each test, so a true flag can only come from the share under
        // test; the chooser is built after them and after WeChat is registered.
        SettingStore.getInstance().setUnlockWeixin(false);
        SettingStore.getInstance().setUnlockWeibo(false);
        chooser = Robolectric.buildActivity(ChooseFaceActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the dialog of a locked sticker (ThemePageFragment) and taps its share button. */
    private void unlockBySharing(int type) throws Exception {
        UnlockDialog.newInstance(type).show(chooser.get().getSupportFragmentManager(), "lockDialog");
        // Lets the show commit so the fragment can be found by its tag before the button is
        // clicked.
        run(300);
        ((UnlockDialog) chooser.get().getSupportFragmentManager().findFragmentByTag("lockDialog")).getDialog()
                .findViewById(R.id.share_unlock).performClick();
    }

    private boolean unlockedShown() {
        return chooser.get().getSupportFragmentManager().findFragmentByTag("unlock") != null;
    }

    @Test
    public void weChatMomentsShareUnlocksWhenTheAppComesBack() throws Exception {
        final int sent = WXAPIFactory.SENT.size();
        unlockBySharing(1);
        runUntil(() -> WXAPIFactory.SENT.size() > sent);
        SendMessageToWX.Req req = (SendMessageToWX.Req) lastSentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // Moments get a webpage link for the app rather than the sticker, and unlike the
        // undecodable case it carries a thumbnail.
        assertEquals("http://mobile.example/mobile/?weixin", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);

        chooser.pause();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
        run(100);
        // WeChat's reply alone leaves the flag false; it is set only after the chooser resumes, so
        // pausing and then resuming in this order is needed.
        assertFalse(SettingStore.getInstance().isUnlockWeixin());
        chooser.resume().postResume();
        run(300);
        assertTrue(SettingStore.getInstance().isUnlockWeixin());
        assertTrue(unlockedShown());
    }

    @Test
    public void weiboShareThroughTheAppServerUnlocks() throws Exception {
        unlockBySharing(2);
        // Nothing to wait for but the unlock fragment; the flag and the first post's text are read
        // after it shows.
        runUntil(this::unlockedShown);
        assertTrue(SettingStore.getInstance().isUnlockWeibo());
        assertEquals("来做一个自己的动态表情吧", posts(server).get(0).getString("text"));
    }
}
