/*
 * Runs NetClient, HttpRequester and FileUploader against a JDK HttpServer on a free loopback port
 * that is created anew for each test. /echo replies with the method, raw query and body, so the
 * tests can check exactly what was sent. /slow blocks until it is released, so a request can be
 * cancelled while it is still waiting. Two latches link the /slow handler with the test thread,
 * and stopServer always releases the handler before stopping the server.
 */
package com.renvozo.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetClientTest {
    private HttpServer server;
    private String base;
    /**
     * Counted down when /slow is entered, so the cancel test knows the request has reached the
     * server before it cancels it.
     */
    private final CountDownLatch slowEntered = new CountDownLatch(1);
    /**
     * Released by stopServer; until then a /slow handler waits, for at most 10 seconds.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                // getRawQuery() is null when there is no query, which is why the expected strings
                // contain "null". A GET has an empty body, which leaves a trailing space: "GET
                // id=7 ".
                reply(exchange, exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body);
            }
        });
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                slowEntered.countDown();
                try {
                    // The timeout bounds how long a handler thread can block if a test never
                    // releases it.
                    slowRelease.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the server's thread can still see the
                    // interrupt.
                    Thread.currentThread().interrupt();
                }
                reply(exchange, "late");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Releases any waiting /slow handler first so it can reply and end. stop(0) does not wait
        // for running exchanges.
        slowRelease.countDown();
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndRequestPostsFormAndBothReturnTheBody() {
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("id", 7);
        // The Integer value is turned into the query "id=7". The body is empty, which leaves the
        // trailing space.
        assertEquals("GET id=7 ", NetClient.getInstance().get(base + "/echo", query));

        HashMap<String, String> form = new HashMap<String, String>();
        form.put("text", "a b&c");
        // request() posts the map form-encoded: the space becomes '+' and '&' becomes %26. The URL
        // has no query, hence "null".
        assertEquals("POST null text=a+b%26c", NetClient.getInstance().request(base + "/echo", form));
        // With no parameters, HttpRequester sends a plain GET with no query and no body.
        assertEquals("GET null ", HttpRequester.getInstance().request(base + "/echo", null, null));
    }

    @Test
    public void uploadSendsFieldsAndFileAsMultipartWithProgressTo100() throws IOException {
        File file = File.createTempFile("upload", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
        out.close();
        final List<Long> progress = new ArrayList<Long>();
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("campaign_id", 3);

        String reply = FileUploader.getInstance().upload(base + "/echo", fields,
                Collections.singletonMap("uploadfile", file), new ProgressListener() {
                    @Override
                    public void onProgress(long percent) {
                        progress.add(percent);
                    }
                });

        // A multipart body begins with its boundary, which starts with "--".
        assertTrue(reply, reply.startsWith("POST null --"));
        // Each part's headers end with a blank line (CRLF CRLF), followed by the value and a CRLF
        // before the next boundary.
        assertTrue(reply, reply.contains("name=\"campaign_id\"\r\n\r\n3\r\n"));
        assertTrue(reply, reply.contains("name=\"uploadfile\"; filename=\"" + file.getName() + "\""));
        assertTrue(reply, reply.contains("\r\n\r\nPNGDATA\r\n"));
        // Only the last progress value is fixed at 100; how many reports come before it and their
        // values are not checked.
        assertEquals(Long.valueOf(100), progress.get(progress.size() - 1));
        file.delete();
    }

    @Test
    public void noResponseGivesNull() {
        // The server is stopped before the request, so the connection fails and request() must
        // return null rather than throw.
        server.stop(0);
        assertNull(NetClient.getInstance().request(base + "/echo", null));
    }

    @Test
    public void cancelByUrlEndsTheRunningRequestWithNull() throws Exception {
        // An array lets the anonymous thread write the result. "unset" tells a call that never
        // returned apart from one that returned null.
        final String[] result = {"unset"};
        Thread request = new Thread() {
            @Override
            public void run() {
                result[0] = NetClient.getInstance().get(base + "/slow", new HashMap<String, Object>());
            }
        };
        request.start();
        // Waiting for the handler guarantees the cancel hits a request that is already running,
        // not one that has not started.
        assertTrue(slowEntered.await(5, TimeUnit.SECONDS));

        // The cancel is matched by the same URL string that was passed to get().
        NetClient.getInstance().cancelRequest(base + "/slow");
        request.join(5000);

        // The server holds /slow until stopServer, so the thread can only end within the 5-second
        // join if the cancel unblocked it.
        assertEquals(false, request.isAlive());
        assertNull(result[0]);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count, so multi-byte text is sent
        // in full.
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads until read() returns -1 at the end of the request body.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
