package com.dorvanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend and the outside services it calls (stations' now-playing pages,
 * radio.co, RadioKing, SAM cloud, Last.fm, iTunes, MediaFire, Amazon, MixCloud, RSS feeds). One
 * HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 (key from
 * target/stub-keystore.jks, made by make-keystore.sh); the tests point the app's host names here
 * with stubs/hosts.
 * Requests are routed by the path's last segment: sample content comes from the file of that name
 * in the data directory ({YEAR} and {DATE} become the current year and day), JSON arrays filtered
 * by the query; what POSTs send is kept in memory so later GETs show it.
 */
public final class StubServer {

    /** Route of a poll vote (Polls.answerPoll); any POST carrying a poll_id counts as one too. */
    public static final String POLL_ROUTE = "process_poll.php";
    /** Query keys that pick the other items (episodes.php?episode_id= lists the season's others). */
    private static final Set<String> EXCLUDING_KEYS = new HashSet<>(Arrays.asList("episode_id"));
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    private static final Object LOCK = new Object();
    private static boolean started;
    private static File dataDir;
    /** How many of the latest chat messages chat.json lists. */
    private static final int CHAT_PAGE = 5;
    /** Chat messages, newest first. */
    private static final List<Object> chat = new ArrayList<>();
    /** Poll votes: poll_id + "/" + answer id to count. */
    private static final Map<String, Integer> votes = new HashMap<>();
    /** Other POSTs by route (likes, views, inbox, chat users, ...), oldest first. */
    private static final Map<String, List<Object>> kept = new LinkedHashMap<>();

    private StubServer() {
    }

    /**
     * Starts both servers once per JVM; later calls do nothing. The data directory is the
     * "stub.data" system property, else stubs/server/data under the working directory.
     */
    public static synchronized void start() {
        // Each Robolectric sandbox loads this class anew; the property is the JVM's own.
        if (started || Boolean.getBoolean("stub.started")) {
            return;
        }
        try {
            dataDir = new File(System.getProperty("stub.data", "stubs/server/data"));
            chat.addAll((List<?>) Json.parse(read("chat.json")));
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
            }
            // Started from a daemon thread, so the servers' own threads are daemons too and never
            // keep the JVM alive.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("Stub server did not start", e);
        }
        started = true;
        System.setProperty("stub.started", "true");
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.jks"))) {
            keyStore.load(in, KEY_PASSWORD);
        }
        // The JDK's own providers, whatever security providers the test runtime adds in front.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            // Trailing slashes are dropped first, so "/a/b/" gives the name "b", and "/" gives "",
            // which route answers with the OK page.
            String path = uri.getPath().replaceAll("/+$", "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = form(uri.getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (post) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                if (body.startsWith("{")) {
                    for (Map.Entry<String, Object> entry : map(Json.parse(body)).entrySet()) {
                        params.put(entry.getKey(), str(entry.getValue()));
                    }
                } else {
                    try {
                        params.putAll(form(body));
                    } catch (IllegalArgumentException notForm) {
                        // a body that is neither JSON nor a form (a gzip upload) carries no parameters
                    }
                }
            }
            synchronized (LOCK) {
                reply = route(uri.getPath(), name, params, post);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "Stub server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.code, head ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    private static Reply route(String path, String name, Map<String, String> p, boolean post) throws Exception {
        // A POST carrying poll_id counts as a vote on any route, and this check comes before the
        // switch.
        if (post && (name.equals(POLL_ROUTE) || p.containsKey("poll_id"))) {
            return vote(p);
        }
        switch (name) {
            case "":
                return new Reply(200, "text/html; charset=UTF-8", bytes("<html><body>OK</body></html>"));
            case "process_chat.php":
                if (post) {
                    return chatPost(p);
                }
                break;
            case "chat.json":
                // the latest page only; older ones come from next_chat_message.php
                return json(chat.subList(0, Math.min(CHAT_PAGE, chat.size())));
            case "last_chat_time.json":
                return json(list(single("date_time", chat.isEmpty() ? "" : map(chat.get(0)).get("date_time"))));
            case "next_chat_message.php":
                return olderMessages(p);
            case "polls-results.php":
                return pollResults();
            case "login":
                return login(p);
            case "get_session_token.php":
            case "renew_session_token.php":
            case "get_content.php":
                return OutsideServices.mediaFire(name, p);
            case "xml":
                return OutsideServices.amazon(p);
            case "2.0":
                return OutsideServices.lastFm(p);
            case "search":
                return OutsideServices.iTunes(p);
            default:
        }
        if (post) {
            List<Object> posts = kept(name);
            // Lists compare maps by content, so sending the same parameters again answers UPDATED,
            // and the copy is still appended.
            boolean again = posts.contains(p);
            posts.add(p);
            return text(200, again ? "UPDATED" : "SUCCESS");
        }
        if (name.equals("history") && p.containsKey("callback")) {
            // SAM cloud answers JSONP
            return new Reply(200, "application/javascript; charset=UTF-8",
                    bytes(p.get("callback") + "(" + read("sam-history.json").trim() + ");"));
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (new File(dataDir, name).isFile()) {
            return dataFile(name, p);
        }
        if (lower.endsWith(".m3u8")) {
            return dataFile("playlist.m3u8", p);
        }
        if (lower.endsWith(".mp3") || lower.endsWith(".aac") || name.equals("listen") || path.contains("/stream/")) {
            return new Reply(200, "audio/mpeg", OutsideServices.silentMp3());
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")) {
            return new Reply(200, "image/png", OutsideServices.picture(name));
        }
        if (kept.containsKey(name)) {
            return json(kept.get(name));
        }
        // a MixCloud cloudcast (api.mixcloud.com + a sample mix's path), looked up only when no
        // other route answers
        Reply mix = OutsideServices.mixCloud(path);
        return mix != null ? mix : text(404, "Not found: " + path);
    }

    private static Reply dataFile(String name, Map<String, String> p) throws IOException {
        String text = read(name);
        if (text.trim().startsWith("[")) {
            @SuppressWarnings("unchecked")
            List<Object> items = (List<Object>) Json.parse(text);
            boolean filtered = false;
            // Only query keys that some item has filter the list. Each one keeps matching items,
            // or for episode_id the items that differ. For example, ?episode_id=7 keeps every item
            // except 7, and an unknown key such as ?page=2 leaves the list unchanged.
            for (Map.Entry<String, String> query : p.entrySet()) {
                if (!hasKey(items, query.getKey())) {
                    continue;
                }
                filtered = true;
                boolean exclude = EXCLUDING_KEYS.contains(query.getKey());
                List<Object> chosen = new ArrayList<>();
                for (Object item : items) {
                    if (query.getValue().equals(str(map(item).get(query.getKey()))) != exclude) {
                        chosen.add(item);
                    }
                }
                items = chosen;
            }
            if (filtered) {
                text = Json.write(items);
            }
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String trimmed = text.trim();
        String type = lower.endsWith(".html") ? "text/html"
                : lower.endsWith(".xspf") ? "application/xspf+xml"
                : lower.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : trimmed.startsWith("<") ? "application/xml"
                : trimmed.startsWith("{") || trimmed.startsWith("[") ? "application/json" : "text/plain";
        return new Reply(200, type + "; charset=UTF-8", bytes(text));
    }

    private static boolean hasKey(List<Object> items, String key) {
        for (Object item : items) {
            if (item instanceof Map && ((Map<?, ?>) item).containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    // Chat

    private static Reply chatPost(Map<String, String> p) throws IOException {
        List<?> banned = (List<?>) Json.parse(read("chat-banned.json"));
        for (String key : new String[]{"user_id", "profile_id", "name"}) {
            if (p.containsKey(key) && banned.contains(p.get(key))) {
                return text(200, "BANNED");
            }
        }
        if (p.get("message") == null || p.get("message").trim().isEmpty()) {
            return text(200, "ERROR");
        }
        // The new id is one more than the largest existing id, so an empty chat starts at 1.
        int id = 0;
        for (Object message : chat) {
            id = Math.max(id, Integer.parseInt(str(map(message).get("message_id"))));
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("message_id", String.valueOf(id + 1));
        for (String key : new String[]{"name", "message", "profile_img", "profile_type", "profile_id"}) {
            message.put(key, p.containsKey(key) ? p.get(key) : "");
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        message.put("date_time", utc.format(new Date()));
        chat.add(0, message);
        return text(200, "SUCCESS");
    }

    /** next_chat_message.php?message_id=&limit=: up to limit messages older than message_id. */
    private static Reply olderMessages(Map<String, String> p) {
        int before = p.containsKey("message_id") ? Integer.parseInt(p.get("message_id")) : Integer.MAX_VALUE;
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : 10;
        List<Object> older = new ArrayList<>();
        for (Object message : chat) {
            if (older.size() < limit && Integer.parseInt(str(map(message).get("message_id"))) < before) {
                older.add(message);
            }
        }
        return json(older);
    }

    // Polls

    private static Reply vote(Map<String, String> p) {
        String answer = null;
        for (String key : new String[]{"answer_id", "id", "option_id", "question_id", "answer"}) {
            if (answer == null && p.get(key) != null) {
                answer = p.get(key);
            }
        }
        if (answer == null) {
            return text(200, "ERROR");
        }
        // The first listed key present chooses the answer, giving keys like "3/12". Repeat votes
        // add to the count.
        votes.merge(p.get("poll_id") + "/" + answer, 1, Integer::sum);
        return text(200, "SUCCESS");
    }

    private static Reply pollResults() throws IOException {
        List<?> results = (List<?>) Json.parse(read("polls-results.php"));
        for (Object result : results) {
            Map<String, Object> poll = map(result);
            // Options are numbered from 1 until the first missing option_id_n. The file is read
            // again on each call, so stored votes are added to the file's counts once and never
            // pile up.
            for (int n = 1; poll.containsKey("option_id_" + n); n++) {
                Integer count = votes.get(str(poll.get("poll_id")) + "/" + str(poll.get("option_id_" + n)));
                if (count != null) {
                    int total = Integer.parseInt(str(poll.get("option_result_" + n))) + count;
                    poll.put("option_result_" + n, String.valueOf(total));
                }
            }
        }
        return json(results);
    }

    // Subscription login (api.radioshop.example/rest/login)

    private static Reply login(Map<String, String> p) throws IOException {
        for (Object item : (List<?>) Json.parse(read("users.json"))) {
            Map<String, Object> user = map(item);
            if (str(user.get("email")).equalsIgnoreCase(String.valueOf(p.get("email")))
                    && str(user.get("password")).equals(p.get("password"))) {
                Map<String, Object> answer = single("message", "Login Successful");
                answer.put("name", user.get("name"));
                return json(answer);
            }
        }
        return json(single("message", "Invalid Login"));
    }

    // Helpers

    static String read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        Date now = new Date();
        return text.replace("{YEAR}", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))
                .replace("{DATE}", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
    }

    private static List<Object> kept(String name) {
        return kept.computeIfAbsent(name, key -> new ArrayList<>());
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops when read returns -1 at the end of the stream, or 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static List<Object> list(Object item) {
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    static String str(Object value) {
        return value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }



    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static Reply text(int code, String text) {
        return new Reply(code, "text/plain; charset=UTF-8", bytes(text));
    }

    static Reply json(Object value) {
        return new Reply(200, "application/json; charset=UTF-8", bytes(Json.write(value)));
    }
}
