package app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN of the app's server API, for the tests and the start command (not the real server).
 * One com.sun.net.httpserver server on 127.0.0.1 at a free port. It reads each POST body as the app
 * writes it (Base64 of AES/CBC/PKCS5Padding, key and IV the first 16 bytes of the key string; it tries
 * each key string that the app's code passes), keeps its state in memory ({@link StubState}) and
 * answers {"ResponseCode":..,"ResponseMsg":..,"ResponseData":..} for each path that an area class
 * registers with {@link #route}. The app is pointed at it by AppPrefs.setNewDomainUrlPath(baseUrl()).
 */
public class StubServer {

    /** A path's answer: returns the whole response JSON for the decrypted request. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** One decrypted request: its JSON fields and, for multipart posts, its other form parts. */
    public static class Request {
        public final String path;
        public final JSONObject json;
        public final Map<String, byte[]> parts;

        Request(String path, JSONObject json, Map<String, byte[]> parts) {
            this.path = path;
            this.json = json;
            this.parts = parts;
        }
    }

    /** The key strings that the app's files pass to AesCrypto. */
    static final String[] KEYS = {"AES_KEY_PLACEHOLDER", "ENCRYPTION_KEY_PLACEHOLDER", "YOUR_ENCRYPTION_KEY",
            "ENCRYPTION_KEY", "<ENCRYPTION_KEY>", "<api-encryption-key>", "AES_PASSWORD_PLACEHOLDER",
            "CHANGE_ME_ENCRYPTION_KEY", "CRYPT_KEY_PLACEHOLDER", "PAYLOAD_ENCRYPTION_KEY", "YOUR_AES_KEY",
            "YOUR_AES_SECRET_KEY", "YOUR_CRYPT_KEY", "YOUR_PASSPHRASE", "YOUR_SECRET_KEY", "YOUR_PASS_KEY"};

    public final StubState state = new StubState();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public StubServer() {
        LandingApi.register(this);
        CasinoApi.register(this);
        SoccerApi.register(this);
        LoginApi.register(this);
        WebGameApi.register(this);
        FourDApi.register(this);
        WalletApi.register(this);
        MainApi.register(this);
        SlotApi.register(this);
        VipApi.register(this);
        ChatApi.register(this);
        HistoryApi.register(this);
        AccountApi.register(this);
        UpdateApi.register(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A GET path that answers with a file's bytes (null: 404) rather than JSON. */
    public interface FileHandler {
        byte[] get(String path);
    }

    private final Map<String, FileHandler> fileRoutes = new HashMap<>();

    public void fileRoute(String path, FileHandler handler) {
        fileRoutes.put(path, handler);
    }

    private boolean serveFile(HttpExchange exchange, String path) throws IOException {
        FileHandler handler = fileRoutes.get(path);
        if (handler == null || !"GET".equals(exchange.getRequestMethod())) return false;
        byte[] file;
        synchronized (state) {
            file = handler.get(path);
        }
        log("GET " + path + " -> " + (file == null ? 404 : 200));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (file != null) os.write(file);
        }
        return true;
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The base URL the app calls (its landing answer's apiURL). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+", "");
        if (serveFile(exchange, path)) return;
        byte[] body = readAll(exchange.getRequestBody());
        JSONObject answer;
        try {
            Map<String, byte[]> parts = new LinkedHashMap<>();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JSONObject json;
            if (contentType != null && contentType.startsWith("multipart/")) {
                parts = Multipart.parse(body, contentType);
                json = null;
                for (byte[] part : parts.values()) {
                    json = decrypt(new String(part, StandardCharsets.UTF_8));
                    if (json != null) break;
                }
            } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                // a multipart post without its file part comes as a plain form: the same fields
                json = null;
                for (String field : new String(body, StandardCharsets.UTF_8).split("&")) {
                    json = decrypt(URLDecoder.decode(field.substring(field.indexOf('=') + 1), StandardCharsets.UTF_8));
                    if (json != null) break;
                }
            } else {
                json = decrypt(new String(body, StandardCharsets.UTF_8));
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                answer = reply(404, "no such path " + path, null);
            } else if (json == null) {
                answer = reply(400, "undecryptable body", null);
            } else {
                synchronized (state) {
                    answer = handler.handle(new Request(path, json, parts));
                }
            }
        } catch (Exception e) {
            answer = reply(500, String.valueOf(e), null);
        }
        log(path + " -> " + answer.optInt("ResponseCode"));
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The request JSON, trying each key string of the app; null when none gives JSON. */
    static JSONObject decrypt(String base64) {
        byte[] cipherText;
        try {
            cipherText = Base64.getDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (String key : KEYS) {
            try {
                byte[] k = new byte[16];
                byte[] kb = key.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
                String plain = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
                if (plain.trim().startsWith("{")) return new JSONObject(plain);
            } catch (Exception ignored) {
                // wrong key: try the next one
            }
        }
        return null;
    }

    public static JSONObject reply(int code, String msg, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("ResponseCode", code);
            o.put("ResponseMsg", msg == null ? "null" : msg);
            o.put("ResponseData", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public static JSONObject ok(Object data) {
        return reply(200, "Success", data);
    }

    /** An amount as the app's money fields read it: two decimals, a dot. */
    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    public static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
