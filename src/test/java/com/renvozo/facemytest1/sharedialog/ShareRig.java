/*
 * Static helpers with no state of their own, used by the share dialog tests and the compose screen
 * tests. run and runUntil pair each step of Robolectric's paused main looper with a real sleep,
 * because results come from worker threads that need wall-clock time before they post back to that
 * looper. makeSticker needs FaceProcessor and GifCache, while lastSentToWeChat and posts only read
 * what the app left in WXAPIFactory.SENT and in the server's data directory.
 */
package com.renvozo.facemytest1.sharedialog;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.core.FaceProcessor;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.server.AppServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the share tests share: the main looper run while worker threads finish, WeChat and QQ
 * installed (the SDK stand-ins look for them), a sticker made as the chooser makes it, and what
 * reached WeChat or the stand-in server.
 */
public final class ShareRig {
    private ShareRig() {
    }

    /** Runs the main looper, its clock moving along, for about ms of real time. */
    public static void run(int ms) throws InterruptedException {
        // Steps of 50 ms, rounding ms up: run(100) is two steps, run(120) three, run(0) none. Each
        // step moves the looper clock 50 ms, running whatever has become due, then sleeps 50 ms.
        for (int i = 0; i < ms; i += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until done holds (worker threads reporting back), for at most 60 s. */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        // done is checked before every step, so a condition already true returns at once; 1200
        // steps of 50 ms make the 60 s limit, and the AssertionError fails the test like a failed
        // assert.
        for (int i = 0; !done.call(); i++) {
            if (i == 1200) {
                throw new AssertionError("still waiting after 60 s");
            }
            run(50);
        }
    }

    public static void installWeChatAndQq() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        pm.installPackage(weChat);
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        pm.addActivityIfNotPresent(qq);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        pm.addIntentFilterForActivity(qq, send);
    }

    /** A picture file: a strip of frames, as a sticker file holds them. */
    public static File picture(File file, int frames) throws Exception {
        // Frames are 64 px squares side by side, so two frames make a 128 by 64 strip; the blue
        // fill keeps the PNG non-empty, and the quality value does not matter for lossless PNG.
        Bitmap strip = Bitmap.createBitmap(64 * frames, 64, Bitmap.Config.ARGB_8888);
        strip.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        strip.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A sticker as the chooser makes it: the head drawn into a sticker file, kept in GifCache. */
    public static String makeSticker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File head = picture(new File(app.getCacheDir(), "head.png"), 1);
        File sticker = picture(new File(app.getFilesDir(), "1.EFC"), 2);
        FaceProcessor.init(app);
        // FaceProcessor is set up and the head loaded before createFaceData, which draws that head
        // into the sticker; the result is cached under the file name and the path is returned.
        FaceProcessor.getInstance().loadHeadFromPath(head.getPath());
        GifCache.getInstance().put(sticker.getName(),
                FaceProcessor.createFaceData(sticker.getPath(), sticker.getName(), false));
        return sticker.getPath();
    }

    /** The last request or answer the app sent to WeChat. */
    public static Object lastSentToWeChat() {
        // Throws when nothing has been sent, so callers first wait for a new entry.
        return WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    }

    /** The posts (Weibo statuses, Qzone photos, QQ tweets) the stand-in server kept, oldest first. */
    public static List<JSONObject> posts(AppServer server) throws Exception {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        File log = new File(server.getDataDir(), "share/posts.txt");
        // A missing log gives an empty list, which the test of a picture that can't be posted
        // relies on; each line is one JSON object.
        if (log.exists()) {
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                posts.add(new JSONObject(line));
            }
        }
        return posts;
    }
}
