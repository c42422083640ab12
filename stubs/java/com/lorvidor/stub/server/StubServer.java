/*
 * Stands in for the app's servers: the theme server (themes.example), the sticker API
 * (stickers.example), the image host (img.stickerhost.example), the dictionary CDN
 * (cdn.dictionaries.example, https), the WhatsApp sticker store list and the GIPHY API
 * (api.giphy.com, https). It answers from the data files under stubs/data and does the work
 * itself: paging, filtering, like and download counts, version checks and GIF search.
 *
 * The hosts reach it through the JVM option -Djdk.net.hosts.file=stubs/hosts (every host ->
 * 127.0.0.1); it listens on 127.0.0.1 ports 80 and 443, the ports the URLs name. For https it
 * uses the self-signed key store target/stubserver.p12 (made by build/resources.sh), which the
 * JVM trusts through -Djavax.net.ssl.trustStore=target/stubserver.p12.
 * The tests and the start call start() before the app makes requests and stop() after.
 */
package com.lorvidor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final File DATA = new File("stubs/data");
    private static final File KEY_STORE = new File("target/stubserver.p12");
    private static final String KEY_STORE_PASSWORD = "stubserver";
    /** Sticker store apps per page (the store's requests name only the page). */
    private static final int STORE_PAGE_SIZE = 5;

    private static HttpServer http;
    private static HttpsServer https;
    private static JsonArray themes, emojis, packs, tags, storeApps, gifs;
    private static JsonObject baseStickers;

    private StubServer() {
    }

    /** Starts both listeners unless already running; data is reloaded, so counts start afresh. */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        themes = read("themes.json").getAsJsonObject().getAsJsonArray("themes");
        emojis = read("emojis.json").getAsJsonObject().getAsJsonArray("themes");
        packs = read("stickers/packs.json").getAsJsonArray();
        tags = read("stickers/tags.json").getAsJsonArray();
        baseStickers = read("stickers/base_expression.json").getAsJsonObject();
        storeApps = read("store.json").getAsJsonObject().getAsJsonArray("themes");
        gifs = read("giphy.json").getAsJsonArray();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        SSLContext ssl = sslContext();
        // Sets up the TLS classes now: under Robolectric this runs before its Conscrypt provider
        // is installed (when started from @BeforeClass); started later, ssl is Conscrypt's own.
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        try {
            switch (host) {
                case "themes.example":
                    themes(ex, path, q);
                    break;
                case "stickers.example":
                    stickers(ex, path, q);
                    break;
                case "store.stickerhost.example":
                    store(ex, path, q);
                    break;
                case "api.giphy.com":
                    giphy(ex, path, q);
                    break;
                case "img.stickerhost.example":
                    file(ex, new File(DATA, "img" + path));
                    break;
                case "cdn.dictionaries.example":
                    file(ex, new File(DATA, path));
                    break;
                default:
                    send(ex, 404, "text/plain", "unknown host " + host);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    // Theme server (KeyboardThemeService): themes and themes/banners list the themes carrying the
    // category as a tag, emojis the emoji packs; page is the start offset the store fragments send
    // (the number of items they already hold) and count the page length.
    private static void themes(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        List<JsonElement> found = new ArrayList<>();
        if (path.equals("/themes") || path.equals("/themes/banners")) {
            for (JsonElement t : themes) {
                if (t.getAsJsonObject().getAsJsonArray("tags").contains(new JsonPrimitive(q.get("category")))) found.add(t);
            }
        } else if (path.equals("/emojis")) {
            emojis.forEach(found::add);
        } else {
            send(ex, 404, "text/plain", path);
            return;
        }
        JsonObject body = new JsonObject();
        body.add("themes", slice(found, intOf(q, "page", 0), intOf(q, "count", found.size())));
        json(ex, body);
    }

    // Sticker API (StickerService).
    private static void stickers(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m;
        if (path.equals("/stickerpack/banners")) {
            JsonArray banners = new JsonArray();
            for (JsonElement p : packs) if (p.getAsJsonObject().get("top_banner").getAsBoolean()) banners.add(p);
            json(ex, banners);
        } else if (path.equals("/stickerpack/tags")) {
            json(ex, tags);
        } else if ((m = Pattern.compile("/v2/stickerpack/tag/(\\d+)/type/(\\d+)").matcher(path)).matches()) {
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement p : packs) {
                for (JsonElement t : p.getAsJsonObject().getAsJsonArray("tags")) {
                    if (t.getAsJsonObject().get("id").getAsString().equals(m.group(1))
                            && t.getAsJsonObject().get("type").getAsString().equals(m.group(2))) {
                        found.add(p);
                        break;
                    }
                }
            }
            json(ex, packPage(found, q));
        } else if ((m = Pattern.compile("/author/(\\d+)/stickerpacks/?").matcher(path)).matches()) {
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement p : packs) {
                if (p.getAsJsonObject().getAsJsonObject("author").get("id").getAsString().equals(m.group(1))) found.add(p);
            }
            json(ex, packPage(found, q));
        } else if ((m = Pattern.compile("/stickerpack/(\\d+)/(detail|like/|downloaded/)").matcher(path)).matches()) {
            JsonObject pack = pack(Integer.parseInt(m.group(1)));
            if (pack == null) {
                send(ex, 404, "text/plain", "no pack " + m.group(1));
                return;
            }
            if (m.group(2).equals("detail")) {
                json(ex, pack);
                return;
            }
            String key = m.group(2).equals("like/") ? "likes" : "downloads";
            JsonObject body = new JsonObject();
            synchronized (StubServer.class) {
                pack.addProperty(key, pack.get(key).getAsInt() + 1);
                body.addProperty("id", pack.get("id").getAsInt());
                body.add(key, pack.get(key));
            }
            json(ex, body);
        } else if (path.equals("/stickerpack/versions/")) {
            // Body versions=[{"id":1,"ver":1},...]: answers the packs whose version_code is newer.
            JsonArray newer = new JsonArray();
            for (JsonElement v : JsonParser.parseString(q.get("versions")).getAsJsonArray()) {
                JsonObject pack = pack(v.getAsJsonObject().get("id").getAsInt());
                if (pack != null && pack.get("version_code").getAsInt() > v.getAsJsonObject().get("ver").getAsInt()) {
                    newer.add(pack);
                }
            }
            json(ex, newer);
        } else if (path.equals("/sticker/base-expression/")) {
            json(ex, baseStickers);
        } else {
            send(ex, 404, "text/plain", path);
        }
    }

    // WhatsApp sticker store list (StickerStoreDataRequest): page n (from 0) of STORE_PAGE_SIZE apps.
    private static void store(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (!path.equals("/store/apps")) {
            send(ex, 404, "text/plain", path);
            return;
        }
        List<JsonElement> all = new ArrayList<>();
        storeApps.forEach(all::add);
        JsonObject body = new JsonObject();
        body.add("themes", slice(all, intOf(q, "page", 0) * STORE_PAGE_SIZE, STORE_PAGE_SIZE));
        json(ex, body);
    }

    // GIPHY API: v1/gifs/trending and v1/gifs/search?q=, limit/offset paged.
    private static void giphy(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (!path.equals("/v1/gifs/trending") && !path.equals("/v1/gifs/search")) {
            send(ex, 404, "application/json", "{\"meta\":{\"status\":404,\"msg\":\"Not Found\"}}");
            return;
        }
        if (q.get("api_key") == null) {
            send(ex, 401, "application/json", "{\"meta\":{\"status\":401,\"msg\":\"No API key found in request.\"}}");
            return;
        }
        List<JsonElement> found = new ArrayList<>();
        String[] words = path.endsWith("search") ? String.valueOf(q.get("q")).toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
        for (JsonElement g : gifs) {
            String text = (g.getAsJsonObject().get("title").getAsString() + " " + g.getAsJsonObject().get("tags")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) found.add(g);
        }
        int offset = intOf(q, "offset", 0);
        JsonArray data = slice(found, offset, intOf(q, "limit", 25));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", found.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        JsonObject meta = new JsonObject();
        meta.addProperty("status", 200);
        meta.addProperty("msg", "OK");
        meta.addProperty("response_id", Long.toHexString(System.nanoTime()));
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("pagination", pagination);
        body.add("meta", meta);
        json(ex, body);
    }

    private static JsonObject pack(int id) {
        for (JsonElement p : packs) if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        return null;
    }

    /** {"sticker_packs":[...],"has_next":bool} for page_num (from 1) of page_size packs. */
    private static JsonObject packPage(List<JsonElement> found, Map<String, String> q) {
        int size = intOf(q, "page_size", 20);
        int from = (intOf(q, "page_num", 1) - 1) * size;
        JsonObject body = new JsonObject();
        synchronized (StubServer.class) {
            body.add("sticker_packs", slice(found, from, size));
        }
        body.addProperty("has_next", from + size < found.size());
        return body;
    }

    private static JsonArray slice(List<JsonElement> all, int from, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(all.size(), from + count); i++) page.add(all.get(i).deepCopy());
        return page;
    }

    private static int intOf(Map<String, String> q, String key, int fallback) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void file(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(DATA.getCanonicalPath())) {
            send(ex, 404, "text/plain", "no file " + ex.getRequestURI().getPath());
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
