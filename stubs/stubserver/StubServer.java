/*
 * Stand-in for the app's own server (not part of this project, not available here): a plain HTTP server on
 * this machine, keeping its data in memory. Each area of the API has its own class in this package with a
 * static register(StubServer) method; the areas are found by name (AREAS). Every answer is computed from what
 * the server stored and what the request carries, in the shapes the app's beans read (BaseResult, ResultData,
 * ResultList: result 0 = success, resultdesc, data).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {
    /** The areas of the API; a class that is not there yet is skipped. */
    private static final String[] AREAS = {"CoreRoutes", "AccountRoutes", "ShopRoutes", "MainRoutes", "SocialRoutes",
            "UploadRoutes", "TemplateRoutes", "ProductTemplateRoutes", "WorksRoutes", "EcardRoutes", "MusicRoutes", "MediaRoutes",
            "AlbumRoutes"};

    public interface Handler {
        /** Returns the answer (serialised as JSON), a byte[] or a String (sent as they are). */
        Object handle(Request request) throws Exception;
    }

    /** One request: its path, its parameters from the query, form, multipart text parts, JSON or v3 body. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;
        public String action;

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public long getLong(String name, long def) {
            try {
                return Long.parseLong(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int getInt(String name, int def) {
            return (int) getLong(name, def);
        }
    }

    /** An answer with its own status, content type and headers (object storage, stored files). */
    public static class Reply {
        public int status = 200;
        public String contentType = "application/octet-stream";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];
    }

    public static class Upload {
        public String filename;
        public String contentType;
        public byte[] data;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    public final String baseUrl;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (String area : AREAS) {
            try {
                Class.forName("stubserver." + area).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException ignored) {
                // that area is not written yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        http.start();
    }

    /** Starts one server on a free loopback port and points the app's server setting (liuying.server) at it. */
    public static synchronized StubServer startForApp() throws IOException {
        if (running == null) {
            running = new StubServer(0);
        }
        System.setProperty("liuying.server", running.baseUrl);
        return running;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler for a path (without the leading '/'; matched without regard to case). */
    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), handler);
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public static Map<String, Object> ok() {
        return result(0, "success");
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = result(0, "success");
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(int code, String desc) {
        return result(code, desc);
    }

    private static Map<String, Object> result(int code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", code);
        m.put("resultdesc", desc);
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            r.body = readAll(ex.getRequestBody());
            parseBody(r, r.headers.getOrDefault("content-type", ""));
            Handler h = routes.get(r.path.toLowerCase(Locale.ROOT));
            if (h == null) {
                h = prefixRoute(r.path.toLowerCase(Locale.ROOT));
            }
            Object answer = h == null ? null : h.handle(r);
            if (answer == null) {
                send(ex, 404, "text/plain", ("no route " + r.path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Reply) {
                Reply a = (Reply) answer;
                a.headers.forEach(ex.getResponseHeaders()::set);
                send(ex, a.status, a.contentType, a.body);
            } else if (answer instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A route registered as "prefix/*" serves every path below it (files, objects). */
    private Handler prefixRoute(String path) {
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("/*") && path.startsWith(k.substring(0, k.length() - 1))) {
                return e.getValue();
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(Request r, String type) {
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, r.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(r, type.replaceFirst(".*boundary=", "").replace("\"", ""));
        } else if (text.trim().startsWith("{")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            putJson(json, r.params);
            // a v3 request: {"action": ..., "data": URL-safe Base64 of the payload's JSON}
            if (json.has("data") && json.get("data").isJsonPrimitive()) {
                r.action = json.has("action") && !json.get("action").isJsonNull() ? json.get("action").getAsString() : null;
                try {
                    String payload = new String(Base64.getUrlDecoder().decode(json.get("data").getAsString()), StandardCharsets.UTF_8);
                    if (payload.trim().startsWith("{")) {
                        putJson(JsonParser.parseString(payload).getAsJsonObject(), r.params);
                    }
                } catch (IllegalArgumentException ignored) {
                    // data is not Base64: keep it as the plain field
                }
            }
        }
    }

    private static void putJson(JsonObject json, Map<String, String> into) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            into.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private static void parseMultipart(Request r, String boundary) {
        byte[] b = r.body;
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(b, sep, start);
            if (next < 0 || start >= b.length) {
                break;
            }
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                Upload u = new Upload();
                u.filename = filename;
                u.data = data;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        u.contentType = line.substring(13).trim();
                    }
                }
                r.files.put(name, u);
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A list as the app's ResultList reads it: count and list. */
    public static Map<String, Object> list(List<?> items) {
        Map<String, Object> m = result(0, "success");
        m.put("count", items.size());
        m.put("list", items);
        return m;
    }
}
