package com.renvozo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own server (which can't be had), for tests and the start: one small HTTP
 * server on a free loopback port with one handler per path, serving from a data folder of its own.
 * The app keeps its URLs (http://expression.example/..., http://content.example/...): useAsProxy()
 * points the JVM's http.proxyHost/http.proxyPort at this server, which then sees every plain HTTP
 * request with the full URL, and https.proxyHost/https.proxyPort at its TlsProxy, whose certificate
 * the JVM then trusts (javax.net.ssl.trustStore), so the HTTPS calls (api.weibo.com, graph.qq.com,
 * ...) reach the same handlers. Handlers for other hosts or paths are added with handle().
 *
 * <pre>
 *   AppServer server = AppServer.start();   // fresh data folder with the sample themes
 *   server.useAsProxy();
 *   ...
 *   server.stop();                          // also restores the proxy settings
 * </pre>
 */
public class AppServer
{
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts",
            "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};

    private final HttpServer server;
    private final TlsProxy tls;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final boolean ownDataDir;
    private final Map<String, String> savedProxy = new HashMap<String, String>();
    final Map<Integer, Integer> statistics = new HashMap<Integer, Integer>();

    private AppServer(File dataDir, boolean ownDataDir) throws IOException
    {
        this.dataDir = dataDir;
        this.ownDataDir = ownDataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SettingsApi.register(this);
        server.setExecutor(executor);
        MaterialsApi.register(this);
        ShareApi.register(this);
        server.start();
        tls = new TlsProxy(getPort());
    }

    /** Starts on a new data folder filled with the sample themes; stop() deletes it. */
    public static AppServer start() throws IOException
    {
        File dir = Files.createTempDirectory("appserver").toFile();
        MaterialsApi.writeSampleThemes(dir);
        ShareApi.writeSamples(dir);
        return new AppServer(dir, true);
    }

    /** Starts on an existing data folder (see MaterialsApi for its layout). */
    public static AppServer start(File dataDir) throws IOException
    {
        return new AppServer(dataDir, false);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public File getDataDir()
    {
        return dataDir;
    }

    /** Serves path (and everything below it) with handler. */
    public void handle(String path, HttpHandler handler)
    {
        server.createContext(path, handler);
    }

    /** How many statistics calls came for a material id. */
    public int getStatisticsCount(int materialId)
    {
        synchronized (statistics)
        {
            Integer count = statistics.get(materialId);
            return count == null ? 0 : count;
        }
    }

    /** Routes the JVM's HTTP and HTTPS through this server; loopback addresses stay direct. */
    public void useAsProxy()
    {
        for (String key : PROXY_KEYS)
            savedProxy.put(key, System.getProperty(key));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
        System.setProperty("javax.net.ssl.trustStore", TlsProxy.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TlsProxy.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop()
    {
        for (Map.Entry<String, String> entry : savedProxy.entrySet())
        {
            if (entry.getValue() == null)
                System.clearProperty(entry.getKey());
            else
                System.setProperty(entry.getKey(), entry.getValue());
        }
        tls.stop();
        server.stop(0);
        executor.shutdownNow();
        if (ownDataDir)
            delete(dataDir);
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    // ---- helpers for handlers

    /** The decoded query parameters of a request. */
    public static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null)
            return params;
        try
        {
            for (String pair : query.split("&"))
            {
                int at = pair.indexOf('=');
                if (at > 0)
                    params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
        return params;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        if (contentType != null)
            exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void sendText(HttpExchange exchange, int status, String contentType, String text) throws IOException
    {
        send(exchange, status, contentType + "; charset=utf-8", text.getBytes("UTF-8"));
    }
}
