/*
 * Saves one sticker and one comic to disk, then opens FacePhotoActivity and taps the first grid
 * item to get that item's share dialog. What reaches WeChat is checked through WXAPIFactory.SENT
 * and ShareRig.lastSentToWeChat. One test shares the sticker to a chat as an emoji and the comic
 * to Moments as an image. The other enters through WXEntryActivity with a transaction, so the
 * chosen sticker answers WeChat's request and the photo screen finishes.
 */
package com.renvozo.facemytest1.sharedialog;

import static com.renvozo.facemytest1.sharedialog.ShareRig.lastSentToWeChat;
import static com.renvozo.facemytest1.sharedialog.ShareRig.run;
import static com.renvozo.facemytest1.sharedialog.ShareRig.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renvozo.core.GifExporter;
import com.renvozo.facemytest1.FacePhotoActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The saved stickers and comics ("my stickers") shared from their preview dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String gif;
    private FacePhotoActivity photos;

    @Before
    public void saveAStickerAndAComic() throws Exception {
        ShareRig.installWeChatAndQq();
        // The three folders are emptied and recreated so each test starts with exactly one sticker
        // and one comic, which openFirst relies on when it taps item 0.
        for (String dir : new String[] {AppConfig.emotionDir, AppConfig.hiddenEmotionDir, AppConfig.rootDir + "/漫画"}) {
            FileUtils.deleteDirectoryByPath(dir);
            new File(dir).mkdirs();
        }
        // The sticker is exported as a .mtg file in the hidden emotion folder; later this path is
        // compared with the emojiPath sent to WeChat.
        gif = AppConfig.hiddenEmotionDir + "/1.mtg";
        GifExporter.export(FileUtils.getFileName(ShareRig.makeSticker()), gif);
        ShareRig.picture(new File(AppConfig.rootDir + "/漫画/1.png"), 2);
    }

    /**
     * Depth-first search for the first GridView that is shown, skipping grids that are present but
     * hidden; returns null if none is on screen.
     */
    private static GridView shownGrid(View view) {
        if (view instanceof GridView && view.isShown()) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = shownGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    /** Taps the first picture of the page shown and gives back its share dialog's view. */
    private View openFirst() throws Exception {
        // The first wait lets the grid fill before the click; the second lets the fragment tagged
        // "dialog" appear.
        run(500);
        GridView grid = shownGrid(photos.getWindow().getDecorView());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        run(300);
        return ((DialogFragment) photos.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
                .getWindow().getDecorView();
    }

    private static void tap(View dialog, int id) throws Exception {
        // Records the count of sent messages so the wait ends only on a new one, and an earlier
        // share cannot satisfy it.
        final int sent = WXAPIFactory.SENT.size();
        Thread.sleep(650); // past the dialogs' guard against double taps
        dialog.findViewById(id).performClick();
        runUntil(() -> WXAPIFactory.SENT.size() > sent);
    }

    @Test
    public void savedStickerGoesToAWeChatChatAsEmojiAndAComicToMoments() throws Exception {
        photos = Robolectric.buildActivity(FacePhotoActivity.class).setup().get();
        View preview = openFirst();
        // Waits until GifCache holds an entry for the gif, which shows the preview has loaded it.
        runUntil(() -> GifCache.getInstance().get(gif) != null); // shown
        tap(preview, R.id.btn_share2weixin);
        assertEquals(gif, ((WXEmojiObject) ((SendMessageToWX.Req) lastSentToWeChat()).message.mediaObject).emojiPath);

        // Switching to the comic page makes shownGrid find the comic grid, whose first item is
        // 1.png.
        photos.findViewById(R.id.btn_face_photo_commic).performClick();
        tap(openFirst(), R.id.btn_share2timeline);
        SendMessageToWX.Req req = (SendMessageToWX.Req) lastSentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(AppConfig.rootDir + "/漫画/1.png", ((WXImageObject) req.message.mediaObject).imagePath);
    }

    @Test
    public void weChatAskingForAStickerGetsTheOneChosen() throws Exception {
        // Only create() is run; the entry activity starts FacePhotoActivity, whose intent is taken
        // from the application's started activities.
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_TRANSACTION, "wx-1")).create();
        photos = Robolectric.buildActivity(FacePhotoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View preview = openFirst();
        runUntil(() -> GifCache.getInstance().get(gif) != null);
        // This button answers with a GetMessageFromWX.Resp carrying the request's transaction
        // "wx-1" and the sticker as an emoji, then finishes the photo screen.
        tap(preview, R.id.btn_share2ThirdApp4req);
        GetMessageFromWX.Resp answer = (GetMessageFromWX.Resp) lastSentToWeChat();
        assertEquals("wx-1", answer.transaction);
        assertEquals(gif, ((WXEmojiObject) answer.message.mediaObject).emojiPath);
        assertTrue(photos.isFinishing());
    }
}
