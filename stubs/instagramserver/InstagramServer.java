// Stands in for Instagram (www.instagram.com and i.instagram.com) for the app's instagram client.
package instagramserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small Instagram stand-in: {@code java stubs/instagramserver/InstagramServer.java [port] [dataFile]}
 * (defaults 8765 and stubs/instagramserver/data.txt), bound to 127.0.0.1.
 * <p>
 * Data file: one record a line, fields split by blanks; blank lines and lines starting with # are skipped.
 * <pre>
 * account &lt;username&gt; &lt;password&gt; &lt;verified: yes|no&gt; &lt;picture file&gt; &lt;full name, rest of the line&gt;
 * follow &lt;username&gt; &lt;followed username&gt; [more followed usernames]
 * item &lt;username&gt; image &lt;image file&gt;
 * item &lt;username&gt; video &lt;video file&gt; &lt;poster image file&gt;
 * </pre>
 * An account's pk is its place among the accounts (1, 2, ...). Files live in the folder "media" beside
 * the data file and are served at /media/&lt;file&gt;. The file is read again for every request.
 * <p>
 * Requests: GET / sets the csrftoken cookie; POST /accounts/login/ajax/ (form username, password; header
 * X-CSRFToken equal to that cookie) sets the cookies sessionid and ds_user_id; with them, GET
 * /api/v1/accounts/current_user/, /api/v1/feed/reels_tray/ (followed accounts that have items) and
 * /api/v1/feed/user/&lt;pk&gt;/reel_media/.
 */
public class InstagramServer {
    private static final Pattern REEL_MEDIA = Pattern.compile("/api/v1/feed/user/(\\d+)/reel_media/");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String dataFile = args.length > 1 ? args[1] : "stubs/instagramserver/data.txt";
        HttpServer server = start(port, dataFile);
        System.out.println("Instagram stand-in on http://127.0.0.1:" + server.getAddress().getPort() + " from " + dataFile);
    }

    /**
     * Serves the data file on 127.0.0.1:port (0: a free port); stop it with stop(0).
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        final File data = new File(dataFile).getAbsoluteFile();
        load(data);
        final Map<String, String> sessions = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data, sessions);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static class Account {
        String pk, username, password, fullName, picture;
        boolean verified;
        List<String> follows = new ArrayList<>();
        List<String[]> items = new ArrayList<>();
    }

    static Map<String, Account> load(File data) throws IOException {
        Map<String, Account> accounts = new LinkedHashMap<>();
        int number = 0;
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            number++;
            String[] fields = line.trim().split("\\s+");
            if (fields[0].isEmpty() || fields[0].startsWith("#")) {
                continue;
            }
            Account account = fields.length > 1 ? accounts.get(fields[1]) : null;
            if (fields[0].equals("account") && fields.length >= 5) {
                account = new Account();
                account.pk = String.valueOf(accounts.size() + 1);
                account.username = fields[1];
                account.password = fields[2];
                account.verified = fields[3].equals("yes");
                account.picture = fields[4];
                account.fullName = String.join(" ", Arrays.asList(fields).subList(5, fields.length));
                accounts.put(account.username, account);
            } else if (fields[0].equals("follow") && account != null) {
                account.follows.addAll(Arrays.asList(fields).subList(2, fields.length));
            } else if (fields[0].equals("item") && account != null
                    && (fields.length == 4 && fields[2].equals("image") || fields.length == 5 && fields[2].equals("video"))) {
                account.items.add(Arrays.copyOfRange(fields, 2, fields.length));
            } else {
                throw new IOException(data + " line " + number + ": " + line);
            }
        }
        return accounts;
    }

    static void answer(HttpExchange exchange, File data, Map<String, String> sessions) throws IOException {
        Map<String, Account> accounts = load(data);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> cookies = pairs(exchange.getRequestHeaders().getFirst("Cookie"), ";");
        String host = exchange.getRequestHeaders().getFirst("Host");
        // Media URLs point back at this server over plain http, built from the Host header the
        // client sent, whereas Instagram itself serves its pages and media over https.
        String media = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/media/";

        if (method.equals("GET") && path.equals("/")) {
            exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + random() + "; Path=/");
            send(exchange, 200, "text/html", "<!DOCTYPE html><html><body>Instagram</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/accounts/login/ajax/")) {
            String csrf = exchange.getRequestHeaders().getFirst("X-CSRFToken");
            if (csrf == null || csrf.isEmpty() || !csrf.equals(cookies.get("csrftoken"))) {
                json(exchange, 403, "{\"message\":\"CSRF token missing or incorrect\",\"status\":\"fail\"}");
                return;
            }
            Map<String, String> form = pairs(new String(body(exchange), StandardCharsets.UTF_8), "&");
            Account account = accounts.get(form.get("username"));
            if (account == null || !account.password.equals(form.get("password"))) {
                json(exchange, 200, "{\"authenticated\":false,\"user\":" + (account != null) + ",\"status\":\"ok\"}");
                return;
            }
            String session = random();
            sessions.put(session, account.username);
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
            exchange.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + account.pk + "; Path=/");
            json(exchange, 200, "{\"authenticated\":true,\"user\":true,\"userId\":" + jsonString(account.pk) + ",\"status\":\"ok\"}");
        } else if (method.equals("GET") && path.startsWith("/media/")) {
            String name = path.substring("/media/".length());
            File file = new File(new File(data.getParentFile(), "media"), name);
            if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else if (method.equals("GET") && path.startsWith("/api/v1/")) {
            Account me = accounts.get(sessions.get(String.valueOf(cookies.get("sessionid"))));
            if (me == null || !me.pk.equals(cookies.get("ds_user_id"))) {
                json(exchange, 403, "{\"message\":\"login_required\",\"status\":\"fail\"}");
                return;
            }
            Matcher reel = REEL_MEDIA.matcher(path);
            if (path.equals("/api/v1/accounts/current_user/")) {
                json(exchange, 200, "{\"user\":" + user(me, media) + ",\"status\":\"ok\"}");
            } else if (path.equals("/api/v1/feed/reels_tray/")) {
                StringBuilder tray = new StringBuilder();
                for (String name : me.follows) {
                    Account followed = accounts.get(name);
                    if (followed != null && !followed.items.isEmpty()) {
                        tray.append(tray.length() > 0 ? "," : "").append("{\"id\":").append(followed.pk)
                                .append(",\"user\":").append(user(followed, media)).append("}");
                    }
                }
                json(exchange, 200, "{\"tray\":[" + tray + "],\"status\":\"ok\"}");
            } else if (reel.matches()) {
                Account owner = null;
                for (Account account : accounts.values()) {
                    if (account.pk.equals(reel.group(1))) {
                        owner = account;
                    }
                }
                if (owner == null) {
                    json(exchange, 404, "{\"message\":\"User not found\",\"status\":\"fail\"}");
                    return;
                }
                StringBuilder items = new StringBuilder();
                for (int i = 0; i < owner.items.size(); i++) {
                    String[] item = owner.items.get(i);
                    boolean video = item[0].equals("video");
                    items.append(i > 0 ? "," : "").append("{\"id\":").append(jsonString(owner.pk + "_" + (i + 1)))
                            .append(",\"media_type\":").append(video ? 2 : 1)
                            .append(",\"image_versions2\":{\"candidates\":[{\"url\":")
                            .append(jsonString(media + encode(video ? item[2] : item[1]))).append("}]}");
                    if (video) {
                        items.append(",\"video_versions\":[{\"url\":").append(jsonString(media + encode(item[1]))).append("}]");
                    }
                    items.append(",\"user\":").append(user(owner, media)).append("}");
                }
                json(exchange, 200, "{\"items\":[" + items + "],\"user\":" + user(owner, media) + ",\"status\":\"ok\"}");
            } else {
                json(exchange, 404, "{\"message\":\"Page not found\",\"status\":\"fail\"}");
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String user(Account account, String media) throws IOException {
        return "{\"pk\":" + account.pk + ",\"username\":" + jsonString(account.username) + ",\"full_name\":" + jsonString(account.fullName)
                + ",\"profile_pic_url\":" + jsonString(media + encode(account.picture)) + ",\"is_verified\":" + account.verified + "}";
    }

    static String jsonString(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static String encode(String name) throws IOException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    static String random() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /**
     * name=value pairs split by the separator (cookies, url-encoded forms), values decoded.
     */
    static Map<String, String> pairs(String text, String separator) throws IOException {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split(separator)) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                pairs.put(URLDecoder.decode(pair.substring(0, equals).trim(), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1).trim(), "UTF-8"));
            }
        }
        return pairs;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }

    static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
