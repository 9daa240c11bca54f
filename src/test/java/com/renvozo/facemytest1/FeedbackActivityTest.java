package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.server.AppServer;
import com.renvozo.util.app.BaseApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedbackActivityTest {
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

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private static List<String> received() throws Exception {
        File file = new File(server.getDataDir(), "feedback.txt");
        return file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList();
    }

    private static FeedbackActivity send(String text) throws Exception {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText(text);
        activity.findViewById(R.id.btn_feedback_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.isSending;
            }
        });
        return activity;
    }

    @Test
    public void sentFeedbackReachesTheServerAndTheScreenCloses() throws Exception {
        FeedbackActivity activity = send("贴纸太少了");

        assertTrue(received().contains("贴纸太少了"));
        assertNull(SettingStore.getInstance().getFeedbackInfo());
        assertEquals("发送成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsentFeedbackIsKeptAndResentAtTheNextStart() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        FeedbackActivity activity;
        try {
            activity = send("保存失败");
        } finally {
            server.useAsProxy();
        }
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("保存失败", SettingStore.getInstance().getFeedbackInfo());

        Robolectric.buildActivity(MainActivity.class).setup();   // the next start resends it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SettingStore.getInstance().getFeedbackInfo() == null;
            }
        });
        assertTrue(received().contains("保存失败"));
    }
}
