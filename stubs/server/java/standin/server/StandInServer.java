// Stand-in for the app's backend: a small HTTP server on loopback that answers the app's
// endpoints from in-memory state seeded from stubs/server/seed.json. Not the real server.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Routes are keyed by the request path ("/store-ease/auth/login/v100"). Every reply is the
 * envelope the app reads: {"code": "40001", "message", "hint", "data"}, code as a JSON string.
 * Strings in replies may hold "{base}", which becomes this server's base URL.
 */
public class StandInServer {

    public static final String OK = "40001";
    public static final String FAIL = "40002";
    public static final String UN_LOGIN = "40020";
    public static final String NO_ROUTE = "40004";
    public static final String ERROR = "50000";

    /** Each part's endpoints register themselves here. */
    private static final List<Consumer<StandInServer>> PARTS = List.of(
            AuthEndpoints::register,
            IMEndpoints::register,
            StoreEndpoints::register,
            CashierEndpoints::register,
            Scan4MoneyEndpoints::register,
            VdianEndpoints::register,
            InventoryEndpoints::register,
            OcrEndpoints::register,
            UploadEndpoints::register,
            PaymentEndpoints::register
    );

    /** Computes the reply's data from the request and the state, or throws a Fail. */
    public interface Handler {
        Object handle(Req req, State state) throws Exception;
    }

    /** A refusal: becomes the envelope's code and message. */
    public static class Fail extends Exception {
        public final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }

        public Fail(String message) {
            this(FAIL, message);
        }
    }

    /** One request: the merged params, the token's user (null if none) and the reply texts. */
    public static class Req {
        public final JSONObject params;
        public JSONObject user;
        public String message = "操作成功";
        public String hint = "";

        Req(JSONObject params) {
            this.params = params;
        }

        /** The value as a string; the first one when the query repeated the name. */
        public String str(String name) {
            Object v = params.opt(name);
            if (v instanceof JSONArray) v = ((JSONArray) v).opt(0);
            return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
        }

        /** Every value under the name (a repeated query name, a JSON array or one value). */
        public List<String> list(String name) {
            List<String> out = new ArrayList<>();
            Object v = params.opt(name);
            if (v instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) v).length(); i++) out.add(((JSONArray) v).optString(i));
            } else if (v != null && v != JSONObject.NULL) {
                out.add(String.valueOf(v));
            }
            return out;
        }
    }

    private static class Route {
        final boolean needsToken;
        final Handler handler;

        Route(boolean needsToken, Handler handler) {
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();

    /** A route that reads the request and writes its own reply (no envelope), under the state's lock. */
    public interface RawHandler {
        void handle(HttpExchange ex, State state) throws Exception;
    }

    private final Map<String, RawHandler> rawRoutes = new HashMap<>();

    public void registerRaw(String path, RawHandler h) {
        rawRoutes.put(path, h);
    }
    private final State state;
    private HttpServer http;
    private ExecutorService pool;
    private boolean log;

    private StandInServer(State state) {
        this.state = state;
        for (Consumer<StandInServer> part : PARTS) part.accept(this);
    }

    /** Starts on 127.0.0.1 (port 0 = a free port), state from the seed file. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(State.load(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"))));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        // -Dstandin.port also works: under exec:java, -Dexec.args would reach the pom's exec:exec too.
        StandInServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8080")));
        s.log = true;
        System.out.println("stand-in server at " + s.baseUrl());
    }

    public void register(String path, boolean needsToken, Handler h) {
        routes.put(path, new Route(needsToken, h));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (rawRoutes.containsKey(path)) {
            try {
                synchronized (state) {
                    rawRoutes.get(path).handle(ex, state);
                }
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
            return;
        }
        Route route = routes.containsKey(path) ? routes.get(path) : fallback(path);
        int status = 200;
        JSONObject env = null;
        byte[] raw = null;
        try {
            if (route == null) {
                status = 404;
                throw new Fail(NO_ROUTE, "no such path: " + path);
            }
            JSONObject params = params(ex);
            synchronized (state) {
                Req req = new Req(params);
                req.user = state.userByToken(req.str("token"));
                if (route.needsToken && req.user == null) throw new Fail(UN_LOGIN, "登录已失效，请重新登录");
                Object data = route.handler.handle(req, state);
                if (data instanceof byte[]) raw = (byte[]) data;
                else env = envelope(OK, req.message, req.hint, data);
            }
        } catch (Fail f) {
            env = envelope(f.code, f.getMessage(), "", null);
        } catch (Exception e) {
            status = 500;
            env = envelope(ERROR, String.valueOf(e), "", null);
        }
        if (raw != null) { // a stored file (an uploaded image) or a page goes out as it is
            ex.getResponseHeaders().set("Content-Type", raw.length == 0 ? "image/jpeg" : raw[0] == (byte) 0x89 ? "image/png"
                    : raw[0] == '<' ? "text/html; charset=UTF-8" : "image/jpeg");
            ex.sendResponseHeaders(200, raw.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw);
            }
            return;
        }
        String text = env.toString().replace("{base}", baseUrl());
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + text);
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** What no part registers: a page under /web/ and a named picture under /static/. */
    private static Route fallback(String path) {
        if (path.startsWith("/web/")) return new Route(false, (r, st) -> page(path.substring(5), r.params));
        if (path.startsWith("/static/") && path.matches(".*\\.(png|jpg)")) return new Route(false, (r, st) -> picture(path));
        return null;
    }

    /** A plain page: its name as the title and heading, then the query it was given, the token left out. */
    private static byte[] page(String name, JSONObject params) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>" + escape(name) + "</title></head><body><h3>"
                + escape(name) + "</h3><ul>");
        for (String k : iterable(params.keys())) {
            if (!k.equals("token")) html.append("<li>").append(escape(k)).append(" = ").append(escape(String.valueOf(params.opt(k)))).append("</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A placeholder picture: one solid colour, taken from the name so that pictures tell apart. */
    private static byte[] picture(String path) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Color c = java.awt.Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.45f, 0.85f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, c.getRGB());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JSONObject envelope(String code, String message, String hint, Object data) {
        JSONObject env = new JSONObject();
        try {
            env.put("code", code).put("message", message).put("hint", hint)
                    .put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return env;
    }

    /** Query string, then the body (a JSON object or form-urlencoded), merged into one object. */
    private static JSONObject params(HttpExchange ex) throws Exception {
        JSONObject p = new JSONObject();
        addForm(p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject b = new JSONObject(body);
            for (String k : iterable(b.keys())) p.put(k, b.get(k));
        } else {
            addForm(p, body);
        }
        return p;
    }

    private static void addForm(JSONObject p, String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            Object old = p.opt(k);
            if (old == null) p.put(k, v);
            else if (old instanceof JSONArray) ((JSONArray) old).put(v);
            else p.put(k, new JSONArray().put(old).put(v));
        }
    }

    static <T> Iterable<T> iterable(java.util.Iterator<T> it) {
        return () -> it;
    }
}
