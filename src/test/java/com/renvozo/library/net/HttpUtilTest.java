/*
 * Exercises HttpUtil's synchronous download and string fetch against a local AppServer that is
 * started once for the whole class. The bytes fetched from ZIP_URL are expected to equal
 * materials/1/theme1.zip in the server's data directory. The Events callback records connect,
 * status, error and cancel calls in order, and keeps only the last progress percent. Each test
 * compares that list and the ResultMessage result code with the expected sequence. The cases are
 * resuming a partial file, cancelling from inside the status callback, a 404, and a refused
 * connection.
 */
package com.renvozo.library.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.renvozo.library.net.core.ResultMessage;
import com.renvozo.server.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest
{
    private static final String ZIP_URL = "http://content.example/materials/files/1/theme1.zip";
    /**
     * Static and shared by every test; started in startServer and stopped in stopServer, so tests
     * must not stop or reconfigure it.
     */
    private static AppServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = AppServer.start();
        // Runs before any test sends a request, because the tests rely on the content.example URLs
        // being answered by this server.
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    /** Records the callback events in order. */
    static class Events extends HttpUtil.HttpHandlerCallBack
    {
        final List<String> list = new ArrayList<String>();
        int lastPercent = -1;

        @Override
        public void onConnected(int httpId)
        {
            // A non-positive id is recorded as a different entry, so the list comparisons also
            // check that every request gets a positive httpId.
            list.add(httpId > 0 ? "connected" : "connected with bad id");
        }

        @Override
        public void onHTTPStatus(int httpId, int statusCode)
        {
            list.add("status " + statusCode);
        }

        @Override
        public void onProcessUpdate(int httpId, int percent)
        {
            // Progress is kept out of the list, so the ordered comparisons do not depend on how
            // many progress updates a transfer produces.
            lastPercent = percent;
        }

        @Override
        public void onProcessError(int httpId, int errorCode, Exception e)
        {
            list.add("error " + errorCode);
        }

        @Override
        public void onProcessCancel(int httpId)
        {
            list.add("cancel");
        }
    }

    private byte[] zip() throws Exception
    {
        return Files.readAllBytes(new File(server.getDataDir(), "materials/1/theme1.zip").toPath());
    }

    @Test
    public void downloadResumesFromTheStoredBytes() throws Exception
    {
        byte[] zip = zip();
        // The first half is already stored, its first byte marked: a resumed transfer keeps it.
        byte[] stored = Arrays.copyOf(zip, zip.length / 2);
        // Inverting the first byte guarantees it differs from the server's copy. If the download
        // restarted from byte 0 instead of appending, got[0] would become zip[0] and the check
        // after the download would fail.
        stored[0] = (byte) ~zip[0];
        File file = tmp.newFile("theme1.zip");
        Files.write(file.toPath(), stored);

        Events events = new Events();
        ResultMessage result = HttpFactory.getHttpGetUtil().syncDownloadFile(RuntimeEnvironment.getApplication(),
                ZIP_URL, file.getPath(), events);

        assertEquals(0, result.getResult());
        // 206 is HTTP Partial Content, so the request asked for a range that starts after the
        // stored half.
        assertEquals(Arrays.asList("connected", "status 206"), events.list);
        assertEquals(100, events.lastPercent);
        byte[] got = Files.readAllBytes(file.toPath());
        assertEquals(stored[0], got[0]);
        // Once the marked byte is restored, the whole file must equal the server's zip. This shows
        // the second half was appended exactly after the stored half, with nothing repeated or
        // missing.
        got[0] = zip[0];
        assertArrayEquals(zip, got);
    }

    @Test
    public void cancelStopsTheDownloadBeforeTheCallReturns() throws Exception
    {
        File file = new File(tmp.getRoot(), "theme1.zip");
        Events events = new Events()
        {
            @Override
            public void onHTTPStatus(int httpId, int statusCode)
            {
                super.onHTTPStatus(httpId, statusCode);
                // Cancelling inside the status callback happens on the downloading call's own
                // thread, before the body is read. That is why the call returns CANCELLED rather
                // than finishing.
                HttpUtil.cancelDownload(httpId);
            }
        };
        ResultMessage result = HttpFactory.getHttpGetUtil().syncDownloadFile(RuntimeEnvironment.getApplication(),
                ZIP_URL, file.getPath(), events);

        assertEquals(ResultMessage.CANCELLED, result.getResult());
        // The file does not exist yet, so a full 200 response is expected. Cancel is reported
        // after the status line, and no error entry is added for it.
        assertEquals(Arrays.asList("connected", "status 200", "cancel"), events.list);
        // The file may not exist at all, in which case length() is 0, which still passes.
        assertTrue(file.length() < zip().length);
    }

    @Test
    public void failedRequestsReportTheirError() throws Exception
    {
        Events missing = new Events();
        ResultMessage result = HttpFactory.getHttpGetUtil().syncGetString(RuntimeEnvironment.getApplication(),
                "http://content.example/materials/files/1/none.zip", missing);
        // For an HTTP failure the result code is the status code itself, and the same number is
        // passed to onProcessError.
        assertEquals(404, result.getResult());
        assertEquals(Arrays.asList("connected", "status 404", "error 404"), missing.list);

        int closedPort;
        // Binding port 0 takes a free port. Closing the socket when the try block ends leaves that
        // port with no listener, so the connection below is refused.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        Events refused = new Events();
        result = HttpFactory.getHttpGetUtil().syncGetString(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + closedPort + "/", refused);
        assertEquals(-1, result.getResult());
        // onConnected is still reported although the socket is refused, so it marks the attempt
        // rather than an established connection. No status entry appears because no response
        // arrived.
        assertEquals(Arrays.asList("connected", "error -1"), refused.list);
    }
}
