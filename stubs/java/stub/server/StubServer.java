/*
 * Stand-in for the app's server (which can't be had): a small HTTP server on 127.0.0.1 built on the
 * JDK's com.sun.net.httpserver, with its state in memory. Port: system property "stub.port"
 * (default 8808; 0 = a free port). The app reads its base URL from the system property
 * "ggjmly.server" (default http://127.0.0.1:8808/).
 *
 * PROTOCOL (what the app's share.user.HttpRequest / common.net.NetworkClient send):
 *   request   POST {base}api/{code}          e.g. POST http://127.0.0.1:8808/api/1003
 *             body    = the JSON object text the caller built (RequestBuilder.params(...),
 *                       ExportTaskBase.Params().toBody(...), Gson.toJson(...)); "" = {}
 *             headers = X-Userid, X-Sid (the session: UserSession.userId / UserSession.sid),
 *                       X-Deviceid, X-Time (what JniCurl/CryptographicUtils were given)
 *   reply     200, application/json; charset=utf-8:
 *             {"status":"0","descinfo":"..." , <fields the callers read>}      on success
 *             {"status":"<error code>","descinfo":"<text>"}                    on refusal
 *             an unknown code answers {"status":"100404","descinfo":"unknown request <code>"}
 *   files     GET {base}files/NAME (or {base}NAME, e.g. anchors.data) serves StubServer.filesDir()/NAME
 *             (StubServer.fileUrl(name) gives the URL to hand back); a folder answers its file names.
 *
 * ADDING HANDLERS: an area writes stubs/java/stub/server/<Area>Api.java with
 *     public static void register() { StubServer.on("1234", call -> { ...; return StubServer.ok().fluentPut("x", y); }); }
 * and adds ONE line "<Area>Api.register();" in registerAll() below. A handler reads call.str("key"),
 * call.params (fastjson JSONObject), call.user() (the signed-in user or null) / call.needUser()
 * (refuses with 100002 when not signed in), and returns ok()/fail(code, text) plus fields.
 * Handlers run one at a time (under LOCK), so plain maps are safe.
 *
 * Tests start it with StubServer.start(0) and talk to it directly for things only a test may do
 * (read the SMS code it made, mark an order paid). main() runs it on its own for the README start.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one JDK HttpServer bound to 127.0.0.1. An /api/ request becomes a Call and goes to the
 * handler registered under the last path segment, run under LOCK. Refusals and exceptions become
 * failure replies that are still sent with HTTP 200. Other paths serve files from a temporary
 * folder, and fileMaker is asked first to create any file that is missing. Users live in two
 * in-memory maps filled by userFor, and user ids and task ids share one counter.
 */
public final class StubServer {

    /** One request as a handler sees it. */
    public static final class Call {
        public final String code;
        public final JSONObject params;
        public final String userId;
        public final String sid;
        public final String deviceId;

        Call(String code, JSONObject params, String userId, String sid, String deviceId) {
            this.code = code;
            this.params = params;
            this.userId = userId;
            this.sid = sid;
            this.deviceId = deviceId;
        }

        public String str(String key) {
            String v = params.getString(key);
            return v == null ? "" : v;
        }

        /** The signed-in user this request carries (userid + sid must match), or null. */
        public User user() {
            User u = USERS_BY_ID.get(userId);
            return u != null && !sid.isEmpty() && u.sid.equals(sid) ? u : null;
        }

        public User needUser() {
            User u = user();
            if (u == null) throw new Refusal("100002", "请先登录");
            return u;
        }
    }

    /** Thrown by a handler to refuse a request: becomes {"status":code,"descinfo":text}. */
    public static final class Refusal extends RuntimeException {
        final String status;

        public Refusal(String status, String text) {
            super(text);
            this.status = status;
        }
    }

    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    /** A user account: kept in memory; areas keep their own per-user data in extra. */
    public static final class User {
        public final String id;
        /** The sign-in name ("SMS:phone", "WX:openid"...). */
        public final String account;
        public String sid = "";
        public String name = "";
        public int coins;
        public final Map<String, Object> extra = new HashMap<>();

        User(String id, String account) {
            this.id = id;
            this.account = account;
        }
    }

    public static final Object LOCK = new Object();
    static final Map<String, Handler> HANDLERS = new HashMap<>();
    static final Map<String, User> USERS_BY_ID = new HashMap<>();
    static final Map<String, User> USERS_BY_NAME = new HashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(100000);
    private static HttpServer server;
    private static File filesDir;

    private StubServer() {
    }

    /** Every area's handlers: one line each. */
    static void registerAll() {
        AccountApi.register();
        CatalogApi.register();
        UserCenterApi.register();
        TtsApi.register();
        EditorApi.register();
    }

    public static void on(String code, Handler handler) {
        HANDLERS.put(code, handler);
    }

    public static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", "0");
        o.put("descinfo", "成功");
        return o;
    }

    public static JSONObject fail(String status, String text) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("descinfo", text);
        return o;
    }

    /** The user signed in under this account name, made on first use. */
    public static User userFor(String account) {
        synchronized (LOCK) {
            User u = USERS_BY_NAME.get(account);
            if (u == null) {
                u = new User(String.valueOf(IDS.incrementAndGet()), account);
                USERS_BY_NAME.put(account, u);
                USERS_BY_ID.put(u.id, u);
            }
            return u;
        }
    }

    public static User userById(String id) {
        synchronized (LOCK) {
            return USERS_BY_ID.get(id);
        }
    }

    public static String newId() {
        return String.valueOf(IDS.incrementAndGet());
    }

    /** Starts the server once (port 0 = a free port) and returns its base URL. */
    public static synchronized String start(int port) {
        try {
            return startOnce(port);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String startOnce(int port) throws IOException {
        if (server == null) {
            filesDir = Files.createTempDirectory("stubserver").toFile();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/api/", StubServer::api);
            s.createContext("/", StubServer::file);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            registerAll(); // after the server is up: handlers may need baseUrl()
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static File filesDir() {
        return filesDir;
    }

    /** Makes a missing file on its first request (the catalogue's sample audio and music). */
    public interface FileMaker {
        void make(String name, File file);
    }

    public static FileMaker fileMaker;

    public static String fileUrl(String name) {
        return baseUrl() + "files/" + name;
    }

    private static void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String code = path.substring(path.lastIndexOf('/') + 1);
        JSONObject reply;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject params = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            Call call = new Call(code, params, header(ex, "X-Userid"), header(ex, "X-Sid"),
                    header(ex, "X-Deviceid"));
            Handler h = HANDLERS.get(code);
            if (h == null) {
                reply = fail("100404", "unknown request " + code);
            } else {
                synchronized (LOCK) {
                    reply = h.handle(call);
                }
            }
        } catch (Refusal r) {
            reply = fail(r.status, r.getMessage());
        } catch (Exception e) {
            reply = fail("100500", "server error: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        if (name.startsWith("files/")) name = name.substring("files/".length());
        File f = new File(filesDir, name);
        if (!name.contains("..") && !f.isFile() && fileMaker != null) {
            synchronized (LOCK) {
                fileMaker.make(name, f);
            }
        }
        if (!name.contains("..") && f.isDirectory()) { // a folder (a user's U-storage): its files, one a line
            String[] names = f.list();
            Arrays.sort(names);
            send(ex, 200, "text/plain; charset=utf-8", String.join("\n", names).getBytes(StandardCharsets.UTF_8));
        } else if (name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** Runs the stand-in on its own: port from -Dstub.port (default 8808). */
    public static void main(String[] args) {
        System.out.println("stub server at " + start(Integer.getInteger("stub.port", 8808)));
    }
}
