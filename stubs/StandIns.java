/*
 * StandIns.java - local stand-ins for the outside servers the app talks to (testing only).
 *
 *   HTTP  :8099  the IPTV list server a user types in: /list.m3u, /get.php, /player_api.php,
 *                /live|movie|series/<user>/<pass>/<id>.<ext> (placeholder WAV) and /logos/*.png
 *                (placeholder PNG), all built from catalog.json.
 *   HTTPS :443   one server routed on the Host header:
 *                api.brand-config.example     /api/brands/<brand>/config   (brand-config.json)
 *                api.catalog-service.example  /api/catalog/<brand>/<tv|movies|series>?origin=..
 *                speed.cloudflare.com         /__down?bytes=N  and  POST /__up
 *
 * Run from the repo root with the JDK single-file launcher (no compiling, no libraries):
 *   java -Dstubs.keystore=stubs/.run/server.jks -Dstubs.storepass=changeit stubs/StandIns.java stubs
 * The first argument is the folder holding catalog.json and brand-config.json (default "stubs").
 * Data files are re-read on every request, so edits take effect without a restart.
 * Normally started and stopped through stubs/standins.sh.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.zip.*;
import javax.net.ssl.*;

/**
 * Runs two local servers that answer from catalog.json and brand-config.json, both re-read on
 * every request. The plain HTTP server answers IPTV requests: M3U playlists, player_api JSON,
 * generated logo PNGs and stream URLs. The HTTPS server routes on the Host header to brand-config,
 * catalog-service and speed-test endpoints. main parses both data files once before binding any
 * port, so a malformed file stops startup; it then loads the JKS keystore for TLS. Every request
 * passes through run, which turns any exception into a 500 and always closes the exchange. Replies
 * go through send, which leaves out the body for HEAD.
 */
public class StandIns {
    static Path dir;
    static final byte[] CLIP = wav();
    static final long MAX_DOWN = 50_000_000L;
    static final String[][] TYPES = {{"live", "live"}, {"movies", "movie"}, {"series", "series"}};

    interface Handler { void handle(HttpExchange x) throws Exception; }

    public static void main(String[] args) throws Exception {
        dir = Paths.get(args.length > 0 ? args[0] : System.getProperty("stubs.dir", "stubs"));
        String keystore = args.length > 1 ? args[1]
            : System.getProperty("stubs.keystore", dir.resolve(".run/server.jks").toString());
        char[] pass = (args.length > 2 ? args[2] : System.getProperty("stubs.storepass", "changeit")).toCharArray();
        load("catalog.json"); load("brand-config.json"); // fail fast on broken data files

        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("stubs.httpPort", 8099)), 64);
        http.createContext("/", x -> run(x, StandIns::iptv));
        http.setExecutor(Executors.newFixedThreadPool(16));

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("stubs.httpsPort", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", x -> run(x, StandIns::cloud));
        https.setExecutor(Executors.newFixedThreadPool(16));

        http.start();
        https.start();
        System.out.println("stand-ins ready");
    }

    static void run(HttpExchange x, Handler h) {
        try {
            h.handle(x);
        } catch (Exception e) {
            System.err.println(x.getRequestMethod() + " " + x.getRequestURI() + " failed: " + e);
            try { send(x, 500, "text/plain", "internal error\n"); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    // ---------------------------------------------------------------- IPTV list server (HTTP)

    static void iptv(HttpExchange x) throws Exception {
        Map<String, Object> cat = load("catalog.json");
        String path = x.getRequestURI().getPath();
        Map<String, String> q = query(x);
        String host = x.getRequestHeaders().getFirst("Host");
        String origin = "http://" + (host == null || host.isEmpty() ? "localhost:8099" : host);
        if (path.equals("/list.m3u")) {
            // This playlist needs no credentials and is built from the first entry in accounts; a
            // real list server serves the playlist of whichever account the URL belongs to.
            Map<String, Object> acc = map(list(cat.get("accounts")).get(0));
            send(x, 200, "audio/x-mpegurl; charset=utf-8", m3u(cat, origin, str(acc, "username"), str(acc, "password")));
        } else if (path.equals("/get.php")) {
            if (account(cat, q.get("username"), q.get("password")) == null) send(x, 401, "text/plain", "invalid username or password\n");
            else send(x, 200, "audio/x-mpegurl; charset=utf-8", m3u(cat, origin, q.get("username"), q.get("password")));
        } else if (path.equals("/player_api.php")) {
            playerApi(x, cat, q, origin);
        } else if (path.startsWith("/logos/") && path.endsWith(".png")) {
            // Any name under /logos/ gets a 64x96 solid block whose colour comes from the path's
            // hash, where a real list server returns the channel's own artwork.
            send(x, 200, "image/png", png(path, 64, 96));
        } else {
            String[] p = path.split("/"); // "", kind, user, pass, "<id>.<ext>"
            int dot = p.length == 5 ? p[4].indexOf('.') : -1;
            // Every valid id gets the same one-second audio/wav clip whatever extension the path
            // names (.ts, .mp4, or an episode's extension), where a real list server streams the
            // item's actual media in that container.
            if (dot > 0 && account(cat, p[2], p[3]) != null && playableIds(cat, p[1]).contains(p[4].substring(0, dot)))
                send(x, 200, "audio/wav", CLIP);
            else send(x, 404, "text/plain", "not found\n");
        }
    }

    static String m3u(Map<String, Object> cat, String o, String user, String pass) {
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        String base = "/" + enc(user) + "/" + enc(pass) + "/";
        for (String[] t : TYPES)
            for (Object c : list(cat.get(t[0])))
                for (Object i : list(map(c).get("items"))) {
                    Map<String, Object> item = map(i);
                    String group = str(map(c), "name"), logo = o + str(item, "logo");
                    if (t[0].equals("series")) {
                        for (Map.Entry<String, Object> s : map(item.get("seasons")).entrySet()) {
                            List<Object> eps = list(s.getValue());
                            for (int n = 0; n < eps.size(); n++) {
                                Map<String, Object> ep = map(eps.get(n));
                                String name = String.format("%s S%02dE%02d - %s", str(item, "name"),
                                    Integer.parseInt(s.getKey()), n + 1, str(ep, "title"));
                                extinf(b, logo, group, name, o + "/series" + base + str(ep, "id") + "." + ext(ep));
                            }
                        }
                    } else {
                        String file = str(item, "id") + (t[0].equals("live") ? ".ts" : "." + ext(item));
                        extinf(b, logo, group, str(item, "name"), o + "/" + t[1] + base + file);
                    }
                }
        return b.toString();
    }

    static void extinf(StringBuilder b, String logo, String group, String name, String url) {
        b.append("#EXTINF:-1 tvg-logo=\"").append(logo).append("\" group-title=\"").append(group)
            .append("\",").append(name).append('\n').append(url).append('\n');
    }

    /** Wrong or missing credentials: every player_api request answers {"user_info":{"auth":0}}. */
    static void playerApi(HttpExchange x, Map<String, Object> cat, Map<String, String> q, String o) throws IOException {
        String user = q.get("username"), action = q.get("action");
        if (account(cat, user, q.get("password")) == null) { json(x, 200, obj("user_info", obj("auth", 0))); return; }
        if (action == null || action.isEmpty()) {
            String host = o.substring("http://".length()), port = host.contains(":") ? host.substring(host.lastIndexOf(':') + 1) : "80";
            long now = System.currentTimeMillis() / 1000;
            // Apart from the echoed credentials and the host and port, the account fields here are
            // fixed for every account: no expiry, one connection, trial off, ts output only, UTC.
            // A real list server reports each account's own values.
            json(x, 200, obj(
                "user_info", obj("username", user, "password", q.get("password"), "auth", 1, "status", "Active",
                    "exp_date", null, "is_trial", "0", "active_cons", "0", "max_connections", "1",
                    "allowed_output_formats", List.of("ts")),
                "server_info", obj("url", host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host,
                    "port", port, "server_protocol", "http", "timezone", "UTC", "timestamp_now", now)));
            return;
        }
        String type = action.contains("live") ? "live" : action.contains("vod") ? "movies" : "series";
        String only = q.get("category_id");
        List<Object> out = new ArrayList<>();
        switch (action) {
            case "get_live_categories": case "get_vod_categories": case "get_series_categories":
                for (Object c : list(cat.get(type)))
                    out.add(obj("category_id", str(map(c), "id"), "category_name", str(map(c), "name"), "parent_id", 0));
                json(x, 200, out);
                return;
            case "get_live_streams": case "get_vod_streams": case "get_series":
                for (Object c : list(cat.get(type))) {
                    String cid = str(map(c), "id");
                    if (only != null && !only.isEmpty() && !only.equals(cid)) continue;
                    for (Object i : list(map(c).get("items"))) {
                        Map<String, Object> item = map(i);
                        Map<String, Object> row = type.equals("series")
                            ? obj("series_id", item.get("id"), "name", item.get("name"), "cover", o + str(item, "logo"))
                            : obj("stream_id", item.get("id"), "name", item.get("name"), "stream_icon", o + str(item, "logo"));
                        row.put("category_id", cid);
                        if (type.equals("movies")) row.put("container_extension", ext(item));
                        out.add(row);
                    }
                }
                json(x, 200, out);
                return;
            case "get_vod_info": {
                Map<String, Object> m = find(cat, "movies", q.get("vod_id"));
                if (m == null) { json(x, 404, obj("error", "unknown vod_id")); return; }
                json(x, 200, obj(
                    "info", obj("name", m.get("name"), "movie_image", o + str(m, "logo"), "plot", m.get("plot"),
                        "releasedate", m.get("releasedate"), "genre", m.get("genre"), "duration", m.get("duration"),
                        "rating", m.get("rating")),
                    "movie_data", obj("stream_id", m.get("id"), "name", m.get("name"), "container_extension", ext(m))));
                return;
            }
            case "get_series_info": {
                Map<String, Object> s = find(cat, "series", q.get("series_id"));
                if (s == null) { json(x, 404, obj("error", "unknown series_id")); return; }
                Map<String, Object> episodes = new LinkedHashMap<>();
                for (Map.Entry<String, Object> season : map(s.get("seasons")).entrySet()) {
                    List<Object> eps = new ArrayList<>(), src = list(season.getValue());
                    for (int n = 0; n < src.size(); n++) {
                        Map<String, Object> ep = map(src.get(n));
                        eps.add(obj("id", str(ep, "id"), "title", ep.get("title"), "episode_num", n + 1,
                            "season", Integer.parseInt(season.getKey()), "container_extension", ext(ep),
                            "info", obj("duration", ep.get("duration"))));
                    }
                    episodes.put(season.getKey(), eps);
                }
                json(x, 200, obj("info", obj("name", s.get("name"), "cover", o + str(s, "logo"), "plot", s.get("plot"),
                    "releaseDate", s.get("releaseDate"), "genre", s.get("genre"), "rating", s.get("rating")),
                    "episodes", episodes));
                return;
            }
            default:
                json(x, 404, obj("error", "unknown action"));
        }
    }

    static Map<String, Object> account(Map<String, Object> cat, String user, String pass) {
        for (Object a : list(cat.get("accounts")))
            if (Objects.equals(str(map(a), "username"), user) && Objects.equals(str(map(a), "password"), pass)) return map(a);
        return null;
    }

    static Map<String, Object> find(Map<String, Object> cat, String type, String id) {
        for (Object c : list(cat.get(type)))
            for (Object i : list(map(c).get("items")))
                if (str(map(i), "id").equals(id)) return map(i);
        return null;
    }

    /** Ids a stream path may name: live/movie stream ids, or series episode ids. */
    static Set<String> playableIds(Map<String, Object> cat, String kind) {
        Set<String> ids = new HashSet<>();
        String type = kind.equals("live") ? "live" : kind.equals("movie") ? "movies" : kind.equals("series") ? "series" : null;
        if (type == null) return ids;
        for (Object c : list(cat.get(type)))
            for (Object i : list(map(c).get("items")))
                if (type.equals("series")) {
                    for (Object eps : map(map(i).get("seasons")).values())
                        for (Object ep : list(eps)) ids.add(str(map(ep), "id"));
                } else ids.add(str(map(i), "id"));
        return ids;
    }

    // ---------------------------------------------------------------- cloud names (HTTPS)

    static void cloud(HttpExchange x) throws Exception {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
        host = host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1) : host.replaceFirst(":\\d+$", "");
        String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
        Map<String, String> q = query(x);
        Matcher m;
        if (host.equals("api.brand-config.example") && method.equals("GET")
                && (m = Pattern.compile("/api/brands/([^/]+)/config").matcher(path)).matches()) {
            Map<String, Object> cfg = load("brand-config.json");
            if (m.group(1).equals(str(cfg, "brand"))) send(x, 200, "application/json", Files.readAllBytes(dir.resolve("brand-config.json")));
            else json(x, 404, obj("error", "unknown brand"));
        } else if (host.equals("api.catalog-service.example") && method.equals("GET")
                && (m = Pattern.compile("/api/catalog/[^/]+/(tv|movies|series)").matcher(path)).matches()) {
            catalogService(x, m.group(1).equals("tv") ? "live" : m.group(1), q.get("origin"), "protected".equals(q.get("catalogMode")));
        } else if (host.equals("speed.cloudflare.com") && path.equals("/__down") && method.equals("GET")) {
            long n;
            // Here a missing, unparsable or negative bytes value yields an empty reply. Any
            // request above MAX_DOWN is cut to 50,000,000 zero bytes.
            try { n = Math.max(0, Math.min(MAX_DOWN, Long.parseLong(q.getOrDefault("bytes", "0")))); } catch (NumberFormatException e) { n = 0; }
            x.getResponseHeaders().set("Content-Type", "application/octet-stream");
            x.getResponseHeaders().set("Cache-Control", "no-store");
            x.sendResponseHeaders(200, n == 0 ? -1 : n);
            byte[] zeros = new byte[65536];
            try (OutputStream out = x.getResponseBody()) {
                for (long left = n; left > 0; left -= zeros.length) out.write(zeros, 0, (int) Math.min(zeros.length, left));
            }
        } else if (host.equals("speed.cloudflare.com") && path.equals("/__up") && method.equals("POST")) {
            long n = 0;
            byte[] buf = new byte[65536];
            try (InputStream in = x.getRequestBody()) { for (int r; (r = in.read(buf)) >= 0; ) n += r; }
            json(x, 200, obj("received", n));
        } else {
            send(x, 404, "text/plain", "not found\n");
        }
    }

    static void catalogService(HttpExchange x, String type, String origin, boolean protectedMode) throws IOException {
        Map<String, Object> row = null;
        for (Object r : list(load("brand-config.json").get("allowedOrigins")))
            if (origin != null && origin.equals(str(map(r), "origin"))) row = map(r);
        if (row == null) { json(x, 404, obj("error", "unknown origin")); return; }
        Set<String> blocked = new HashSet<>();
        if (protectedMode) for (Object b : list(row.get("parentalBlockedCategories"))) blocked.add(norm(String.valueOf(b)));
        List<Object> cats = new ArrayList<>(), items = new ArrayList<>();
        for (Object c : list(load("catalog.json").get(type))) {
            String cid = str(map(c), "id"), cname = str(map(c), "name");
            if (blocked.contains(norm(cname))) continue;
            cats.add(obj("id", cid, "name", cname));
            for (Object i : list(map(c).get("items"))) {
                Map<String, Object> item = map(i);
                Map<String, Object> out = obj("id", str(item, "id"), "name", item.get("name"),
                    "image", origin + str(item, "logo"), "categoryId", cid, "category", cname);
                if (type.equals("movies")) out.put("extension", ext(item));
                items.add(out);
            }
        }
        json(x, 200, obj("categories", cats, "items", items));
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> load(String name) throws IOException {
        return map(new Json(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).parse());
    }

    @SuppressWarnings("unchecked") static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }
    @SuppressWarnings("unchecked") static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }
    static String str(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? "" : String.valueOf(v); }
    static String ext(Map<String, Object> m) { String e = str(m, "extension"); return e.isEmpty() ? "mp4" : e; }
    static String norm(String s) { return s.trim().toLowerCase(Locale.ROOT); }
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            q.putIfAbsent(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void json(HttpExchange x, int status, Object body) throws IOException {
        StringBuilder b = new StringBuilder();
        write(b, body);
        send(x, status, "application/json; charset=utf-8", b.toString());
    }

    static void send(HttpExchange x, int status, String type, String body) throws IOException {
        send(x, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = x.getRequestMethod().equals("HEAD");
        x.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }

    /** One second of a quiet 220 Hz tone: mono, 8 kHz, 16-bit PCM WAV. */
    static byte[] wav() {
        int rate = 8000, samples = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes())
            .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
            .putInt(rate * 2).putShort((short) 2).putShort((short) 16)
            .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (800 * Math.sin(2 * Math.PI * 220 * i / rate)));
        return b.array();
    }

    /** A solid-colour RGB PNG whose colour is derived from the name. */
    static byte[] png(String name, int w, int h) throws IOException {
        int c = name.hashCode();
        byte[] rgb = {(byte) (64 + (c >> 16 & 0x7f)), (byte) (64 + (c >> 8 & 0x7f)), (byte) (64 + (c & 0x7f))};
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) for (int px = 0; px < w; px++) System.arraycopy(rgb, 0, raw, y * (1 + w * 3) + 1 + px * 3, 3);
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Minimal JSON writer: Map, Collection, String, Number, Boolean, null. */
    static void write(StringBuilder b, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) { b.append(v); return; }
        if (v instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) { b.append(sep); write(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); sep = ","; }
            b.append('}');
        } else if (v instanceof Collection<?> l) {
            b.append('[');
            String sep = "";
            for (Object o : l) { b.append(sep); write(b, o); sep = ","; }
            b.append(']');
        } else {
            b.append('"');
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch == '\n') b.append("\\n");
                else if (ch == '\r') b.append("\\r");
                else if (ch == '\t') b.append("\\t");
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            b.append('"');
        }
    }

    /** Minimal recursive-descent JSON parser: objects keep key order; integers become Long. */
    static final class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        Object parse() { Object v = value(); ws(); if (i != s.length()) throw err("trailing data"); return v; }
        void ws() { while (i < s.length() && " \t\r\n\uFEFF".indexOf(s.charAt(i)) >= 0) i++; }
        boolean eat(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        void expect(char c) { if (!eat(c)) throw err("expected '" + c + "'"); }
        IllegalArgumentException err(String what) { return new IllegalArgumentException("JSON: " + what + " at offset " + i); }

        Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { ws(); String k = string(); expect(':'); m.put(k, value()); } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw err("unexpected '" + c + "'");
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw err("expected string");
            StringBuilder b = new StringBuilder();
            for (i++; ; ) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e); // \" \\ \/
                }
            }
        }
    }
}
