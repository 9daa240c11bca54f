/*
 * Drives ImageFetcher end to end against a local file and a loopback HTTP server, recording
 * listener callbacks as strings. A 200x200 PNG is written to the cache dir and served for every
 * URL. Each load builds a fresh fetcher on the shared disk cache and polls until a callback
 * arrives. The expected trace shows three things: decoding scales to the 50 px size given to the
 * fetcher, a second load of a URL is served from disk without a second request, and a URL never
 * fetched fails once the server is stopped.
 */
package com.renvozo.facemytest1.bitmapfun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.renvozo.util.bitmapfun.loader.ImageLoadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetcherTest {
    /**
     * Callback trace shared by the listener and the load helper: "loaded <width>" for each
     * success, "failed" for each failure.
     */
    private final List<String> events = new ArrayList<String>();

    private final ImageLoadListener listener = new ImageLoadListener() {
        @Override
        public void onLoading(boolean loading) {
        }

        @Override
        public void onLoadCompleted(ImageView imageView, Drawable drawable) {
            // The intrinsic width records the decoded size, so 200 becoming 50 proves the fetcher
            // scaled the image.
            events.add("loaded " + drawable.getIntrinsicWidth());
        }

        @Override
        public void onLoadFailed() {
            events.add("failed");
        }
    };

    @Test
    public void loadsFilesAndUrlsScaledAndServesAUrlAgainFromTheDiskCache() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "head.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final byte[] png = Files.readAllBytes(file.toPath());
        // Counts requests that reach the server; it is atomic because the handler runs on the
        // server's own thread, not the test thread.
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                exchange.sendResponseHeaders(200, png.length);
                OutputStream body = exchange.getResponseBody();
                body.write(png);
                body.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        load(activity, file.getPath());
        load(activity, base + "/thumb.png");
        // Same URL again with a new fetcher whose memory cache is empty, so this result must come
        // from the disk cache, which keeps hits at 1.
        load(activity, base + "/thumb.png");
        server.stop(0);
        // With the server stopped, a URL not yet cached cannot be fetched and must end in
        // "failed".
        load(activity, base + "/other.png");

        assertEquals("[loaded 50, loaded 50, loaded 50, failed]", events.toString());
        assertEquals(1, hits.get());
    }

    /** A fresh fetcher (empty memory cache) on the same disk cache, as a new screen would have. */
    private void load(FragmentActivity activity, String path) throws InterruptedException {
        // 50 is the requested size; the 200 px source decodes to 50 wide, as the trace expects.
        ImageFetcher fetcher = new ImageFetcher(activity, 50);
        fetcher.addImageCache(activity, "test", 0.1f);
        int before = events.size();
        fetcher.loadImage(path, new ImageView(activity), listener);
        // Polls up to 500 times at 10 ms each, about 5 s, idling the main looper every round so
        // results posted back from the worker get delivered.
        for (int i = 0; i < 500 && events.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if no callback arrived within the poll limit.
        assertTrue(events.size() > before);
    }
}
