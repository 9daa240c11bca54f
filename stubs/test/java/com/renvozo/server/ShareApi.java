package com.renvozo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in of the servers the share code calls (part of AppServer): the app server's upload.php
 * (keeps the file in uploads/ of the data folder and answers its URL, which it serves), its WeChat
 * share config (share/weixin_android.json, weixin_android_test.json and the thumbnail they name) and
 * its Weibo share-to-unlock call (posts share/weibo_share.txt as the user's status); the Weibo web
 * API (statuses/upload, friendships/create and show, users/show, search/suggestions/at_users) and
 * the QQ graph API (user/get_simple_userinfo, photo/list_album, photo/upload_pic, t/add_pic_t) over
 * a small user list, remembering statuses, follows, photos and tweets (their pictures go to share/
 * of the data folder, and each post, with its text, place and album, is kept as a line of JSON in
 * share/posts.txt, where a test or a try reads it). Any non-empty access token is the local test
 * user's, as the SDK stand-ins sign in: SsoHandler.LOCAL_UID on Weibo, Tencent.LOCAL_OPENID on QQ;
 * a Weibo token listed in share/expired_tokens.txt of the data folder (one a line) gets error
 * 21327, expired_token.
 */
class ShareApi
{
    static final String UPLOADS_URL = "http://expression.example/uploads/";

    private final File dataDir;
    /** Weibo users, uid to screen name. */
    private final Map<String, String> weiboUsers = new LinkedHashMap<String, String>();
    /** Weibo follows, as "follower>followed". */
    private final Set<String> follows = new HashSet<String>();
    private final List<JSONObject> statuses = new ArrayList<JSONObject>();
    /** QQ users, openid to nickname. */
    private final Map<String, String> qqUsers = new HashMap<String, String>();
    /** The local QQ user's Qzone albums, id to name. */
    private final Map<String, String> albums = new LinkedHashMap<String, String>();
    private final List<JSONObject> photos = new ArrayList<JSONObject>();
    private final List<JSONObject> tweets = new ArrayList<JSONObject>();

    private ShareApi(File dataDir)
    {
        this.dataDir = dataDir;
        weiboUsers.put(SsoHandler.LOCAL_UID, "微博测试用户");
        weiboUsers.put("1000000002", "小明");
        weiboUsers.put("1000000003", "小红");
        weiboUsers.put("1000000004", "Alice");
        weiboUsers.put("1000000005", "alex");
        weiboUsers.put("YOUR_WEIBO_APP_KEY", "表情工厂"); // the official account, under the uid ShareHelper gives it
        qqUsers.put(Tencent.LOCAL_OPENID, "QQ测试用户");
        albums.put("1001", "手机相册");
        albums.put("1002", "我的表情");
    }

    /** Writes the sample WeChat share configs with their thumbnail, and the Weibo unlock post. */
    static void writeSamples(File dataDir) throws IOException
    {
        File dir = new File(dataDir, "share");
        dir.mkdirs();
        String config = new JSONObject(map("title", "有了这个，妈妈再也不担心我没有微信表情啦！",
                "thumbnail", "http://expression.example/json/weixin_thumb.png", "link", "http://mobile.example/mobile/?weixin")).toString();
        Files.write(new File(dir, "weixin_android.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "weixin_android_test.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "weibo_share.txt").toPath(), "来做一个自己的动态表情吧".getBytes(StandardCharsets.UTF_8));
        BufferedImage thumb = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 120; x++)
                thumb.setRGB(x, y, 0x2EAD4B);
        ImageIO.write(thumb, "png", new File(dir, "weixin_thumb.png"));
    }

    static void register(AppServer server)
    {
        final ShareApi api = new ShareApi(server.getDataDir());
        // the app server
        server.handle("/upload.php", exchange -> api.upload(exchange));
        server.handle("/uploads/", exchange -> api.sendFile(exchange, "uploads"));
        HttpHandler config = exchange -> api.sendFile(exchange, "share");
        server.handle("/json/weixin_android.json", config);
        server.handle("/json/weixin_android_test.json", config);
        server.handle("/json/weixin_thumb.png", config);
        HttpHandler unlock = exchange -> api.weiboUnlock(exchange);
        server.handle("/weibo/android_share", unlock);
        server.handle("/weibo/android_share_test", unlock);
        // Weibo
        server.handle("/2/statuses/upload.json", exchange -> api.weiboUpload(exchange));
        server.handle("/2/friendships/create.json", exchange -> api.follow(exchange));
        server.handle("/2/friendships/show.json", exchange -> api.friendship(exchange));
        server.handle("/2/users/show.json", exchange -> api.weiboUser(exchange));
        server.handle("/2/search/suggestions/at_users.json", exchange -> api.atUsers(exchange));
        // QQ
        server.handle("/user/get_simple_userinfo", exchange -> api.qqUser(exchange));
        server.handle("/photo/list_album", exchange -> api.listAlbums(exchange));
        server.handle("/photo/upload_pic", exchange -> api.uploadPhoto(exchange));
        server.handle("/t/add_pic_t", exchange -> api.tweet(exchange));
    }

    // ---- the app server

    private void upload(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        Upload file = request.files.get("uploadfile");
        if (file == null)
        {
            send(exchange, map("error_code", 1, "error", "no uploadfile"));
            return;
        }
        String name = keep(file, "uploads");
        send(exchange, map("error_code", 0, "url", UPLOADS_URL + name));
    }

    private void weiboUnlock(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        if (!weiboSignedIn(exchange, request))
            return;
        String text = new String(Files.readAllBytes(new File(dataDir, "share/weibo_share.txt").toPath()), StandardCharsets.UTF_8);
        log(post(text, null));
        send(exchange, map("status", "ok"));
    }

    // ---- Weibo

    private void weiboUpload(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        if (!weiboSignedIn(exchange, request))
            return;
        String text = request.params.get("status");
        Upload pic = request.files.get("pic");
        if (text == null || pic == null)
        {
            // Errors here go out with HTTP 200, as every answer through send does. The Weibo API
            // gives its errors a 4xx status besides the error_code. The QQ graph API, like this
            // stub, keeps 200 and puts the error in ret.
            send(exchange, map("error_code", 10016, "error", "miss required parameter (" + (text == null ? "status" : "pic") + ")"));
            return;
        }
        // The status holds only id, text, uid, original_pic, lat, long and user, and its id counts
        // up from 1. The Weibo API answers a much fuller status with a large numeric id. It gives
        // original_pic as a picture URL, where this gives the kept file's name, and it puts the
        // place under geo, not as top-level lat and long.
        JSONObject status = post(text, keep(pic, "share/weibo"));
        put(status, "lat", request.params.get("lat"));
        put(status, "long", request.params.get("long"));
        log(status);
        put(status, "user", weiboUserJson(SsoHandler.LOCAL_UID));
        send(exchange, status);
    }

    private synchronized JSONObject post(String text, String picture)
    {
        JSONObject status = new JSONObject(map("id", statuses.size() + 1, "text", text, "uid", SsoHandler.LOCAL_UID));
        if (picture != null)
            put(status, "original_pic", picture);
        statuses.add(status);
        return status;
    }

    private void follow(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        if (!weiboSignedIn(exchange, request) || !knownWeiboUser(exchange, request.params.get("uid")))
            return;
        synchronized (follows)
        {
            // A repeated follow here just succeeds again, while the Weibo API answers an error for
            // a user already followed.
            follows.add(SsoHandler.LOCAL_UID + ">" + request.params.get("uid"));
        }
        send(exchange, weiboUserJson(request.params.get("uid")));
    }

    private void friendship(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        String source = request.params.get("source_id");
        String target = request.params.get("target_id");
        if (!weiboSignedIn(exchange, request) || !knownWeiboUser(exchange, source) || !knownWeiboUser(exchange, target))
            return;
        // Only source_id and target_id are read here. The Weibo API's friendships/show also takes
        // source_screen_name and target_screen_name, and answers more fields for each side than
        // id, screen_name, following and followed_by.
        send(exchange, map("source", side(source, target), "target", side(target, source)));
    }

    private JSONObject side(String uid, String other)
    {
        synchronized (follows)
        {
            return new JSONObject(map("id", uid, "screen_name", weiboUsers.get(uid),
                    "following", follows.contains(uid + ">" + other), "followed_by", follows.contains(other + ">" + uid)));
        }
    }

    private void weiboUser(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        // Only uid is read here. The Weibo API's users/show also takes screen_name and answers a
        // full user object, where this gives only id and screen_name.
        if (weiboSignedIn(exchange, request) && knownWeiboUser(exchange, request.params.get("uid")))
            send(exchange, weiboUserJson(request.params.get("uid")));
    }

    private void atUsers(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        if (!weiboSignedIn(exchange, request))
            return;
        // A missing q matches every user, and any type parameter is ignored, so follows and fans
        // are not told apart. The Weibo API requires both q and type for this call.
        String q = request.params.get("q") == null ? "" : request.params.get("q").toLowerCase();
        int count = request.params.containsKey("count") ? Integer.parseInt(request.params.get("count")) : 10;
        JSONArray found = new JSONArray();
        for (Map.Entry<String, String> user : weiboUsers.entrySet())
        {
            if (found.length() < count && !user.getKey().equals(SsoHandler.LOCAL_UID) && user.getValue().toLowerCase().contains(q))
                found.put(new JSONObject(map("uid", user.getKey(), "nickname", user.getValue(), "remark", "")));
        }
        AppServer.sendText(exchange, 200, "application/json", found.toString());
    }

    private boolean weiboSignedIn(HttpExchange exchange, Request request) throws IOException
    {
        String token = request.params.get("access_token");
        File expired = new File(dataDir, "share/expired_tokens.txt");
        if (token != null && expired.exists() && Files.readAllLines(expired.toPath()).contains(token))
            send(exchange, map("error_code", 21327, "error", "expired_token"));
        else if (token != null && !token.isEmpty())
            return true;
        else
            send(exchange, map("error_code", 21332, "error", "invalid_access_token"));
        return false;
    }

    private boolean knownWeiboUser(HttpExchange exchange, String uid) throws IOException
    {
        if (uid != null && weiboUsers.containsKey(uid))
            return true;
        send(exchange, map("error_code", 20003, "error", "User does not exists!"));
        return false;
    }

    private JSONObject weiboUserJson(String uid)
    {
        return new JSONObject(map("id", uid, "screen_name", weiboUsers.get(uid)));
    }

    // ---- QQ

    private void qqUser(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        if (qqSignedIn(exchange, request))
            send(exchange, map("ret", 0, "msg", "", "nickname", qqUsers.get(request.params.get("openid"))));
    }

    private void listAlbums(HttpExchange exchange) throws IOException
    {
        if (!qqSignedIn(exchange, new Request(exchange)))
            return;
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> album : albums.entrySet())
            list.put(new JSONObject(map("albumid", album.getKey(), "name", album.getValue())));
        send(exchange, map("ret", 0, "albumnum", list.length(), "album", list));
    }

    private void uploadPhoto(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        if (!qqSignedIn(exchange, request))
            return;
        String album = request.params.containsKey("albumid") ? request.params.get("albumid") : albums.keySet().iterator().next();
        Upload picture = request.files.get("picture");
        if (!albums.containsKey(album))
            send(exchange, map("ret", 3801, "msg", "album not exist"));
        else if (picture == null)
            send(exchange, map("ret", 1, "msg", "miss picture"));
        else
            send(exchange, map("ret", 0, "albumid", album, "lloc", keepPost(photos, map("albumid", album,
                    "photodesc", request.params.get("photodesc"), "picture", keep(picture, "share/qzone"),
                    "x", request.params.get("x"), "y", request.params.get("y"))).opt("id")));
    }

    private void tweet(HttpExchange exchange) throws IOException
    {
        Request request = new Request(exchange);
        if (!qqSignedIn(exchange, request))
            return;
        Upload pic = request.files.get("pic");
        if (pic == null)
            send(exchange, map("ret", 1, "msg", "miss pic"));
        else
            send(exchange, map("ret", 0, "msg", "ok", "data", keepPost(tweets, map("content", request.params.get("content"),
                    "pic", keep(pic, "share/tweet"), "latitude", request.params.get("latitude"),
                    "longitude", request.params.get("longitude")))));
    }

    /** Keeps a photo or tweet with the next id of its list. */
    private JSONObject keepPost(List<JSONObject> list, Map<String, Object> fields) throws IOException
    {
        JSONObject post;
        synchronized (list)
        {
            post = new JSONObject(fields);
            put(post, "id", String.valueOf(list.size() + 1));
            list.add(post);
        }
        log(post);
        return post;
    }

    /** Appends a post to share/posts.txt, one JSON object a line. */
    private synchronized void log(JSONObject post) throws IOException
    {
        Files.write(new File(dataDir, "share/posts.txt").toPath(), (post + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private boolean qqSignedIn(HttpExchange exchange, Request request) throws IOException
    {
        String token = request.params.get("access_token");
        if (token != null && !token.isEmpty() && qqUsers.containsKey(request.params.get("openid")))
            return true;
        send(exchange, map("ret", 100016, "msg", "access token check failed"));
        return false;
    }

    // ---- helpers

    /** Saves an uploaded file under folder of the data folder; its name there. */
    private String keep(Upload file, String folder) throws IOException
    {
        File dir = new File(dataDir, folder);
        dir.mkdirs();
        String name;
        synchronized (this)
        {
            String[] existing = dir.list();
            name = (existing == null ? 1 : existing.length + 1) + "_" + file.name.replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(new File(dir, name).toPath(), file.data);
        }
        return name;
    }

    /** The file named by the last part of the path, from folder of the data folder. */
    private void sendFile(HttpExchange exchange, String folder) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        File file = new File(new File(dataDir, folder), path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile())
            AppServer.sendText(exchange, 404, "text/plain", "not found");
        else
            AppServer.send(exchange, 200, file.getName().endsWith(".json") ? "application/json" : "application/octet-stream",
                    Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, Map<String, Object> json) throws IOException
    {
        send(exchange, new JSONObject(json));
    }

    private static void send(HttpExchange exchange, JSONObject json) throws IOException
    {
        AppServer.sendText(exchange, 200, "application/json", json.toString());
    }

    private static Map<String, Object> map(Object... keysAndValues)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static void put(JSONObject object, String key, Object value)
    {
        try
        {
            object.put(key, value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    private static class Upload
    {
        final String name;
        final byte[] data;

        Upload(String name, byte[] data)
        {
            this.name = name;
            this.data = data;
        }
    }

    /** A request's parameters (query, form or multipart fields) and its uploaded files. */
    private static class Request
    {
        private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
        private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

        final Map<String, String> params;
        final Map<String, Upload> files = new HashMap<String, Upload>();

        Request(HttpExchange exchange) throws IOException
        {
            params = AppServer.query(exchange);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type == null)
                return;
            if (type.startsWith("application/x-www-form-urlencoded"))
            {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
                {
                    int at = pair.indexOf('=');
                    if (at > 0)
                        params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
            else if (type.startsWith("multipart/form-data"))
            {
                // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
                String text = new String(body, StandardCharsets.ISO_8859_1);
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                int at = text.indexOf(boundary);
                int next;
                while (at >= 0 && (next = text.indexOf("\r\n" + boundary, at + boundary.length())) >= 0)
                {
                    String part = text.substring(at + boundary.length() + 2, next);
                    int split = part.indexOf("\r\n\r\n");
                    String headers = utf8(part.substring(0, split));
                    byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                    Matcher name = NAME.matcher(headers);
                    Matcher fileName = FILE_NAME.matcher(headers);
                    if (name.find())
                    {
                        if (fileName.find())
                            files.put(name.group(1), new Upload(fileName.group(1), content));
                        else
                            params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                    at = next + 2;
                }
            }
        }

        private static String utf8(String latin1)
        {
            return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }

        private static byte[] readAll(InputStream in) throws IOException
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
