/*
 * Serves theme material data over HTTP from a data folder. register binds handlers on the given
 * AppServer for the list (two paths sharing one handler), one theme's detail by numeric id
 * (error_code 1 otherwise), a per-id request counter updated in server.statistics under its lock,
 * and the files under materials/, where a single byte range is answered with 206 and a start past
 * the end with 416. List and detail both come from item, which reads theme.properties and builds
 * file URLs under FILES_URL, adding dynamic_thumbnail only when a cover GIF exists.
 * writeSampleThemes fills that folder with four themes of solid-colour images and a zip package
 * each.
 */
package com.renvozo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in of the app server's materials part (part of AppServer): the material list, one
 * material's detail, the statistics counter and the material files. Data folder layout, one folder
 * per theme package: materials/ID/theme.properties (name, price, is_free, time_limited,
 * recommended, minimum_version), materials/ID/themeID.zip (the package: sticker_a.plist, its two
 * thumbnails and the .EFC sticker files at the root), posterID.png, thumbID.png and, for a
 * recommended theme, coverID.gif.
 */
class MaterialsApi
{
    static final String FILES_URL = "http://content.example/materials/files/";

    // id, name, price, is_free, time_limited, recommended, colour
    private static final Object[][] SAMPLES = {
            {1, "Free theme", "0", 1, 0, 0, 0x43A047},
            {2, "Paid theme", "1.99", 0, 0, 0, 0xE53935},
            {3, "Limited free theme", "0", 0, 1, 0, 0xFB8C00},
            {4, "Recommended theme", "0", 1, 0, 1, 0x1E88E5},
    };

    static void register(final AppServer server)
    {
        HttpHandler list = new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                JSONArray items = new JSONArray();
                for (File dir : themeDirs(server.getDataDir()))
                    items.put(item(dir));
                sendJson(exchange, put(new JSONObject(), "materials", items));
            }
        };
        server.handle("/json/materials_android.json", list);
        server.handle("/json/materials_android_test.json", list);
        server.handle("/materials/show", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                String id = AppServer.query(exchange).get("id");
                File dir = new File(server.getDataDir(), "materials/" + id);
                boolean known = id != null && id.matches("\\d+") && new File(dir, "theme.properties").isFile();
                sendJson(exchange, known ? item(dir) : put(new JSONObject(), "error_code", 1));
            }
        });
        server.handle("/statistics.php", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                String id = AppServer.query(exchange).get("id");
                if (id != null && id.matches("\\d+"))
                {
                    synchronized (server.statistics)
                    {
                        server.statistics.put(Integer.valueOf(id), server.getStatisticsCount(Integer.parseInt(id)) + 1);
                    }
                }
                AppServer.sendText(exchange, 200, "text/plain", "ok");
            }
        });
        server.handle("/materials/files/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                sendFile(exchange, server.getDataDir());
            }
        });
    }

    private static File[] themeDirs(File dataDir)
    {
        File[] dirs = new File(dataDir, "materials").listFiles();
        if (dirs == null)
            return new File[0];
        Arrays.sort(dirs, (a, b) -> Integer.compare(Integer.parseInt(a.getName()), Integer.parseInt(b.getName())));
        return dirs;
    }

    /** The list/detail item of one theme folder, in the server's JSON. */
    private static JSONObject item(File dir) throws IOException
    {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dir, "theme.properties").toPath()), "UTF-8"))
        {
            p.load(in);
        }
        String id = dir.getName();
        String files = FILES_URL + id + "/";
        JSONObject item = new JSONObject();
        put(item, "id", Integer.parseInt(id));
        put(item, "name", p.getProperty("name"));
        if (new File(dir, "cover" + id + ".gif").isFile())
            put(item, "dynamic_thumbnail", files + "cover" + id + ".gif");
        put(item, "store_poster", files + "poster" + id + ".png");
        put(item, "store_thumbnail", files + "thumb" + id + ".png");
        put(item, "material_package", files + "theme" + id + ".zip");
        put(item, "price", p.getProperty("price"));
        for (String key : new String[]{"minimum_version", "recommended", "time_limited", "is_free"})
            put(item, key, Integer.parseInt(p.getProperty(key, "0")));
        return item;
    }

    private static JSONObject put(JSONObject object, String key, Object value)
    {
        try
        {
            return object.put(key, value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException
    {
        AppServer.sendText(exchange, 200, "application/json", json.toString());
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** A file of the data folder, whole or (with a Range header) in part. */
    private static void sendFile(HttpExchange exchange, File dataDir) throws IOException
    {
        String rest = exchange.getRequestURI().getPath().substring("/materials/files/".length());
        File root = new File(dataDir, "materials").getCanonicalFile();
        File file = new File(root, rest).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile())
        {
            AppServer.sendText(exchange, 404, "text/plain", "not found");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".zip") ? "application/zip" : name.endsWith(".gif") ? "image/gif" : "image/png";
        long total = file.length();
        long start = 0;
        long end = total - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches())
        {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty())
                end = Math.min(end, Long.parseLong(m.group(2)));
            if (start > end)
            {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                AppServer.send(exchange, 416, null, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        byte[] body = new byte[(int) (end - start + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r"))
        {
            in.seek(start);
            in.readFully(body);
        }
        AppServer.send(exchange, m != null && m.matches() ? 206 : 200, type, body);
    }

    // ---- sample data: plain placeholder art

    /** Writes the sample themes: a free, a paid, a limited-free and a recommended one. */
    static void writeSampleThemes(File dataDir) throws IOException
    {
        for (Object[] s : SAMPLES)
        {
            int id = (Integer) s[0];
            int colour = (Integer) s[6];
            File dir = new File(dataDir, "materials/" + id);
            dir.mkdirs();
            Properties p = new Properties();
            p.setProperty("name", (String) s[1]);
            p.setProperty("price", (String) s[2]);
            p.setProperty("is_free", s[3].toString());
            p.setProperty("time_limited", s[4].toString());
            p.setProperty("recommended", s[5].toString());
            p.setProperty("minimum_version", "1");
            try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "theme.properties")), "UTF-8"))
            {
                p.store(out, null);
            }
            write(new File(dir, "poster" + id + ".png"), image("png", 120, 160, colour));
            write(new File(dir, "thumb" + id + ".png"), image("png", 64, 64, colour));
            if ((Integer) s[5] > 0)
                write(new File(dir, "cover" + id + ".gif"), image("gif", 64, 64, colour));
            write(new File(dir, "theme" + id + ".zip"), themePackage((String) s[1], colour));
        }
    }

    /** A theme package as the sticker chooser reads it. */
    private static byte[] themePackage(String name, int colour) throws IOException
    {
        Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        entries.put("sticker_a.plist", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist>\n"
                + "<theme name=\"" + name + "\" normal=\"theme_n.png\" selected=\"theme_s.png\"/>\n"
                + "<stickers>\n<sticker name=\"s1.EFC\"/>\n<sticker name=\"s2.EFC\"/>\n</stickers>\n</plist>\n").getBytes("UTF-8"));
        entries.put("theme_n.png", image("png", 48, 48, colour));
        entries.put("theme_s.png", image("png", 48, 48, 0xFFEB3B));
        entries.put("s1.EFC", sticker(colour));
        entries.put("s2.EFC", sticker(colour ^ 0x808080));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (Map.Entry<String, byte[]> entry : entries.entrySet())
            {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A solid rectangle of one colour. */
    private static byte[] image(String format, int width, int height, int rgb) throws IOException
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out))
            throw new IOException("no " + format + " writer");
        return out.toByteArray();
    }

    /**
     * A sticker in the engine stand-in's format: a PNG strip of two square frames, each a solid
     * colour with a transparent square where the head goes.
     */
    private static byte[] sticker(int rgb) throws IOException
    {
        int size = 64;
        BufferedImage image = new BufferedImage(2 * size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < 2 * size; x++)
            {
                boolean head = x % size >= 16 && x % size < 48 && y >= 8 + x / size * 8 && y < 40 + x / size * 8;
                image.setRGB(x, y, head ? 0 : 0xFF000000 | rgb);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(data);
        }
    }
}
