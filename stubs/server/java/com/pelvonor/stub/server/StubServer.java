// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 with its state in memory.
/*
 * Stand-in backend server (stubs/server)
 *
 * Run:   mvn -B -q test-compile   (compiles stubs/server/java with the tests), then
 *        java -cp target/test-classes:$HOME/.m2/repository/com/alibaba/fastjson/1.2.83/fastjson-1.2.83.jar \
 *             com.pelvonor.stub.server.StubServer [port]        (default port 8360; prints its URL)
 * Tests: StubServer server = StubServer.start(0); PreferenceManager.getInstance().setApiHost(server.url()); ... server.stop();
 * URLs:  /api/<route>?token=<session token>&k=v (GET query or form/multipart POST), /page/<name>, /file/<name>, /assets/<path>.
 * Areas: each area of the API is one class implementing Routes (e.g. SessionRoutes, UserRoutes), listed once in AREAS
 *        below. Its register(s) calls s.route("x/y", call -> ...) for each route, s.userInfoKey("k", (call, u) -> ...) for
 *        each key of user/info, and keeps area state with s.state("name", ArrayList::new) or in User.extra.
 * Server-only catalogues live in resources/stub-server-seed.json (s.seed()). Every reply is computed from state.
 */
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    /** The areas of the API; add one line for a new area. */
    private static final Routes[] AREAS = {
            new SessionRoutes(),
            new UserRoutes(),
            new ProfileRoutes(),
            new WalletRoutes(),
            new GiftRoutes(),
            new ViewsRoutes(),
            new MeRoutes(),
            new RoomRoutes(),
            new IndexRoutes(),
            new MessageRoutes(),
    };

    /** Answers one API call with a reply object. */
    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    /** Computes one key of user/info for user {@code u} (the caller, or the user that uid= names). */
    public interface RowKey {
        Object value(Call call, User u) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final Map<String, RowKey> rowKeys = new HashMap<>();
    private final Map<String, Handler> userSetKeys = new HashMap<>();
    private final Map<String, Object> areaState = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final JSONObject seed;
    public final Random random = new Random();
    private long nextUid = 100001;
    private HttpServer http;
    private ExecutorService pool;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-server-seed.json")) {
            if (in == null) throw new IOException("stub-server-seed.json is not on the class path");
            seed = JSON.parseObject(new String(Call.readAll(in), StandardCharsets.UTF_8), Feature.AllowComment, Feature.OrderedField);
        }
        JSONObject avatar = seed.getJSONObject("default_avatar");
        files.put(avatar.getString("file_name"), png(avatar.getIntValue("size"), Integer.parseInt(avatar.getString("color").substring(1), 16)));
        for (Routes area : AREAS) area.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::serve);
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("Stand-in server at " + s.url());
    }

    /** "http://127.0.0.1:<port>" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- registration (for the areas) ----

    /** An API route that needs a logged-in caller (else err_code uid_or_token_err). */
    public void route(String name, Handler h) {
        routes.put(name, h);
        needsLogin.put(name, true);
    }

    /** An API route that answers without a session (login, SMS). */
    public void publicRoute(String name, Handler h) {
        routes.put(name, h);
        needsLogin.put(name, false);
    }

    /** A key that user/info?row=...|key|... can ask for. */
    public void userInfoKey(String key, RowKey k) {
        rowKeys.put(key, k);
    }

    public RowKey userInfoKey(String key) {
        return rowKeys.get(key);
    }

    /** A key of user/set (key=k&value=v): the caller's setting that the handler checks and stores. */
    public void userSetKey(String key, Handler h) {
        userSetKeys.put(key, h);
    }

    public Handler userSetKey(String key) {
        return userSetKeys.get(key);
    }

    /** An area's own state object, made by {@code init} on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T state(String name, Supplier<T> init) {
        return (T) areaState.computeIfAbsent(name, n -> init.get());
    }

    /** The seed catalogues (resources/stub-server-seed.json). */
    public JSONObject seed() {
        return seed;
    }

    // ---- state ----

    public synchronized User newUser() {
        User u = new User(nextUid++);
        String code;
        do {
            code = randomString("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (userByInviteCode(code) != null);
        u.inviteCode = code;
        JSONObject defaults = seed.getJSONObject("new_user");
        u.coins = defaults.getLongValue("coins");
        u.money = defaults.getLongValue("money");
        users.put(u.uid, u);
        return u;
    }

    /** Gives the user a new session token (ends the old session) and returns it. */
    public synchronized String newToken(User u) {
        u.token = randomString("0123456789abcdef", 32);
        return u.token;
    }

    public synchronized User userByUid(long uid) {
        return users.get(uid);
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized User userByInviteCode(String code) {
        for (User u : users.values()) if (u.inviteCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    public synchronized Collection<User> users() {
        return users.values();
    }

    /** Stores a file and returns the name that /file/ serves it under. */
    public synchronized String saveFile(byte[] data, String ext) {
        String name = randomString("0123456789abcdef", 16) + (ext == null || ext.isEmpty() ? "" : "." + ext);
        files.put(name, data);
        return name;
    }

    /** Stores an area's fixed file (gift pictures, effects) under its name; "assets/<path>" ones are served as /assets/<path>. */
    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized void setSmsCode(String phone, String code) {
        smsCodes.put(phone, code);
    }

    /** The last SMS code sent to the phone (the "delivery"; it is also printed), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public String randomString(String alphabet, int len) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/page/")) {
                page(ex, path.substring(6));
            } else if (path.startsWith("/file/")) {
                sendBytes(ex, file(path.substring(6)), path);
            } else if (path.startsWith("/assets/")) {
                asset(ex, path.substring(8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String route) throws IOException {
        Handler h = routes.get(route);
        Call call = new Call(this, route, ex);
        JSONObject reply;
        int status = 200;
        if (h == null) {
            status = 404;
            reply = call.error("no_route", "no route " + route);
        } else if (needsLogin.get(route) && call.me == null) {
            reply = call.error("uid_or_token_err", "登录已失效，请重新登录");
        } else {
            try {
                synchronized (this) {
                    reply = h.handle(call);
                }
            } catch (Call.Failure f) {
                reply = call.error(f.code, f.getMessage());
            } catch (Exception e) {
                throw new IllegalStateException(route, e);
            }
        }
        // The app reads a top-level "code" as an encrypted body.
        if (reply.containsKey("code")) throw new IllegalStateException(route + " replied with a top-level code");
        send(ex, status, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange ex, String name) throws IOException {
        JSONObject p = seed.getJSONObject("pages").getJSONObject(name);
        if (p == null) {
            send(ex, 404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.getString("title")
                + "</title></head><body><h1>" + p.getString("title") + "</h1><p>" + p.getString("text") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Assets: images get a plain placeholder picture; other assets come from the seed's "assets" map. */
    private void asset(HttpExchange ex, String path) throws IOException {
        byte[] stored = file("assets/" + path);
        if (stored != null) {
            sendBytes(ex, stored, path);
            return;
        }
        String text = seed.getJSONObject("assets").getString(path);
        byte[] data = text != null ? text.getBytes(StandardCharsets.UTF_8)
                : path.matches("(?i).*\\.(png|jpe?g|webp|gif)$") ? png(48, 0xB0B0B0) : null;
        sendBytes(ex, data, path);
    }

    /** Sends a file, honouring "Range: bytes=a-b" (206). */
    private void sendBytes(HttpExchange ex, byte[] data, String name) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = contentType(name);
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, data);
            return;
        }
        String[] ab = range.substring(6).trim().split("-", -1);
        long from, to;
        try {
            if (ab[0].isEmpty()) {
                from = Math.max(0, data.length - Long.parseLong(ab[1]));
                to = data.length - 1;
            } else {
                from = Long.parseLong(ab[0]);
                to = ab[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(ab[1]), data.length - 1);
            }
        } catch (NumberFormatException e) {
            send(ex, 200, type, data);
            return;
        }
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A square PNG of one colour (0xRRGGBB): the placeholder pictures. */
    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater())) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
