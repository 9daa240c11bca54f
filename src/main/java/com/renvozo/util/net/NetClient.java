/*
 * Sends HTTP requests synchronously on the calling thread through one shared NetClient. Each
 * public method shapes a request (a query string, a form body or multipart parts) and hands it to
 * execute. execute registers the connection under a caller key in the running map, writes any body
 * through writeBody, reads the reply with readAll, and unregisters the connection in finally.
 * cancelRequest shares only that map with execute: it removes a key's set and disconnects its
 * connections, and execute answers null once its connection is gone from the set. Bodies travel as
 * bytes; toText turns them into UTF-8 text for the String methods.
 */
package com.renvozo.util.net;

import com.renvozo.util.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HTTP client on HttpURLConnection (so the JVM's proxy settings apply). Every call returns the
 * response body, or null when no response came or the request was cancelled; none throws a checked
 * exception. A running request is cancelled by the URL it was started with.
 */
public class NetClient {
    /**
     * Milliseconds to establish the connection; each read may then wait up to READ_TIMEOUT between
     * bytes, and a timeout ends as an exception that execute turns into null.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Created lazily under the class lock in getInstance, so all callers share one running map.
     */
    private static NetClient instance;

    /** Connections in flight, by the URL their caller started them with. */
    private final Map<String, Set<HttpURLConnection>> running = new HashMap<String, Set<HttpURLConnection>>();

    public static synchronized NetClient getInstance() {
        if (instance == null) {
            instance = new NetClient();
        }
        return instance;
    }

    /** GET with params appended to url as a query; cancelled by url. */
    public String get(String url, Map<String, ?> params) {
        String query = encode(params);
        // For url "base?x=1" and params {q=1}, url already holds '?', so the query is joined with
        // '&' to give "base?x=1&q=1"; for url "base" the result is "base?q=1". Null or empty
        // params leave url unchanged.
        String fullUrl = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        // The key given to execute is the bare url, not fullUrl, so cancelRequest must be given
        // the url without the query.
        return toText(execute(url, fullUrl, null, null, null));
    }

    /** GET when params is null, else a form POST of params. */
    public String request(String url, Map<String, ?> params) {
        // Null params sends a GET; an empty map still goes out as a POST with an empty body.
        if (params == null) {
            return toText(execute(url, url, null, null, null));
        }
        List<Object> body = new ArrayList<Object>();
        // The form body uses the same encoding as a GET query, held as UTF-8 bytes in a single
        // part.
        body.add(utf8(encode(params)));
        return toText(execute(url, url, "application/x-www-form-urlencoded", body, null));
    }

    /** Multipart POST of params plus the file at filePath under fileField; progress in percent. */
    public String upload(String url, Map<String, ?> params, String fileField, String filePath,
            ProgressListener listener) {
        // The file is not opened here; writeBody reads it while streaming, so a missing file
        // surfaces there as an I/O failure and a null result.
        return postMultipart(url, params, Collections.singletonMap(fileField, new File(filePath)), listener);
    }

    /** The raw body of a GET, for binary content such as images. */
    public byte[] getBytes(String url) {
        // Not passed through toText, so the bytes stay as received; the result is null on failure
        // or cancel.
        return execute(url, url, null, null, null);
    }

    /** Aborts every running request started with this url; each returns null. */
    public void cancelRequest(String url) {
        Set<HttpURLConnection> connections;
        // Taking the whole set out under the lock is what marks these requests as cancelled:
        // execute checks membership before it returns data, and its finally no longer finds them.
        // Requests started later with the same url get a fresh set.
        synchronized (running) {
            connections = running.remove(url);
        }
        if (connections != null) {
            for (HttpURLConnection connection : connections) {
                // Disconnecting closes the connection under a blocked read or write, so execute
                // fails into its catch and returns null.
                connection.disconnect();
            }
        }
    }

    /**
     * Builds the multipart body as a list of parts: UTF-8 header bytes for each field and each
     * file, plus the File objects themselves, so writeBody streams files instead of loading them.
     * Fields come before files, each group in its map's iteration order.
     */
    String postMultipart(String url, Map<String, ?> fields, Map<String, File> files, ProgressListener listener) {
        // The boundary varies with clock time; the server splits the body on it, so it must not
        // occur inside any part.
        String boundary = "----NetClient" + System.currentTimeMillis();
        List<Object> body = new ArrayList<Object>();
        if (fields != null) {
            for (Map.Entry<String, ?> field : fields.entrySet()) {
                // Field values are joined by string concatenation, so a null value is sent as the
                // text null.
                body.add(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n"));
            }
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            body.add(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
            // The file's bytes follow its header directly; the CRLF part after them ends the part
            // before the next boundary.
            body.add(file.getValue());
            body.add(utf8("\r\n"));
        }
        // The closing boundary ends in the extra -- that marks the end of the multipart body.
        body.add(utf8("--" + boundary + "--\r\n"));
        return toText(execute(url, url, "multipart/form-data; boundary=" + boundary, body, listener));
    }

    /**
     * Sends the request (a POST of the body parts, byte[] or File, when body is given) and reads the
     * response body, also for error statuses. Null on an I/O failure or when cancelled by key.
     */
    private byte[] execute(String key, String url, String contentType, List<Object> body,
            ProgressListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // openConnection has not sent anything yet; registering here, before any bytes move,
            // lets a cancel reach the request during upload or while it waits for the response.
            synchronized (running) {
                Set<HttpURLConnection> set = running.get(key);
                if (set == null) {
                    set = new HashSet<HttpURLConnection>();
                    running.put(key, set);
                }
                set.add(connection);
            }
            // Without a body the method stays at the default, GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // writeBody must run before getResponseCode, which sends the request and waits for
                // the reply.
                writeBody(connection, body, listener);
            }
            // Statuses of 400 and above are read from the error stream, so callers get the
            // server's error body; when there is no error body the stream is null and the result
            // is null.
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? null : readAll(in);
            synchronized (running) {
                Set<HttpURLConnection> set = running.get(key);
                // Data is returned only while this connection is still registered. Example: the
                // reply is fully read, then cancelRequest(key) runs before this check; set is now
                // null, so the caller gets null.
                return set != null && set.contains(connection) ? data : null;
            }
        } catch (Exception e) {
            // An I/O failure, or the connection closed under the reader by cancelRequest.
            LogUtil.logException(e);
            // Every exception, runtime ones included, ends in null, which is why no public method
            // here throws.
            return null;
        } finally {
            if (connection != null) {
                synchronized (running) {
                    Set<HttpURLConnection> set = running.get(key);
                    // remove returns false when the connection is no longer in the current set.
                    // After a cancel, running may hold a newer set for this key that belongs to
                    // another request, and that set is left alone. A set emptied here is dropped
                    // so the map keeps no stale keys.
                    if (set != null && set.remove(connection) && set.isEmpty()) {
                        running.remove(key);
                    }
                }
                // Runs on every path, also after a cancel has already disconnected the connection.
                connection.disconnect();
            }
        }
    }

    private static void writeBody(HttpURLConnection connection, List<Object> body, ProgressListener listener)
            throws IOException {
        long total = 0;
        for (Object part : body) {
            // Every part is either a File or a byte[]; the sum is the exact Content-Length.
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        // Fixed-length streaming sends the body as it is written instead of buffering all of it;
        // the bytes written below must add up to exactly this count.
        connection.setFixedLengthStreamingMode(total);
        OutputStream out = connection.getOutputStream();
        long sent = 0;
        long percent = -1;
        byte[] buffer = new byte[8192];
        // All parts are copied through one 8 KB buffer, and each part's stream is closed in
        // finally even when a write fails.
        for (Object part : body) {
            InputStream in = part instanceof File
                    ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part);
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Progress fires only when the whole-number percent changes. Example: total
                    // 20000 read as 8192, 8192 and 3616 bytes reports 40, 81 and 100. Because
                    // percent starts at -1, the first read always reports.
                    if (listener != null && sent * 100 / total != percent) {
                        percent = sent * 100 / total;
                        listener.onProgress(percent);
                    }
                }
            } finally {
                in.close();
            }
        }
        // Closing the output completes the request body; execute reads the response afterwards.
        out.close();
    }

    /**
     * Drains the stream to its end and closes it on every path; the whole body is held in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Builds key=value pairs joined by '&', each side URL-encoded as UTF-8 (a space becomes '+'),
     * in the map's iteration order. Example: {name="a b", n=3} gives "name=a+b&n=3". Null or empty
     * params give an empty string, which get and request test for.
     */
    private static String encode(Map<String, ?> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                try {
                    query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always available on the JVM, so this only turns the checked
                    // exception into an unchecked one.
                    throw new IllegalStateException(e);
                }
            }
        }
        return query.toString();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String toText(byte[] data) {
        // Null passes through unchanged, so a null result keeps meaning no response or cancelled.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
