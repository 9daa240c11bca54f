package com.renvozo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

/**
 * Stand-in of the app server's settings part (part of AppServer). POST /feedback.php keeps the form
 * field "content" as one line of feedback.txt in the data folder (line breaks as "\n") and answers
 * "ok"; an empty one gets 400. /json/update_android.json and its _test twin answer the newest
 * version from update.properties (versionCode, versionName, url, message, and optionally
 * sinaShareText, qzoneShareText) as JSON; a data folder without one gets version 1, the app's own.
 * POST /action.php (click statistics) keeps the "content" field ("event!count|...") as one line of
 * actions.txt and answers "ok".
 */
class SettingsApi
{
    static void register(final AppServer server) throws IOException
    {
        final File updateFile = new File(server.getDataDir(), "update.properties");
        if (!updateFile.exists())
            Files.write(updateFile.toPath(), "versionCode=1\nversionName=1.0\n".getBytes("UTF-8"));
        server.handle("/feedback.php", keepContent(server, "feedback.txt"));
        server.handle("/action.php", keepContent(server, "actions.txt"));
        HttpHandler update = new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                Properties props = new Properties();
                try (Reader in = new InputStreamReader(Files.newInputStream(updateFile.toPath()), "UTF-8"))
                {
                    props.load(in);
                }
                JSONObject json = new JSONObject();
                try
                {
                    for (String key : props.stringPropertyNames())
                        json.put(key, key.equals("versionCode") ? (Object) Integer.valueOf(props.getProperty(key)) : props.getProperty(key));
                }
                catch (JSONException e)
                {
                    throw new IOException(e);
                }
                AppServer.sendText(exchange, 200, "application/json", json.toString());
            }
        };
        server.handle("/json/update_android.json", update);
        server.handle("/json/update_android_test.json", update);
    }

    /** Keeps the form field "content" as one line of fileName (line breaks as "\n") and answers "ok"; 400 when empty. */
    private static HttpHandler keepContent(final AppServer server, final String fileName)
    {
        return new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                String content = formField(exchange, "content");
                if (content == null || content.trim().isEmpty())
                {
                    AppServer.sendText(exchange, 400, "text/plain", "error");
                    return;
                }
                synchronized (server)
                {
                    Files.write(new File(server.getDataDir(), fileName).toPath(),
                            (content.replace("\n", "\\n") + "\n").getBytes("UTF-8"),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                AppServer.sendText(exchange, 200, "text/plain", "ok");
            }
        };
    }

    /** A field of a form-encoded request body; null when absent. */
    private static String formField(HttpExchange exchange, String name) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        for (String pair : body.toString("UTF-8").split("&"))
        {
            int at = pair.indexOf('=');
            if (at > 0 && URLDecoder.decode(pair.substring(0, at), "UTF-8").equals(name))
                return URLDecoder.decode(pair.substring(at + 1), "UTF-8");
        }
        return null;
    }
}
