/*
 * Stands in for the app's own backend, which cannot be had: a small working replacement in plain
 * JDK code (com.sun.net.httpserver). It keeps users (register, login by hashed id and password,
 * password-reset codes it issues and checks), serves the settings and the channels the app syncs,
 * resolves redirect and double-redirect stages with keys it issues and checks, answers smart
 * search and server fetch for shows, stores reports, chat-message pushes, stats and profile
 * images, serves remote ads settings, the images under live/img/ and the media it generates
 * (an MP3, an HLS playlist with TS segments) under live/media/.
 *
 * Protocol: POST <base>/<endpoint>, body = the app's CryptoUtils encoding (AES/CBC/PKCS5, fixed
 * key, random IV in front, Base64) of a JSON object; answer = the same encoding of
 * {"result":0|n, "message":{"en":..,"ar":..}, "data":..}.
 *
 * Start: java stubs/backend/backend/Backend.java [port (8080)] [dataDir (a temp dir)]
 * In-process: Backend.start(port, dataDir) (port 0 picks a free one), then port(), stop().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class Backend {

    private static final byte[] KEY = "chattyradio.api1".getBytes(StandardCharsets.UTF_8);
    private static final String WEB_DOUBLE_REDIRECT = "myWebDoubleRedirect_";
    /** The user agent of the radio streams: none of the player's keywords, so it plays them by their URL. */
    private static final String RADIO_AGENT = "ChattyPlayer";

    private final HttpServer server;
    private final Path dataDir;
    /** users, resets, reports, pushes, stats, showReports, secret: saved to dataDir/db.json. */
    private final Map<String, Object> db;

    private Backend(HttpServer server, Path dataDir) throws IOException {
        this.server = server;
        this.dataDir = dataDir;
        Path file = dataDir.resolve("db.json");
        db = Files.exists(file) ? map(Json.parse(Files.readString(file))) : new LinkedHashMap<>();
        for (String k : new String[]{"users", "resets", "pushes", "stats"}) db.putIfAbsent(k, new LinkedHashMap<>());
        for (String k : new String[]{"reports", "showReports"}) db.putIfAbsent(k, new ArrayList<>());
        db.putIfAbsent("secret", random(16));
    }

    public static Backend start(int port, Path dataDir) throws IOException {
        Files.createDirectories(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Backend backend = new Backend(server, dataDir);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("backend");
        start(port, dir);
        System.out.println("Backend listening on http://127.0.0.1:" + port + "/ (data in " + dir + ")");
    }

    /** The reset code last mailed to this address (the outbox stands in for e-mail). */
    public String outbox(String email) throws IOException {
        return Files.readString(dataDir.resolve("outbox").resolve(email + ".txt")).trim();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Object> in = map(Json.parse(decrypt(body)));
                Map<String, Object> out;
                synchronized (db) {
                    out = api(path.substring(1), in, base);
                    Files.writeString(dataDir.resolve("db.json"), Json.write(db));
                }
                System.out.println("POST " + path + " -> result " + out.get("result"));
                send(ex, 200, "application/json; charset=utf-8", encrypt(Json.write(out)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/live/img/")) {
                image(ex, path.substring("/live/img/".length()));
            } else if (path.startsWith("/live/media/")) {
                media(ex, path.substring("/live/media/".length()), ex.getRequestURI());
            } else if (path.startsWith("/live/page/")) {
                String id = path.substring("/live/page/".length()).replace(".html", "");
                send(ex, 200, "text/html; charset=utf-8", page(id, base).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    // ---- API ----

    private Map<String, Object> api(String endpoint, Map<String, Object> in, String base) throws Exception {
        Map<String, Object> users = map(db.get("users"));
        switch (endpoint) {
            case "register": {
                String id = str(in, "id");
                if (id.isEmpty() || str(in, "password").isEmpty()) return error(1, "Missing account details", "بيانات الحساب ناقصة");
                if (users.containsKey(id)) return error(2, "This e-mail is already registered", "هذا البريد مسجل من قبل");
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("id", id);
                u.put("email", str(in, "email"));
                u.put("name", str(in, "username"));
                u.put("gender", str(in, "gender"));
                u.put("salt", random(8));
                u.put("hash", hash(str(u, "salt"), str(in, "password")));
                u.put("chat_password", random(8));
                u.put("api_key", random(16));
                u.put("code", "radio_1");
                u.put("created_at", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                u.put("device_id", str(in, "device_id"));
                users.put(id, u);
                return account(u, "Your account was created", "تم إنشاء حسابك");
            }
            case "login": {
                Map<String, Object> u = map(users.get(str(in, "id")));
                if (u == null) return error(1, "No account with this e-mail", "لا يوجد حساب بهذا البريد");
                if (!hash(str(u, "salt"), str(in, "password")).equals(str(u, "hash")))
                    return error(2, "Wrong password", "كلمة المرور خاطئة");
                u.put("device_id", str(in, "device_id"));
                return account(u, "Welcome back", "مرحبا بعودتك");
            }
            case "passwordResetRequest": {
                Map<String, Object> u = map(users.get(str(in, "id")));
                if (u == null || !str(u, "email").equalsIgnoreCase(str(in, "email")))
                    return error(1, "No account with this e-mail", "لا يوجد حساب بهذا البريد");
                String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
                Map<String, Object> reset = new LinkedHashMap<>();
                reset.put("code", code);
                reset.put("expires", System.currentTimeMillis() + 30 * 60_000L);
                map(db.get("resets")).put(str(u, "id"), reset);
                Path outbox = Files.createDirectories(dataDir.resolve("outbox"));
                Files.writeString(outbox.resolve(str(u, "email") + ".txt"), code + "\n");
                System.out.println("reset code for " + str(u, "email") + ": " + code);
                return ok("A reset code was sent to your e-mail", "تم إرسال رمز إلى بريدك", null);
            }
            case "passwordResetResponse": {
                Map<String, Object> u = map(users.get(str(in, "id")));
                Map<String, Object> reset = map(map(db.get("resets")).get(str(in, "id")));
                if (u == null || reset == null || !str(reset, "code").equals(str(in, "code"))
                        || ((Number) reset.get("expires")).longValue() < System.currentTimeMillis())
                    return error(1, "Invalid or expired reset code", "رمز غير صالح أو منتهي");
                u.put("hash", hash(str(u, "salt"), str(in, "password")));
                map(db.get("resets")).remove(str(in, "id"));
                return ok("Your password was changed", "تم تغيير كلمة المرور", null);
            }
            case "report":
            case "showReport": {
                Map<String, Object> r = new LinkedHashMap<>(in);
                r.put("time", System.currentTimeMillis());
                list(db.get(endpoint.equals("report") ? "reports" : "showReports")).add(r);
                return ok("Thanks for reporting", "شكرا على الإبلاغ", null);
            }
            case "sendChatMessage": {
                if (!users.containsKey(str(in, "receiver_id"))) return error(1, "Unknown receiver", "مستلم غير معروف");
                Map<String, Object> pushes = map(db.get("pushes"));
                pushes.putIfAbsent(str(in, "receiver_id"), new ArrayList<>());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sender_id", str(in, "sender_id"));
                m.put("message", java.net.URLDecoder.decode(str(in, "message"), "UTF-8"));
                list(pushes.get(str(in, "receiver_id"))).add(m);
                return ok("Queued", "تم", null);
            }
            case "stats": {
                Map<String, Object> stats = map(db.get("stats"));
                String key = str(in, "event") + ":" + str(in, "id");
                long count = stats.containsKey(key) ? ((Number) stats.get(key)).longValue() + 1 : 1;
                stats.put(key, count);
                return ok("Counted", "تم", String.valueOf(count));
            }
            case "uploadImage": {
                if (!users.containsKey(str(in, "id")) || !str(in, "type").equals("profile"))
                    return error(1, "Unknown account", "حساب غير معروف");
                byte[] jpeg = Base64.getDecoder().decode(str(in, "image"));
                if (ImageIO.read(new java.io.ByteArrayInputStream(jpeg)) == null) return error(2, "Not an image", "ليست صورة");
                Path dir = Files.createDirectories(dataDir.resolve("img/users/profiles"));
                Files.write(dir.resolve(str(in, "id").replaceAll("[^A-Za-z0-9_-]", "") + ".jpg"), jpeg);
                return ok("Image saved", "تم حفظ الصورة", base + "live/img/users/profiles/" + str(in, "id") + ".jpg");
            }
            case "sync": {
                // dataDir/ads.json, when present, overrides the ads block; dataDir/settings.json, top-level keys.
                Map<String, Object> sync = Data.sync(base, hmac("advanced"));
                Map<String, Object> settings = map(sync.get("settings"));
                map(settings.get("ads")).putAll(custom("ads.json"));
                settings.putAll(custom("settings.json"));
                return ok("", "", Json.write(sync));
            }
            case "ads": {
                // dataDir/ads.json, when present, overrides the networks per placement.
                Map<String, Object> ads = Data.ads(base);
                ads.putAll(custom("ads.json"));
                return ok("", "", Json.write(ads));
            }
            case "redirect": {
                Map<String, Object> ch = Data.channel(str(in, "id"), base);
                if (ch == null || !str(ch, "url").equals(str(in, "url")))
                    return error(1, "Unknown stream", "بث غير معروف");
                return ok("", "", Json.write(resolved(ch, base)));
            }
            case "doubleRedirectStageOne": {
                Map<String, Object> ch = Data.byUrl(str(in, "url"), base);
                if (ch == null) return error(1, "Unknown stream", "بث غير معروف");
                return ok("", "", "key=" + key(str(ch, "url")));
            }
            case "doubleRedirectStageTwo": {
                Map<String, Object> ch = Data.channel(str(in, "id"), base);
                if (ch == null || !str(ch, "url").equals(str(in, "url")) || !str(in, "data").contains(key(str(ch, "url"))))
                    return error(1, "Stream key not valid", "مفتاح البث غير صالح");
                return ok("", "", Json.write(resolved(ch, base)));
            }
            case "smartSearch": {
                Object found = Data.search(str(in, "url"), base);
                if (found == null) return error(1, "No links found for this show", "لم يتم العثور على روابط");
                return ok("", "", found instanceof String ? (String) found : Json.write(found));
            }
            case "serverFetch": {
                Map<String, Object> show = Data.showByPage(str(in, "url"), base);
                if (show == null || !str(in, "data").contains(key(str(in, "url"))))
                    return error(1, "No links found for this show", "لم يتم العثور على روابط");
                List<Object> links = new ArrayList<>();
                links.add(Data.link(show, base, hmac("media:stream.m3u8")));
                return ok("", "", Json.write(links));
            }
            default:
                return error(404, "Unknown endpoint " + endpoint, "طلب غير معروف");
        }
    }

    /** The JSON object of a file in dataDir that whoever runs the server may write, or none. */
    private Map<String, Object> custom(String name) throws IOException {
        Path file = dataDir.resolve(name);
        return Files.exists(file) ? map(Json.parse(Files.readString(file))) : new LinkedHashMap<>();
    }

    private Map<String, Object> account(Map<String, Object> u, String en, String ar) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[]{"id", "email", "name", "gender", "api_key", "created_at"}) info.put(k, u.get(k));
        info.put("password", u.get("chat_password"));
        Map<String, Object> out = ok(en, ar, Json.write(info));
        out.put("code", u.get("code"));
        return out;
    }

    /** The channel with its stream resolved: a media URL carrying a token this server checks. */
    private Map<String, Object> resolved(Map<String, Object> ch, String base) throws Exception {
        Map<String, Object> out = new LinkedHashMap<>(ch);
        String media = str(ch, "type").equals("radio") ? "tone.mp3" : "stream.m3u8";
        out.put("url", base + "live/media/" + media + "?token=" + hmac("media:" + media));
        out.put("agent", media.endsWith("mp3") ? RADIO_AGENT : "hls");
        return out;
    }

    private static Map<String, Object> ok(String en, String ar, String data) {
        Map<String, Object> out = error(0, en, ar);
        if (data != null) out.put("data", data);
        return out;
    }

    private static Map<String, Object> error(int result, String en, String ar) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("en", en);
        message.put("ar", ar);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", result);
        out.put("message", message);
        return out;
    }

    // ---- files, media and pages ----

    private void image(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("img").resolve(name).normalize();
        if (!file.startsWith(dataDir.resolve("img"))) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (Files.isRegularFile(file)) {
            send(ex, 200, "image/jpeg", Files.readAllBytes(file));
        } else if (name.startsWith("users/")) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            // Any other image (channel logos, rooms, services): one solid colour from its name.
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String format = name.endsWith(".png") ? "png" : "jpg";
            ImageIO.write(img, format, out);
            send(ex, 200, "image/" + (format.equals("png") ? "png" : "jpeg"), out.toByteArray());
        }
    }

    private void media(HttpExchange ex, String name, URI uri) throws Exception {
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        String token = query.startsWith("token=") ? query.substring(6) : null;
        String file = name.replace("secure/", "");
        if ((token != null && !token.equals(hmac("media:" + file)))
                || (name.startsWith("secure/") && !hmac("advanced").equals(ex.getRequestHeaders().getFirst("X-Token")))) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (file.endsWith(".mp3")) {
            // Two seconds of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz).
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < 77; i++) out.write(frame);
            send(ex, 200, "audio/mpeg", out.toByteArray());
        } else if (file.equals("stream.m3u8")) {
            // Master playlist: two qualities, for the player's quality label and track dialog.
            String master = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\nhigh.m3u8\n";
            send(ex, 200, "application/vnd.apple.mpegurl", master.getBytes(StandardCharsets.UTF_8));
        } else if (file.matches("(low|high)\\.m3u8")) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) m3u8.append("#EXTINF:2.0,\nseg").append(i).append(".ts\n");
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (file.matches("seg\\d+\\.ts")) {
            // MPEG transport stream of null packets.
            byte[] ts = new byte[188 * 20];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47; ts[i + 1] = 0x1F; ts[i + 2] = (byte) 0xFF; ts[i + 3] = 0x10;
            }
            send(ex, 200, "video/mp2t", ts);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A web player page, or a page that carries a double-redirect key. */
    private String page(String id, String base) throws Exception {
        Map<String, Object> ch = Data.channel(id, base);
        Map<String, Object> show = Data.showByPage(base + "live/page/" + id + ".html", base);
        String key = ch != null ? key(str(ch, "url")) : show != null ? key(base + "live/page/" + id + ".html") : "";
        return "<html><body><video autoplay controls src=\"" + base + "live/media/stream.m3u8\" data-key=\""
                + key + "\"></video></body></html>";
    }

    // ---- keys, hashing, the body encoding ----

    private String key(String url) {
        return hmac("stage:" + url);
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(str(db, "secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String salt, String password) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] body = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String decrypt(String encoded) throws Exception {
        byte[] in = Base64.getDecoder().decode(encoded.trim());
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    /** What the server serves: the settings, the channel set, the shows, the ads settings. */
    static class Data {
        // id, type, name, topic id, topic name, stream kind
        private static final String[][] CHANNELS = {
                {"radio_1", "radio", "Radio One", "1", "News", "direct"},
                {"radio_2", "radio", "Radio Two", "2", "Music", "redirect"},
                {"tv_1", "tv", "TV One", "3", "News", "direct"},
                {"tv_2", "tv", "TV Two", "3", "News", "web-player"},
                {"tv_3", "tv", "TV Three", "4", "Sports", "double_redirect"},
                {"tv_4", "tv", "TV Four", "4", "Sports", "web_double_redirect"},
                {"tv_5", "tv", "TV Five", "5", "Movies", "advanced"},
                {"tv_6", "tv", "TV Six", "5", "Movies", "dead"},
                {"tv_7", "tv", "Match Live", "matches", "Matches of the day", "direct"},
        };
        private static final String[][] SHOWS = {
                {"show_1", "Morning Show", "direct"},
                {"show_2", "Evening Show", "web"},
        };

        static Map<String, Object> sync(String base, String advancedToken) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("settings", settings(base));
            List<Object> channels = new ArrayList<>();
            for (String[] c : CHANNELS) channels.add(channel(c, base, advancedToken));
            out.put("channels", channels);
            return out;
        }

        static Map<String, Object> channel(String id, String base) {
            for (String[] c : CHANNELS) if (c[0].equals(id)) return channel(c, base, null);
            return null;
        }

        static Map<String, Object> byUrl(String url, String base) {
            for (String[] c : CHANNELS) if (str(channel(c, base, null), "url").equals(url)) return channel(c, base, null);
            return null;
        }

        private static Map<String, Object> channel(String[] c, String base, String advancedToken) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c[0]);
            m.put("name", c[2]);
            m.put("type", c[1]);
            String media = base + "live/media/" + (c[1].equals("radio") ? "tone.mp3" : "stream.m3u8");
            String url, agent;
            switch (c[5]) {
                case "redirect": url = base + "live/r/" + c[0]; agent = "redirect"; break;
                case "web-player": url = base + "live/page/" + c[0] + ".html"; agent = "web-player"; break;
                case "double_redirect": url = base + "live/d/" + c[0]; agent = "double_redirect"; break;
                case "web_double_redirect":
                    url = WEB_DOUBLE_REDIRECT + "{\"url\":\"" + base + "live/page/" + c[0] + ".html\"}"; agent = "double_redirect"; break;
                case "advanced": {
                    Map<String, Object> adv = new LinkedHashMap<>();
                    adv.put("url", base + "live/media/secure/stream.m3u8");
                    adv.put("agent", "ChattyPlayer");
                    adv.put("acceptSSL", "1");
                    Map<String, Object> headers = new LinkedHashMap<>();
                    headers.put("X-Token", advancedToken == null ? "" : advancedToken);
                    adv.put("headers", headers);
                    url = Json.write(adv); agent = "advanced"; break;
                }
                case "dead": url = base + "live/media/missing.m3u8"; agent = "hls"; break;
                default: url = media; agent = c[1].equals("radio") ? RADIO_AGENT : "hls";
            }
            m.put("url", url);
            m.put("agent", agent);
            m.put("logo", base + "live/img/channels/" + c[0] + ".png");
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("id", c[3]);
            topic.put("name", c[4]);
            m.put("topic", topic);
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("key", c[4].toLowerCase());
            category.put("name", c[4]);
            m.put("category", category);
            List<Object> backups = new ArrayList<>();
            Map<String, Object> backup = new LinkedHashMap<>();
            backup.put("url", media);
            backup.put("agent", c[1].equals("radio") ? RADIO_AGENT : "hls");
            backups.add(backup);
            m.put("backups", Json.write(backups));
            return m;
        }

        /** Top-level keys replace those of the app's shipped defaults. */
        static Map<String, Object> settings(String base) {
            Map<String, Object> settings = new LinkedHashMap<>();
            settings.put("serverUrl", base);
            settings.put("xmppHost", URI.create(base).getHost());
            settings.put("xmppPort", 5222);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("settings", settings);
            s.put("ads", ads(base));
            return s;
        }

        static Map<String, Object> ads(String base) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("enabled", true);
            a.put("adsUrl", base + "ads");
            for (String k : new String[]{"homeBannerNetwork", "liveBannerNetwork", "interstitialNetwork", "homeNativeNetwork", "liveNativeNetwork"})
                a.put(k, "mob");
            a.put("interstitialFrequency", 3);
            return a;
        }

        /**
         * A list of links for a show given by its URL or name, or a web double-redirect payload; an
         * empty query lists every show.
         */
        static Object search(String query, String base) {
            List<Object> all = new ArrayList<>();
            for (String[] s : SHOWS) all.add(showMap(s, base));
            if (query.isEmpty()) return all;
            for (String[] s : SHOWS) {
                if (!query.contains(s[0]) && !query.equalsIgnoreCase(s[1])) continue;
                if (s[2].equals("web")) return WEB_DOUBLE_REDIRECT + "{\"url\":\"" + base + "live/page/" + s[0] + ".html\"}";
                List<Object> links = new ArrayList<>();
                links.add(link(showMap(s, base), base, null));
                return links;
            }
            return null;
        }

        static Map<String, Object> showByPage(String url, String base) {
            for (String[] s : SHOWS) if (url.equals(base + "live/page/" + s[0] + ".html")) return showMap(s, base);
            return null;
        }

        private static Map<String, Object> showMap(String[] s, String base) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s[0]);
            m.put("name", s[1]);
            m.put("url", base + "shows/" + s[0]);
            m.put("category", "shows");
            return m;
        }

        static Map<String, Object> link(Map<String, Object> show, String base, String token) {
            Map<String, Object> m = new LinkedHashMap<>(show);
            m.put("url", base + "live/media/stream.m3u8" + (token == null ? "" : "?token=" + token));
            m.put("agent", "hls");
            return m;
        }
    }

    /** A small JSON reader and writer (objects as LinkedHashMap, arrays as ArrayList). */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("} expected at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("] expected at " + i);
                return l;
            }
            if (c == '"') return string();
            Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?|true|false|null").matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw new IllegalArgumentException("value expected at " + i);
            i = m.end();
            String t = m.group();
            if (t.equals("null")) return null;
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            return m.group(1) == null && m.group(2) == null ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException(c + " expected at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (List<?>) v) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(o));
                }
                return b.append(']').toString();
            }
            if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
            StringBuilder b = new StringBuilder("\"");
            for (char c : String.valueOf(v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
