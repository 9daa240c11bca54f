/*
 * Runs HTTP transfers as sessions keyed by an int id. newSession registers the id. A Runnable from
 * getData, getFile or postData then does the work on whatever thread runs it and reports each step
 * through sendObjectMessage to its MessageHandler. endSession drops the session from all three
 * static maps. cancel may come from any thread: it flags the session and disconnects the
 * connection recorded in connMap, and the copy loop and status checks turn that into a CANCELLED
 * notice followed by an InterruptedException. All state is static and shared by every instance.
 */
package com.renvozo.library.net.core;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The transfer engine: each session (id > 0) runs one GetDataRunnable (GET to memory),
 * GetFileRunnable (GET to a file, resumed with RANGE) or PostDataRunnable (POST) and reports
 * through its MessageHandler. cancel(id) stops a session from any thread.
 */
public class ConnectionUtil
{
    private static final int BUFFER_SIZE = 8192;
    private static final int MAX_REDIRECTS = 5;
    /**
     * Incremented before use from 0, so the first id is 1 and ids stay positive until the counter
     * wraps.
     */
    private static final AtomicInteger lastSessionId = new AtomicInteger();
    // session id -> cancelled; only running sessions are present
    private static final Map<Integer, Boolean> sessions = new ConcurrentHashMap<Integer, Boolean>();
    /**
     * Latest connection of each running session, so cancel can disconnect it from another thread;
     * getConnection replaces the entry on every redirect hop.
     */
    private static final Map<Integer, HttpURLConnection> connMap = new ConcurrentHashMap<Integer, HttpURLConnection>();
    /**
     * Response headers cached per session by cacheHeaderFields and read back by getCachedHeader.
     */
    private static final Map<Integer, Map<String, List<String>>> headerMap = new ConcurrentHashMap<Integer, Map<String, List<String>>>();

    public static int newSession()
    {
        int sessionId = lastSessionId.incrementAndGet();
        // Registered as not cancelled; cancel acts only on ids present here.
        sessions.put(sessionId, false);
        return sessionId;
    }

    public static void endSession(int sessionId)
    {
        // After this, cancel with this id finds nothing to replace and does nothing.
        sessions.remove(sessionId);
        headerMap.remove(sessionId);
        connMap.remove(sessionId);
    }

    /** Marks a running session cancelled and breaks off its connection. */
    public static void cancel(int sessionId)
    {
        // replace only updates an existing key, so an unknown or ended session returns null and is
        // ignored rather than added as cancelled.
        if (sessions.replace(sessionId, true) == null)
            return;
        // Disconnecting makes a blocked read or getResponseCode fail, which is how a transfer
        // waiting on the network notices the cancel.
        HttpURLConnection connection = connMap.get(sessionId);
        if (connection != null)
            connection.disconnect();
    }

    static boolean isCancelled(int sessionId)
    {
        // Interrupting the thread that runs the transfer also counts as a cancel.
        return Boolean.TRUE.equals(sessions.get(sessionId)) || Thread.currentThread().isInterrupted();
    }

    /** Sends the cancel notice and stops the transfer when the session was cancelled. */
    private static void checkCancel(int sessionId, MessageHandler messagehandler) throws InterruptedException
    {
        if (isCancelled(sessionId))
        {
            sendObjectMessage(MessageHandler.CANCELLED, sessionId, 0, null, messagehandler);
            // The CANCELLED notice goes out first, then the exception unwinds the transfer out of
            // whatever loop or read it is in.
            throw new InterruptedException("session " + sessionId + " cancelled");
        }
    }

    public Runnable getData(Context context, String url, HashMap httpProperty, int sessionId, MessageHandler messagehandler, BufferData bufferdata)
    {
        return new GetDataRunnable(this, context, url, httpProperty, sessionId, messagehandler, bufferdata);
    }

    public Runnable getFile(Context context, String url, HashMap httpProperty, int sessionId, MessageHandler messagehandler, String filePath, boolean overWrite)
    {
        return new GetFileRunnable(this, context, url, httpProperty, sessionId, messagehandler, filePath, overWrite);
    }

    public Runnable postData(Context context, String url, HashMap httpPostProperty, int sessionId, MessageHandler messagehandler, byte[] bytesBuffer)
    {
        return new PostDataRunnable(this, bytesBuffer, sessionId, messagehandler, context, url, httpPostProperty);
    }

    static Map<Integer, HttpURLConnection> getConnMap()
    {
        return connMap;
    }

    /** Opens (without connecting) the session's connection; null after a cancel notice. */
    static HttpURLConnection getConnectionU(Context context, String url, HashMap httpProperty, int sessionId, MessageHandler messagehandler) throws IOException
    {
        // Checked before opening, so a session cancelled before it began reports the cancel and
        // gets null.
        if (isCancelled(sessionId))
        {
            sendObjectMessage(MessageHandler.CANCELLED, sessionId, 0, null, messagehandler);
            return null;
        }
        HttpURLConnection connection = openConnection(new URL(url));
        if (httpProperty != null)
        {
            for (Object key : httpProperty.keySet())
                connection.setRequestProperty(String.valueOf(key), String.valueOf(httpProperty.get(key)));
        }
        // CONNECTED is sent before any network contact, because openConnection does not connect;
        // getResCode does.
        sendObjectMessage(MessageHandler.CONNECTED, sessionId, 0, null, messagehandler);
        return connection;
    }

    private static HttpURLConnection openConnection(URL url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // 15 s to connect and 30 s between reads; either timeout ends in an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /** Connects and reports the HTTP status. */
    static int getResCode(int sessionId, HttpURLConnection connection, MessageHandler messagehandler) throws IOException, InterruptedException
    {
        // Checked on both sides of getResponseCode, which blocks until the response arrives. A
        // cancel before connecting sends nothing, and a cancel that came in during the wait wins
        // over the status.
        checkCancel(sessionId, messagehandler);
        int resCode = connection.getResponseCode();
        checkCancel(sessionId, messagehandler);
        sendObjectMessage(MessageHandler.STATUS, sessionId, resCode, null, messagehandler);
        return resCode;
    }

    /**
     * Follows redirects by hand, repeating the method and the request properties on each hop, and
     * returns the connection that holds the final response.
     */
    static HttpURLConnection getConnection(Context context, String url, HttpURLConnection connection, int resCode, int sessionId, MessageHandler messagehandler, String method, Map<String, List<String>> reqProps) throws IOException, InterruptedException
    {
        // Only 3xx other than 304 counts as a redirect, for at most MAX_REDIRECTS hops. After the
        // last hop, or when Location is missing, the last connection is returned with its 3xx
        // status and checkStatus fails it.
        for (int hops = 0; hops < MAX_REDIRECTS && resCode >= 300 && resCode < 400 && resCode != 304; hops++)
        {
            String location = connection.getHeaderField("Location");
            if (location == null)
                break;
            // Location may be relative and is resolved against the current URL: ../c on page /a/b
            // leads to /c.
            URL next = new URL(connection.getURL(), location);
            connection.disconnect();
            connection = openConnection(next);
            // Automatic following is off, so every hop passes through this loop and gets the
            // method and request properties again.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            if (reqProps != null)
            {
                for (Map.Entry<String, List<String>> entry : reqProps.entrySet())
                    for (String value : entry.getValue())
                        connection.addRequestProperty(entry.getKey(), value);
            }
            // Recorded before connecting, so a cancel during this hop disconnects the new
            // connection, not the closed one.
            connMap.put(sessionId, connection);
            resCode = getResCode(sessionId, connection, messagehandler);
        }
        return connection;
    }

    static void cacheHeaderFields(int sessionId, Map<String, List<String>> headerFields)
    {
        // ConcurrentHashMap does not accept null values, hence the check; a session without cached
        // headers gets null from getCachedHeader.
        if (headerFields != null)
            headerMap.put(sessionId, headerFields);
    }

    private static String getCachedHeader(int sessionId, String name)
    {
        Map<String, List<String>> headers = headerMap.get(sessionId);
        if (headers != null)
        {
            for (Map.Entry<String, List<String>> entry : headers.entrySet())
            {
                // Names match without regard to case, and the status line's null key never
                // matches. An empty value list is skipped; otherwise the first value is returned.
                if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty())
                    return entry.getValue().get(0);
            }
        }
        return null;
    }

    /** A non-2xx final response fails the session with its status as the code. */
    private static boolean checkStatus(HttpURLConnection connection, int sessionId, MessageHandler messagehandler) throws IOException
    {
        // resCode passed in by the runnables is the first response's; after a redirect the final
        // connection's own status counts.
        int code = connection.getResponseCode();
        // For example, 200 and 206 pass, while a 404 sends FAILED with code 404, and
        // getDataTransfer and writeFile then return without reading the body.
        if (code >= 200 && code < 300)
            return true;
        sendObjectMessage(MessageHandler.FAILED, sessionId, code, new IOException("HTTP " + code), messagehandler);
        return false;
    }

    /** Reads the body into bufferdata and succeeds with it as a String. */
    static void getDataTransfer(int resCode, HttpURLConnection connection, int sessionId, BufferData bufferdata, long contentLength, MessageHandler messagehandler) throws IOException, InterruptedException
    {
        if (!checkStatus(connection, sessionId, messagehandler))
            return;
        InputStream in = connection.getInputStream();
        try
        {
            // done is 0 and the total is the content length, so progress is relative to this body;
            // a length of -1 sends no progress.
            copy(in, bufferdata, sessionId, 0, contentLength, messagehandler);
        }
        finally
        {
            in.close();
        }
        // The charset comes from the cached Content-Type, or UTF-8 if it is absent. For text/html;
        // charset="ISO-8859-1"; x=1 the text after charset= is cut at ';', trimmed and unquoted,
        // giving ISO-8859-1. An unknown name makes toString throw UnsupportedEncodingException.
        String charset = "UTF-8";
        String contentType = getCachedHeader(sessionId, "Content-Type");
        // Lowercased only to find the position; the value itself is taken from the original
        // string.
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        if (at >= 0)
            charset = contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
        sendObjectMessage(MessageHandler.SUCCEEDED, sessionId, connection.getResponseCode(), bufferdata.toString(charset), messagehandler);
    }

    /** filePath itself, or the url's file name inside it when filePath is a folder. */
    public static String processFilePath(String url, String filePath)
    {
        File file = new File(filePath);
        // A path ending in '/' counts as a folder even before it exists.
        if (file.isDirectory() || filePath.endsWith("/"))
        {
            // Query and fragment are cut off before taking the last path segment: a url ending in
            // /files/a.zip?v=2 with folder dl/ gives dl/a.zip.
            String name = url.replaceFirst("[?#].*$", "");
            return new File(file, name.substring(name.lastIndexOf('/') + 1)).getPath();
        }
        return filePath;
    }

    /** Bytes already stored to resume from (0 with overWrite); -1 after a failure notice. */
    static long getReadCount(String path, boolean overWrite, int sessionId, MessageHandler messagehandler)
    {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
        {
            sendErrorMessage(sessionId, new IOException("cannot create " + parent), -1, messagehandler);
            return -1L;
        }
        if (overWrite && file.exists() && !file.delete())
        {
            sendErrorMessage(sessionId, new IOException("cannot delete " + path), -1, messagehandler);
            return -1L;
        }
        return file.exists() ? file.length() : 0L;
    }

    static RandomAccessFile createRandomAccessFile(String path, int sessionId, MessageHandler messagehandler)
    {
        try
        {
            // Mode "rw" creates the file if it is missing; closing it is left to the caller.
            return new RandomAccessFile(path, "rw");
        }
        catch (FileNotFoundException e)
        {
            sendErrorMessage(sessionId, e, -1, messagehandler);
            return null;
        }
    }

    /**
     * Writes the body into file: from the range start on a 206, from the beginning (dropping what
     * was there) on a 200. Succeeds with the path once the whole length is stored.
     */
    static void writeFile(String path, RandomAccessFile file, HttpURLConnection connection, long offset, int sessionId, MessageHandler messagehandler) throws IOException, InterruptedException
    {
        if (!checkStatus(connection, sessionId, messagehandler))
            return;
        long start = 0;
        long total = connection.getContentLengthLong();
        String range = getCachedHeader(sessionId, "Content-Range");
        if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
        {
            // Without a usable Content-Range, writing starts at the requested offset, and total
            // becomes the offset plus the part's length: offset 100 and length 900 give total
            // 1000.
            start = offset;
            // "bytes first-last/total"
            if (range != null && range.matches("bytes \\d+-\\d+/\\d+"))
            {
                // bytes 100-199/1000 splits into 100, 199 and 1000, so writing starts at the
                // server's first byte and total is the whole file size.
                String[] parts = range.substring(6).split("[-/]");
                start = Long.parseLong(parts[0]);
                total = Long.parseLong(parts[2]);
            }
            else if (total >= 0)
            {
                total += start;
            }
        }
        else
        {
            // A 200 means the server ignored the range, so the stored bytes are discarded and the
            // whole body is written from 0; total stays the content length, or -1 if unknown.
            file.setLength(0);
        }
        // seek sets the file pointer, and RandomAccessFileStream writes from there.
        file.seek(start);
        InputStream in = connection.getInputStream();
        long end;
        try
        {
            // start is passed as done, so progress counts the bytes already stored: 400 stored
            // plus 100 read of 1000 reports 50.
            end = start + copy(in, new RandomAccessFileStream(file), sessionId, start, total, messagehandler);
        }
        finally
        {
            in.close();
        }
        // Truncates at the last written byte, so a longer older file leaves no tail behind.
        file.setLength(end);
        // With a known total, a short body such as 900 of 1000 bytes fails instead of succeeding,
        // and the bytes written stay in the file for a later resume.
        if (total >= 0 && end != total)
        {
            sendErrorMessage(sessionId, new IOException("got " + end + " of " + total + " bytes"), -1, messagehandler);
            return;
        }
        sendObjectMessage(MessageHandler.SUCCEEDED, sessionId, connection.getResponseCode(), path, messagehandler);
    }

    /** Sends len bytes of in as the request body; closes out afterwards when overWrite is set. */
    static void postTransferWithOverWrite(OutputStream out, InputStream in, int sessionId, long len, boolean overWrite, MessageHandler messagehandler) throws IOException, InterruptedException
    {
        try
        {
            // len is passed as the total, so progress reports the percent of the body sent.
            copy(in, out, sessionId, 0, len, messagehandler);
            out.flush();
        }
        finally
        {
            // Without overWrite, out is left open.
            if (overWrite)
                out.close();
        }
    }

    /** Copies in to out, reporting the percent of total (when known) and stopping on cancel. */
    private static long copy(InputStream in, OutputStream out, int sessionId, long done, long total, MessageHandler messagehandler) throws IOException, InterruptedException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        long copied = 0;
        int n;
        while (true)
        {
            // Checked before every read, so a cancel stops the copy within one 8192-byte buffer.
            checkCancel(sessionId, messagehandler);
            if ((n = in.read(buffer)) < 0)
                break;
            out.write(buffer, 0, n);
            copied += n;
            // Progress is sent only when the total is known. The percent is (done + copied) * 100
            // / total in long arithmetic, so done 0, copied 16384 and total 65536 give 25.
            if (total > 0)
                sendObjectMessage(MessageHandler.PROGRESS, sessionId, (int) ((done + copied) * 100 / total), null, messagehandler);
        }
        // A final check, so a cancel that arrived during the last read is reported as CANCELLED
        // before the caller goes on to success.
        checkCancel(sessionId, messagehandler);
        // Returns only the bytes copied in this call, not counting done.
        return copied;
    }

    /** A failure; after a cancel the broken connection's error is the cancel notice instead. */
    static void sendErrorMessage(int sessionId, Exception e, int code, MessageHandler messagehandler)
    {
        // A read broken by cancel's disconnect throws, and this turns that error into CANCELLED
        // instead of FAILED.
        if (isCancelled(sessionId))
            sendObjectMessage(MessageHandler.CANCELLED, sessionId, 0, null, messagehandler);
        else
            sendObjectMessage(MessageHandler.FAILED, sessionId, code, e, messagehandler);
    }

    static void sendObjectMessage(int kind, int sessionId, int code, Object obj, MessageHandler messagehandler)
    {
        // With a null handler, every event is dropped.
        if (messagehandler != null)
            messagehandler.handle(kind, code, obj);
    }

    /** Releases the session's connection; safe to call more than once. */
    static void cancelTransfer(HttpURLConnection connection, int sessionId)
    {
        // Removing the entry first means a concurrent cancel no longer finds this connection.
        connMap.remove(sessionId);
        if (connection != null)
            connection.disconnect();
    }

    /**
     * OutputStream view of a RandomAccessFile, so copy writes at the current file pointer. close
     * is not overridden, so closing the stream leaves the file open.
     */
    private static class RandomAccessFileStream extends OutputStream
    {
        private final RandomAccessFile file;

        RandomAccessFileStream(RandomAccessFile file)
        {
            this.file = file;
        }

        @Override
        public void write(int b) throws IOException
        {
            file.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            file.write(b, off, len);
        }
    }
}
