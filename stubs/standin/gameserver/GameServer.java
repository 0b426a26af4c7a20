/*
 * Stand-in for the game's backend server (not rebuilt): a plain HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) that routes on the request path, keeps what it is sent in memory, and
 * answers in the envelope the SDK reads: {result, msg, data}, with "code" for the log endpoints.
 * Each part of the SDK adds its endpoints with route(path, handler). Start it, then point the
 * SDK's requests at it with the system property that http.CommonInterceptor reads.
 */
package standin.gameserver;

import com.lanrato.riversdk.http.CommonInterceptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {

    /** One request: its path, its parameters (query, form, or the text fields of a multipart body) and its raw body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String path, Map<String, String> params, byte[] body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    public interface Handler {
        JSONObject handle(Request request) throws JSONException;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Log uploads by uploadId: the part numbers received. */
    public final Map<String, TreeSet<Integer>> uploadedParts = new ConcurrentHashMap<>();
    /** When set, the init stage answer asks the SDK for its log ("SDK_LOG", an upload order). */
    public volatile boolean askForLog;
    /** Accounts, roles, orders and the start-up answers. */
    public final GameBackend backend = new GameBackend();
    /** Social centre and share state. */
    public final SocialBackend social = new SocialBackend();
    /** Log uploads by uploadId: the bytes received, in the order of the parts. */
    public final Map<String, ByteArrayOutputStream> uploadedBytes = new ConcurrentHashMap<>();

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        route("common/time", request -> ok(new JSONObject().put("timestamp", System.currentTimeMillis() / 1000)));
        route("sdkInit/createUpload", this::createUpload);
        route("sdkLog/resumeUpload", this::resumeUpload);
        route("sdkLog/uploadPart", this::uploadPart);
        backend.install(this);
        social.install(this);
    }

    /** Starts the server and points the SDK at it; returns its base URL. */
    public String start() {
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(CommonInterceptor.SERVER_URL_PROPERTY, url);
        return url;
    }

    public void stop() {
        System.clearProperty(CommonInterceptor.SERVER_URL_PROPERTY);
        server.stop(0);
    }

    /** Adds or replaces the handler of a path (without its leading slash). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result", 1).put("code", 1).put("msg", "ok").put("data", data);
    }

    public static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("result", 0).put("code", 0).put("msg", msg).put("data", new JSONObject());
    }

    JSONObject createUpload(Request request) throws JSONException {
        String uploadId = request.params.containsKey("uploadId") && !request.params.get("uploadId").isEmpty()
                ? request.params.get("uploadId") : UUID.randomUUID().toString();
        String model = "0";
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String path = "";
        // The client checks the config by this sign: MD5 of game id, package, model, time and path.
        String sign = md5(request.params.get("gameId") + request.params.get("packageName") + model + timestamp + path);
        JSONObject config = new JSONObject().put("level", "1").put("model", model).put("slice", "256")
                .put("path", path).put("timestamp", timestamp).put("sign", sign);
        uploadedParts.putIfAbsent(uploadId, new TreeSet<Integer>());
        return ok(new JSONObject().put("isAllowed", 1).put("token", UUID.randomUUID().toString())
                .put("uploadId", uploadId).put("config", config.toString()));
    }

    private JSONObject resumeUpload(Request request) throws JSONException {
        TreeSet<Integer> parts = uploadedParts.get(request.params.get("uploadId"));
        if (parts == null) {
            return fail("unknown upload");
        }
        StringBuilder joined = new StringBuilder();
        for (Integer part : parts) {
            joined.append(joined.length() > 0 ? "," : "").append(part);
        }
        return ok(new JSONObject().put("parts", joined.toString()));
    }

    private JSONObject uploadPart(Request request) throws JSONException {
        String uploadId = request.params.get("uploadId");
        TreeSet<Integer> parts = uploadedParts.get(uploadId);
        if (parts == null) {
            return fail("unknown upload");
        }
        int part = Integer.parseInt(request.params.get("partNumber"));
        parts.add(part);
        uploadedBytes.computeIfAbsent(uploadId, id -> new ByteArrayOutputStream()).write(request.body, 0, request.body.length);
        return ok(new JSONObject().put("part", part));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            body = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
        }
        Handler handler = routes.get(path);
        int status = 200;
        String answer;
        try {
            answer = handler == null ? fail("no route " + path).toString()
                    : handler.handle(new Request(path, params, body)).toString();
        } catch (RuntimeException | JSONException e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(handler == null ? 404 : status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts the text fields into params and returns the bytes of the file field. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = new byte[0];
        for (String section : text.split("--" + boundary)) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            String value = section.substring(headerEnd + 4, Math.max(headerEnd + 4, section.length() - 2));
            int nameStart = headers.indexOf("name=\"");
            if (nameStart < 0) {
                continue;
            }
            String name = headers.substring(nameStart + 6, headers.indexOf('"', nameStart + 6));
            if (headers.contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
