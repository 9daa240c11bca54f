/*
 * Opens ShareDialogFragment over a set-up ChooseFaceActivity on a sticker built by ShareRig, taps
 * one share button, then runs the main looper until the app's worker threads report back. Before
 * each test a fresh AppServer is started and used as proxy, and WeChat and QQ are registered with
 * the package manager; after each test the server is stopped. Results are read from
 * WXAPIFactory.SENT, the activities the app started, toasts and files under the server's data
 * directory. open must come first in a test, since it sets controller, chooser and dialog, and
 * savedPath reads the dialog's gifPath.
 */
package com.renvozo.facemytest1.sharedialog;

import static com.renvozo.facemytest1.sharedialog.ShareRig.lastSentToWeChat;
import static com.renvozo.facemytest1.sharedialog.ShareRig.posts;
import static com.renvozo.facemytest1.sharedialog.ShareRig.run;
import static com.renvozo.facemytest1.sharedialog.ShareRig.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.alipay.android.api.b;
import com.alipay.android.api.c;
import com.renvozo.facemytest1.ChooseFaceActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.materials.UploadFileDao;
import com.renvozo.facemytest1.utils.share.ShareUtil;
import com.renvozo.facemytest1.wxapi.WXEntryActivity;
import com.renvozo.server.AppServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A made sticker shared from the chooser's share dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private ActivityController<ChooseFaceActivity> controller;
    private ChooseFaceActivity chooser;
    private ShareDialogFragment dialog;

    @Before
    public void start() throws Exception {
        // A new server each test; with useAsProxy the tests can find what the app sent in its data
        // directory, as the uploads and share folders checked below show.
        server = AppServer.start();
        server.useAsProxy();
        ShareRig.installWeChatAndQq();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the dialog as a tap on a sticker of the chooser does (ThemePageFragment). */
    private void open(Intent intent) throws Exception {
        // setup() takes the chooser through create, start and resume, so its fragment manager can
        // show the dialog.
        controller = Robolectric.buildActivity(ChooseFaceActivity.class, intent).setup();
        chooser = controller.get();
        ShareDialogFragment.newInstance(ShareRig.makeSticker(), false).show(chooser.getSupportFragmentManager(), "gifDialog");
        // DialogFragment.show only commits a transaction, so the looper must run before
        // findFragmentByTag can return the dialog and before its pages exist.
        run(300);
        dialog = (ShareDialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("gifDialog");
    }

    /** Taps once the dialog's guard against double taps (600 ms) has passed. */
    private static void tap(View page, int id) throws Exception {
        // Real time is slept, not looper time: 650 ms leaves 50 ms over the guard, so taps in a
        // row, such as the two Moments shares, are each accepted.
        Thread.sleep(650);
        page.findViewById(id).performClick();
    }

    private static void awaitWeChat(final int sent) throws Exception {
        // sent is the count read before the tap; read afterwards, it could already include the new
        // request and leave this waiting the full 60 s.
        runUntil(() -> WXAPIFactory.SENT.size() > sent);
    }

    private String savedPath() {
        // Null until the dialog has saved its sticker, which is why the QQ test polls it.
        return GifCache.getInstance().getSavedPath(dialog.gifPath);
    }

    @Test
    public void savesTheStickerThenSendsItToAWeChatChatAndShowsWeChatsReply() throws Exception {
        // Turned on before the chooser opens, so that its return from WeChat can show the fragment
        // tagged little that is checked at the end.
        SettingStore.getInstance().setCallLittleSecret(true);
        open(new Intent(app, ChooseFaceActivity.class));
        final Button save = (Button) dialog.firstPage.findViewById(R.id.btn_save2ablum);
        tap(dialog.firstPage, R.id.btn_save2ablum);
        // The save runs off the main thread; the button turning disabled marks its end, after
        // which its text and the written file are checked.
        runUntil(() -> !save.isEnabled());
        assertEquals("已保存到相册", save.getText().toString());
        assertTrue(new File(savedPath()).length() > 0);

        int sent = WXAPIFactory.SENT.size();
        tap(dialog.firstPage, R.id.btn_share2weixin);
        awaitWeChat(sent);
        SendMessageToWX.Req req = (SendMessageToWX.Req) lastSentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The chat share sends the saved copy as an emoji, by its path, so it has to run after the
        // save.
        assertEquals(savedPath(), ((WXEmojiObject) req.message.mediaObject).emojiPath);
        // The chooser is paused as when WeChat takes the screen; WXEntryActivity is then built
        // from the intent the app last started, and its create alone brings the sent toast.
        controller.pause();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
        run(100);
        assertEquals(app.getString(R.string.share_sendSuccess), ShadowToast.getTextOfLatestToast());
        // back from WeChat, the first successful share ever points to the little secret
        controller.resume().postResume();
        run(100);
        assertTrue(chooser.getSupportFragmentManager().findFragmentByTag("little") != null);
    }

    @Test
    public void momentsGetALinkToTheStickerUploadedOnce() throws Exception {
        open(new Intent(app, ChooseFaceActivity.class));
        // Two shares of one sticker: each gets a link under the server's uploads path, yet only
        // one file is stored, so the second share reuses the first upload. The link is the
        // assertion message, shown if the check fails.
        for (int i = 0; i < 2; i++) {
            int sent = WXAPIFactory.SENT.size();
            tap(dialog.firstPage, R.id.btn_share2timeline);
            awaitWeChat(sent);
            SendMessageToWX.Req req = (SendMessageToWX.Req) lastSentToWeChat();
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
            assertTrue(link, link.startsWith("http://expression.example/uploads/"));
        }
        assertEquals(1, new File(server.getDataDir(), "uploads").list().length);
    }

    @Test
    public void momentsLinkToAnUploadedPictureThatCannotBeDecodedGoesWithoutAThumbnail() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes it: null
        File bad = new File(app.getFilesDir(), "bad.gif");
        Files.write(bad.toPath(), "not a picture".getBytes("UTF-8"));
        // Recording an upload for the file beforehand lets the timeline share take that link
        // without uploading the undecodable bytes.
        UploadFileDao.saveUpload(bad.getPath(), "http://expression.example/uploads/bad.gif");
        int sent = WXAPIFactory.SENT.size();
        // Called straight on a bare Activity; the count is checked without running the looper, so
        // this request is sent within the call.
        ShareUtil.shareToWeixinTimeline(Robolectric.buildActivity(Activity.class).setup().get(), bad.getPath(), -1, null);
        assertEquals(sent + 1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) lastSentToWeChat();
        assertEquals("http://expression.example/uploads/bad.gif", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The picture decodes to null, and the link still goes out, only with no thumbnail.
        assertNull(req.message.thumbData);
    }

    @Test
    public void qqGetsTheSavedSticker() throws Exception {
        open(new Intent(app, ChooseFaceActivity.class));
        tap(dialog.firstPage, R.id.btn_share2qq);
        // The QQ share saves the sticker first; the short run after the path appears lets the send
        // intent be started.
        runUntil(() -> savedPath() != null);
        run(100);
        Intent send = shadowOf(chooser).getNextStartedActivity();
        // The intent targets the JumpActivity that ShareRig registered for image ACTION_SEND, with
        // the saved file's Uri as the stream.
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", send.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(savedPath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void weiboQzoneAndTencentWeiboSignInThenPostFromTheComposeScreen() throws Exception {
        open(new Intent(app, ChooseFaceActivity.class));
        // Index i pairs a page, a button and a server folder; the Tencent Weibo button sits on the
        // second page, and the compose screens expect shareType 1001, 1002 and 1003 in this order.
        View[] pages = {dialog.firstPage, dialog.firstPage, dialog.secondPage};
        int[] buttons = {R.id.btn_share2weibo, R.id.btn_share2qzone, R.id.btn_share2tencent};
        String[] folders = {"weibo", "qzone", "tweet"};
        for (int i = 0; i < buttons.length; i++) {
            tap(pages[i], buttons[i]);
            final Intent[] started = new Intent[1];
            // A one-slot array carries the intent out of the lambda, which may only capture
            // effectively final locals; the started intent is consumed as it is read, so it is
            // kept here rather than fetched again.
            runUntil(() -> (started[0] = shadowOf(chooser).getNextStartedActivity()) != null);
            Intent compose = started[0];
            assertEquals(1001 + i, compose.getIntExtra("shareType", 0));
            Robolectric.buildActivity(com.renvozo.facemytest1.utils.share.SinaOrQzoneShareActivity.class, compose)
                    .setup().get().findViewById(R.id.topbar_share).performClick();
            // The success view is looked up in the latest dialog, the one shown while posting.
            final View success = ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_success);
            runUntil(() -> success.getVisibility() == View.VISIBLE);
            // One picture per platform folder, and after the loop three posts in the server log.
            assertEquals(1, new File(server.getDataDir(), "share/" + folders[i]).list().length);
        }
        assertEquals(3, posts(server).size());
    }

    @Test
    public void alipayAskingForAStickerGetsItAndTheAppCloses() throws Exception {
        // The test expects this extra's value, and the saved sticker's bytes, in the last entry
        // added to c.SENT, and the chooser to finish after answering.
        open(new Intent(app, ChooseFaceActivity.class).putExtra("ZHIFUBAO_TRANSATION", "alipay-1"));
        int sent = c.SENT.size();
        // This button is reached through the dialog window's decor view, not through firstPage
        // like the others.
        tap(dialog.getDialog().getWindow().getDecorView(), R.id.btn_share2ThirdApp4req);
        runUntil(() -> c.SENT.size() > sent);
        run(100);
        b answer = c.SENT.get(c.SENT.size() - 1);
        assertEquals("alipay-1", answer.a);
        assertArrayEquals(Files.readAllBytes(new File(savedPath()).toPath()), answer.e);
        assertTrue(chooser.isFinishing());
    }
}
