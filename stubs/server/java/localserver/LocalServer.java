package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local server that stands in for the app's three back-end servers (POS services, order handler,
 * cashless), which can't be had. One plain program on the JDK's HTTP server: the app's string
 * settings server_pos_services_url, server_order_handler_url and server_cashless_url point at it
 * (http://127.0.0.1:8080). The paths of the three servers do not collide; each route checks the
 * Authorization value of its own server (seed "authorization").
 *
 * It starts from the seed file (stubs/server/seed.json), keeps what the app sends in memory
 * ({@link #data()}) and computes every answer from the request and that state. Every answer but
 * the health check is the envelope {"code":"OK"|"ERROR"|"UP_TO_DATE","message","timestamp","content"}
 * with HTTP 200; app-level failures are code ERROR with a message.
 *
 * Start: {@code LocalServer.start(8080)} ... {@code stop()}, or {@code main(port [seed])}.
 * Seed: system property "localserver.seed", else stubs/server/seed.json (working directory),
 * else "/seed.json" on the class path. Key set: property "localserver.keys", else
 * src/main/assets/keys.
 */
public final class LocalServer {

    static final String POS = "posServices", ORDER = "orderHandler", CASHLESS = "cashless";
    static final String APK_BUCKET = "brapks";

    interface Handler {
        JsonObject handle(Call call);
    }

    /** One request: path parameters, query parameters, JSON body (JsonNull when none). */
    static final class Call {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        String method;
        JsonElement body = JsonNull.INSTANCE;

        String p(String name) {
            return path.get(name);
        }

        long id(String name) {
            return toLong(path.get(name));
        }

        String q(String name) {
            return query.get(name);
        }

        long ql(String name) {
            return toLong(query.get(name));
        }

        JsonObject json() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private static final class Route {
        String kind, methods;
        String[] segments;
        Handler handler;
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final KeySet keys;
    final Catalog catalog;
    final Orders orders;
    final CloudTabs tabs;
    final Cashless cashless;
    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private long clock;
    private long ids = 100000;

    private LocalServer(int port, JsonObject seed, KeySet keys) throws IOException {
        this.data = seed;
        this.keys = keys;
        catalog = new Catalog(this);
        orders = new Orders(this);
        tabs = new CloudTabs(this);
        cashless = new Cashless(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port with the seed and key set named in the class comment. */
    public static LocalServer start(int port) throws IOException {
        try {
            Path keyDir = Paths.get(System.getProperty("localserver.keys", "src/main/assets/keys"));
            return new LocalServer(port, loadSeed(), new KeySet(keyDir));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unable to read the seed or the key set", e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The seed plus everything kept since. Read or change it inside synchronized (server). */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("localserver.seed", args[1]);
        }
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Local server (POS services, order handler, cashless) on http://127.0.0.1:" + server.port());
    }

    private static JsonObject loadSeed() throws IOException {
        String property = System.getProperty("localserver.seed");
        Path file = Paths.get(property != null ? property : "stubs/server/seed.json");
        if (property != null || Files.exists(file)) {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        }
        try (InputStream in = LocalServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("No seed: set -Dlocalserver.seed or run from the project's root");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Registers a route; methods may be "GET|POST"; {name} segments are path parameters. */
    void route(String kind, String methods, String pattern, Handler handler) {
        Route route = new Route();
        route.kind = kind;
        route.methods = "|" + methods + "|";
        route.segments = pattern.split("/");
        route.handler = handler;
        routes.add(route);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            String rawPath = ex.getRequestURI().getRawPath();
            if ("HEAD".equals(method)) {
                // HeartbeatService's internet check: online when the Server header says cloudflare.
                ex.getResponseHeaders().set("Server", "cloudflare");
                ex.sendResponseHeaders(200, -1);
                return;
            }
            if (rawPath.equals("/management/health")) {
                // "health" in the state (absent: UP) plays servers that are down: 503, as Spring's actuator answers.
                JsonObject health = new JsonObject();
                synchronized (this) {
                    health.addProperty("status", data.has("health") ? str(data, "health") : "UP");
                }
                // Every status but UP answers 503 here, while Spring Boot's actuator by default
                // answers 503 only for DOWN and OUT_OF_SERVICE and 200 for UNKNOWN or any other
                // status.
                send(ex, "UP".equals(str(health, "status")) ? 200 : 503, health);
                return;
            }
            if ("GET".equals(method) && rawPath.startsWith("/" + APK_BUCKET + "/")) {
                apk(ex, rawPath);
                return;
            }
            Call call = new Call();
            call.method = method;
            Route route = match(method, rawPath, call);
            if (route == null) {
                send(ex, 404, error("No route " + method + " " + rawPath));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!str(obj(data, "authorization"), route.kind).equals(auth)) {
                send(ex, 401, error("Unauthorized"));
                return;
            }
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    call.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            ex.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
            String text = new String(in, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                call.body = JsonParser.parseString(text);
            }
            JsonObject reply;
            synchronized (this) {
                reply = route.handler.handle(call);
            }
            send(ex, 200, reply);
        } catch (RuntimeException e) {
            send(ex, 500, error("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    /**
     * The APK bucket DownloadUtils' S3 client reads (settings s3_endpoint_url; path-style GET
     * /brapks/apks/{key}): the key of the seed's app.apkFileName answers the bytes of the file that
     * app.apkFile names, with their MD5 as ETag (the client checks it); any other key is NoSuchKey.
     * "Range: bytes=N-" (the client resuming into a partly written file) answers the rest, as S3 does.
     */
    private void apk(HttpExchange ex, String rawPath) throws IOException {
        String file;
        synchronized (this) {
            JsonObject app = obj(data, "app");
            file = rawPath.equals("/" + APK_BUCKET + "/apks/" + str(app, "apkFileName")) ? str(app, "apkFile") : "";
        }
        byte[] all = file.isEmpty() || !Files.exists(Paths.get(file)) ? null : Files.readAllBytes(Paths.get(file));
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only an open-ended "bytes=N-" range is honoured, and "bytes=0-" still answers 200 with
        // no Content-Range. S3 also serves "bytes=N-M" and suffix ranges with 206, but here any
        // other Range form gets the whole object.
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (all == null || (from > 0 && from >= all.length)) {
            String code = all == null ? "NoSuchKey" : "InvalidRange";
            byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                    + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml");
            ex.sendResponseHeaders(all == null ? 404 : 416, out.length);
            ex.getResponseBody().write(out);
            return;
        }
        try {
            ex.getResponseHeaders().set("ETag", "\"" + String.format("%032x",
                    new BigInteger(1, MessageDigest.getInstance("MD5").digest(all))) + "\"");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, all.length - from);
        ex.getResponseBody().write(all, from, all.length - from);
    }

    private Route match(String method, String rawPath, Call call) {
        String[] parts = rawPath.split("/");
        for (Route route : routes) {
            if (route.segments.length != parts.length || !route.methods.contains("|" + method + "|")) {
                continue;
            }
            call.path.clear();
            boolean same = true;
            for (int i = 0; i < parts.length && same; i++) {
                String s = route.segments[i];
                if (s.startsWith("{")) {
                    call.path.put(s.substring(1, s.length() - 1), decode(parts[i]));
                } else {
                    same = s.equals(parts[i]);
                }
            }
            if (same) {
                return route;
            }
        }
        return null;
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // Answers

    JsonObject reply(String code, String message, JsonElement content) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        if (content != null) {
            reply.add("content", content);
        }
        return reply;
    }

    JsonObject ok(JsonElement content) {
        return reply("OK", null, content);
    }

    JsonObject error(String message) {
        return reply("ERROR", message, null);
    }

    // State

    /** A time in milliseconds that grows on every call: updatedAt / lastUpdate values. */
    long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    long lastTick() {
        return clock;
    }

    long nextId() {
        return ++ids;
    }

    /** The top-level list of that name in the state, created when missing. */
    JsonArray list(String name) {
        return arr(data, name);
    }

    JsonObject find(String list, String key, Object value) {
        return find(list(list), key, value);
    }

    JsonObject menu(long id) {
        return find("menus", "id", id);
    }

    // JSON helpers

    static JsonObject find(JsonArray array, String key, Object value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equalsIgnoreCase(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static long lng(JsonObject o, String key) {
        return toLong(str(o, key));
    }

    static BigDecimal dec(JsonObject o, String key) {
        try {
            return new BigDecimal(str(o, key));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    static long toLong(String text) {
        try {
            return text == null ? 0 : new BigDecimal(text.trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray ids(String commaList) {
        JsonArray result = new JsonArray();
        for (String id : (commaList == null ? "" : commaList).split(",")) {
            if (!id.trim().isEmpty()) {
                result.add(new JsonPrimitive(toLong(id)));
            }
        }
        return result;
    }

    /** The last digit of a card number, masked PAN or last four; -1 when there is none. */
    static int lastDigit(String card) {
        for (int i = card == null ? -1 : card.length() - 1; i >= 0; i--) {
            if (Character.isDigit(card.charAt(i))) {
                return card.charAt(i) - '0';
            }
        }
        return -1;
    }
}
