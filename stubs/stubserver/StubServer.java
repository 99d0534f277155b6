// Stand-in server for the app's HTTPS service (/services/...) and for the Rong IM cloud that the
// io.rong.* stand-in client talks to (/im/...), used because neither is reachable from here. It runs
// on loopback over HTTPS, keeps its users, rooms and latest version in the plain data file
// stubs/stub-data.json, and lets curl, the launcher and tests play the room's other users
// (/stub/post). Settings: stub.keystore, stub.storepass, stub.port (8443), stub.data.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.miroro.findingmetv.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves both the app's login and group-join calls and a long-polled IM channel from one in-memory
 * state guarded by this object's monitor. A user who passes 8042 gets an IM token, a session id
 * that becomes the signing secret for 8046 and 8048, and membership of its room's group.
 * /im/connect turns the token into a connection id, and a second connect for the same user marks
 * the older connection kicked. post() appends to the message list and wakes every waiting
 * /im/receive, which returns that user's group messages newer than the caller's cursor. reset()
 * reloads the data file but keeps message ids and sent times rising.
 */
public class StubServer {

    // Error codes of the IM stand-in; io.rong.imlib.RongIMClient.ErrorCode uses the same numbers.
    private static final int IM_NOT_CONNECTED = 30001;
    private static final int IM_TOKEN_INCORRECT = 31004;
    private static final int IM_KICKED = 31010;
    private static final int IM_PARAMETER_ERROR = 33003;
    private static final int IM_CHATROOM_NOT_EXIST = 23410;

    private static final long MAX_POLL_WAIT_MS = 25000;
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    private static StubServer running;

    private final File dataFile;
    private final File filesDir;
    private final HttpsServer server;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    // ---- state, guarded by this; receive polls wait on this -----------------------------------
    private JSONObject users;
    private JSONObject rooms;
    private String latestCode;
    private String latestUrl;
    private final Map<String, String> tokens = new HashMap<>();          // IM token -> user id
    private final Map<String, String> sessions = new HashMap<>();        // user id -> session id of its last 8042
    private final Map<String, Set<String>> groups = new TreeMap<>();     // room id -> IM group members
    private final Map<String, Set<String>> chatRooms = new TreeMap<>();  // room id -> chat room members
    private final List<JSONObject> messages = new ArrayList<>();         // in id (and sent time) order
    private final List<String> requestLog = new ArrayList<>();
    private final Map<String, Conn> conns = new HashMap<>();             // connection id -> connection
    private final Map<String, String> liveConn = new HashMap<>();        // user id -> its live connection id
    // Kept across reset, so ids and sent times only ever grow.
    private long lastId;
    private long lastSentTime;

    private static final class Conn {
        final String userId;
        boolean kicked;

        Conn(String userId) {
            this.userId = userId;
        }
    }

    private StubServer(int port, File keystore, String storepass, File dataFile) throws Exception {
        this.dataFile = dataFile;
        File dir = dataFile.getAbsoluteFile().getParentFile();
        this.filesDir = new File(dir, "files");
        load();
        SSLContext ssl = sslContext(keystore, storepass);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        baseUrl = "https://localhost:" + server.getAddress().getPort();
    }

    // ---- Java API -----------------------------------------------------------------------------

    /** Starts the server once from the system properties; later calls return the running one. */
    public static synchronized StubServer start() {
        if (running != null) {
            return running;
        }
        String keystore = System.getProperty("stub.keystore");
        if (keystore == null || keystore.isEmpty()) {
            throw new IllegalStateException("stub.keystore is not set (a PKCS12 keystore for localhost)");
        }
        int port = Integer.getInteger("stub.port", 8443);
        String pass = System.getProperty("stub.storepass", "");
        File data = new File(System.getProperty("stub.data", "stubs/stub-data.json"));
        final StubServer s;
        try {
            s = new StubServer(port, new File(keystore), pass, data);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start on port " + port + ": " + e, e);
        }
        // The server's dispatcher thread inherits daemon-ness from the thread that starts it; a
        // daemon starter keeps a test JVM free to exit. main() keeps itself alive instead.
        Thread starter = new Thread(s.server::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("listening on " + s.baseUrl + " (data " + data.getAbsolutePath() + ")");
        running = s;
        return s;
    }

    /** Standalone: start and run until killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /**
     * Reloads the data file and forgets tokens, sessions, group and chat-room members, messages
     * and the request log. Open receive connections end quietly (their clients stop, no kick).
     */
    public synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException("cannot reload " + dataFile + ": " + e, e);
        }
        tokens.clear();
        sessions.clear();
        groups.clear();
        chatRooms.clear();
        messages.clear();
        requestLog.clear();
        conns.clear();
        liveConn.clear();
        notifyAll();
        log("reset");
    }

    public synchronized Set<String> groupMembers(String roomId) {
        Set<String> s = groups.get(roomId);
        return s == null ? new LinkedHashSet<>() : new LinkedHashSet<>(s);
    }

    public synchronized Set<String> chatRoomMembers(String roomId) {
        Set<String> s = chatRooms.get(roomId);
        return s == null ? new LinkedHashSet<>() : new LinkedHashSet<>(s);
    }

    public synchronized List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    /**
     * Posts a message into the room's IM group, sent by fromUserId (a user of the data file).
     * msg has "type" (text|image|voice|command|notification) and that type's fields; see /stub/post.
     * Returns the message id. Unknown room, sender or type: IllegalArgumentException.
     */
    public synchronized long post(String roomId, String fromUserId, JSONObject msg) {
        if (roomId == null || !rooms.containsKey(roomId)) {
            throw new IllegalArgumentException("unknown room " + roomId);
        }
        JSONObject sender = fromUserId == null ? null : users.getJSONObject(fromUserId);
        if (sender == null) {
            throw new IllegalArgumentException("unknown sender " + fromUserId);
        }
        if (msg == null) {
            throw new IllegalArgumentException("no message");
        }
        String type = msg.getString("type");
        JSONObject content = new JSONObject();
        if ("text".equals(type)) {
            content.put("content", msg.containsKey("content") ? msg.getString("content") : "");
            Object extra = msg.get("extra");
            if (extra != null) {
                content.put("extra", asString(extra));
            }
        } else if ("image".equals(type)) {
            String uri = msg.getString("imageUri");
            if (uri == null || uri.isEmpty()) {
                throw new IllegalArgumentException("image needs imageUri");
            }
            content.put("imageUri", absolute(uri));
            if (msg.containsKey("localUri")) {
                content.put("localUri", absolute(msg.getString("localUri")));
            }
            if (msg.containsKey("ratio")) {
                content.put("ratio", msg.getString("ratio"));
            }
        } else if ("voice".equals(type)) {
            String uri = msg.getString("uri");
            if (uri == null || uri.isEmpty()) {
                throw new IllegalArgumentException("voice needs uri");
            }
            content.put("uri", absolute(uri));
            content.put("duration", msg.getIntValue("duration"));
        } else if ("command".equals(type) || "notification".equals(type)) {
            String name = msg.getString("name");
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException(type + " needs name");
            }
            content.put("name", name);
            Object data = msg.get("data");
            content.put("data", data == null ? "" : asString(data));
        } else {
            throw new IllegalArgumentException("unknown type " + type + " (text|image|voice|command|notification)");
        }
        JSONObject user = new JSONObject();
        user.put("id", fromUserId);
        user.put("name", sender.getString("nickName"));
        String avatar = sender.getString("avatar");
        user.put("portrait", avatar == null ? null : absolute(avatar));

        long id = ++lastId;
        long sent = Math.max(Clock.systemUTC().millis(), lastSentTime + 1);
        lastSentTime = sent;
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("sentTime", sent);
        m.put("conversationType", "GROUP");
        m.put("targetId", roomId);
        m.put("senderUserId", fromUserId);
        m.put("kind", type);
        m.put("content", content);
        m.put("user", user);
        messages.add(m);
        notifyAll();
        log("message " + id + " " + type + " from " + fromUserId + " in " + roomId);
        return id;
    }

    public synchronized void setLatestVersion(String code, String url) {
        latestCode = code;
        latestUrl = url;
        log("latest version " + code + " " + url);
    }

    /**
     * What a second device does: connects with the token, kicking the client connected so far
     * with that user. Returns the user id, or null for an unknown token.
     */
    public synchronized String connect(String token) {
        String userId = tokens.get(token);
        if (userId != null) {
            openConn(userId, null);
        }
        return userId;
    }

    // ---- data ---------------------------------------------------------------------------------

    private synchronized void load() throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JSONObject d = JSON.parseObject(text);
        users = d.getJSONObject("users") == null ? new JSONObject() : d.getJSONObject("users");
        rooms = d.getJSONObject("rooms") == null ? new JSONObject() : d.getJSONObject("rooms");
        JSONObject v = d.getJSONObject("latestVersion");
        latestCode = v == null ? null : v.getString("code");
        latestUrl = v == null ? null : v.getString("url");
    }

    /** A relative address ("/files/x.png") as an absolute one on this server. */
    private String absolute(String url) {
        return url != null && url.startsWith("/") ? baseUrl + url : url;
    }

    /** JSON objects and arrays as JSON text (their relative "/..." strings made absolute), the rest as is. */
    private String asString(Object o) {
        if (o instanceof JSONObject) {
            JSONObject copy = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                Object v = e.getValue();
                copy.put(e.getKey(), v instanceof String ? absolute((String) v) : v);
            }
            return copy.toJSONString();
        }
        if (o instanceof JSONArray) {
            return ((JSONArray) o).toJSONString();
        }
        return String.valueOf(o);
    }

    // ---- IM connections -----------------------------------------------------------------------

    private String openConn(String userId, String replaces) {
        if (replaces != null) {
            // The client's own earlier connection: it ends quietly, no kick.
            Conn r = conns.remove(replaces);
            if (r != null && replaces.equals(liveConn.get(r.userId))) {
                liveConn.remove(r.userId);
            }
        }
        String old = liveConn.get(userId);
        if (old != null && conns.containsKey(old)) {
            conns.get(old).kicked = true;
            log("connection " + old + " of " + userId + " kicked by a new connect");
        }
        String id = "c" + randomHex(8);
        conns.put(id, new Conn(userId));
        liveConn.put(userId, id);
        notifyAll();
        return id;
    }

    private synchronized JSONObject imConnect(JSONObject body) {
        JSONObject r = new JSONObject();
        String userId = tokens.get(body.getString("token"));
        if (userId == null) {
            r.put("code", IM_TOKEN_INCORRECT);
            r.put("error", "token incorrect");
            return r;
        }
        r.put("code", 0);
        r.put("conn", openConn(userId, body.getString("replaces")));
        r.put("userId", userId);
        r.put("cursor", lastId);
        return r;
    }

    /** Long poll: messages newer than "after" in groups the user is in, or the connection's end. */
    private synchronized JSONObject imReceive(JSONObject body) throws InterruptedException {
        String connId = body.getString("conn");
        long after = body.getLongValue("after");
        long wait = Math.max(0, Math.min(MAX_POLL_WAIT_MS, body.getLongValue("wait")));
        // java.time rather than System.currentTimeMillis, which Robolectric fakes in classes it loads.
        long deadline = Clock.systemUTC().millis() + wait;
        JSONObject r = new JSONObject();
        while (true) {
            Conn c = conns.get(connId);
            if (c == null) {
                r.put("status", "ended");
                return r;
            }
            if (c.kicked) {
                r.put("status", "kicked");
                return r;
            }
            JSONArray out = new JSONArray();
            for (JSONObject m : messages) {
                if (m.getLongValue("id") > after && "GROUP".equals(m.getString("conversationType"))) {
                    Set<String> members = groups.get(m.getString("targetId"));
                    if (members != null && members.contains(c.userId)) {
                        out.add(m);
                    }
                }
            }
            long left = deadline - Clock.systemUTC().millis();
            if (!out.isEmpty() || left <= 0) {
                r.put("status", "ok");
                r.put("messages", out);
                return r;
            }
            wait(left);
        }
    }

    /** The live connection's user, or an error answer put into r. */
    private String liveUser(String connId, JSONObject r) {
        Conn c = connId == null ? null : conns.get(connId);
        if (c == null || c.kicked) {
            r.put("code", c == null ? IM_NOT_CONNECTED : IM_KICKED);
            r.put("error", c == null ? "not connected" : "kicked");
            return null;
        }
        return c.userId;
    }

    private synchronized JSONObject imHistory(JSONObject body) {
        JSONObject r = new JSONObject();
        if (liveUser(body.getString("conn"), r) == null) {
            return r;
        }
        String type = body.getString("conversationType");
        String target = body.getString("targetId");
        long before = body.getLongValue("dateTime");
        int count = body.getIntValue("count");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.getString("conversationType").equals(type) && m.getString("targetId").equals(target)
                    && (before <= 0 || m.getLongValue("sentTime") < before)) {
                found.add(m);
            }
        }
        int from = Math.max(0, found.size() - Math.max(0, count));
        r.put("code", 0);
        r.put("messages", new JSONArray(new ArrayList<>(found.subList(from, found.size()))));
        return r;
    }

    private synchronized JSONObject imJoinChatRoom(JSONObject body) {
        JSONObject r = new JSONObject();
        String userId = liveUser(body.getString("conn"), r);
        if (userId == null) {
            return r;
        }
        String roomId = body.getString("roomId");
        if (roomId == null || roomId.isEmpty()) {
            r.put("code", IM_PARAMETER_ERROR);
            r.put("error", "no chat room id");
        } else if (!rooms.containsKey(roomId)) {
            r.put("code", IM_CHATROOM_NOT_EXIST);
            r.put("error", "no chat room " + roomId);
        } else {
            // Joining only records the member for chatRoomMembers and /stub/state; imReceive
            // delivers by IM group membership alone, whereas a real Rong chat room delivers its
            // messages to the users who joined it.
            chatRooms.computeIfAbsent(roomId, k -> new LinkedHashSet<>()).add(userId);
            r.put("code", 0);
        }
        return r;
    }

    // ---- the app's service ----------------------------------------------------------------------

    private static JSONObject result(String code, String msg) {
        JSONObject result = new JSONObject(true);
        result.put("retCode", code);
        result.put("retMsg", msg);
        JSONObject r = new JSONObject(true);
        r.put("result", result);
        return r;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rebuilds the app's signature: sorted "key=value" of every field but sign, joined by "&", + secret + KEY. */
    private static boolean signOk(JSONObject body, String secret) {
        String sign = body.getString("sign");
        if (sign == null || secret == null) {
            return false;
        }
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                parts.add(e.getKey() + "=" + e.getValue());
            }
        }
        String[] arr = parts.toArray(new String[0]);
        Arrays.sort(arr);
        return md5(String.join("&", arr) + secret + Constants.KEY).equalsIgnoreCase(sign);
    }

    private void logCall(String api, String userId, String outcome) {
        requestLog.add(api + " " + (userId == null || userId.isEmpty() ? "-" : userId) + " " + outcome);
    }

    private JSONObject passwordUser(String userId, String password) {
        JSONObject u = userId == null ? null : users.getJSONObject(userId);
        return u != null && password != null && password.equals(u.getString("password")) ? u : null;
    }

    private synchronized JSONObject apiCalling(JSONObject body) {
        String api = body.getString("apiId");
        String userId = body.getString("userId");
        if ("8042".equals(api)) { // tvJoinGroup, unsigned
            JSONObject u = passwordUser(userId, body.getString("password"));
            String roomId = u == null ? null : u.getString("room");
            JSONObject room = roomId == null ? null : rooms.getJSONObject(roomId);
            if (room == null) {
                logCall(api, userId, "refused: password");
                return result("1", "用户名或密码错误");
            }
            String token = "tok" + randomHex(16);
            String sessionId = "sid" + randomHex(16);
            tokens.put(token, userId);
            sessions.put(userId, sessionId);
            groups.computeIfAbsent(roomId, k -> new LinkedHashSet<>()).add(userId);
            JSONObject b = new JSONObject(true);
            b.put("ryToken", token);
            b.put("roomId", roomId);
            b.put("roomLogo", absolute(room.getString("logo")));
            b.put("qrCode", absolute(room.getString("qrCode")));
            b.put("sessionId", sessionId);
            JSONObject r = result("0", "成功");
            r.put("body", b);
            logCall(api, userId, "ok");
            return r;
        }
        if ("8048".equals(api) || "8046".equals(api)) { // isNeedUpdate, tvOutGroup: signed with the session
            if (!signOk(body, userId == null ? null : sessions.get(userId))) {
                logCall(api, userId, "refused: sign");
                return result("2", "签名错误");
            }
            JSONObject r = result("0", "成功");
            if ("8048".equals(api)) {
                JSONObject b = new JSONObject(true);
                b.put("code", latestCode);
                b.put("url", absolute(latestUrl));
                r.put("body", b);
            } else {
                JSONObject u = users.getJSONObject(userId);
                String roomId = u == null ? null : u.getString("room");
                Set<String> members = roomId == null ? null : groups.get(roomId);
                if (members != null) {
                    members.remove(userId);
                }
            }
            logCall(api, userId, "ok");
            return r;
        }
        logCall(api == null ? "?" : api, userId, "refused: apiId");
        return result("3", "未知的接口");
    }

    private synchronized JSONObject doLogin(JSONObject body) {
        String userId = body.getString("userId");
        if (!signOk(body, "")) {
            logCall("doLogin", userId, "refused: sign");
            return result("2", "签名错误");
        }
        JSONObject u = passwordUser(userId, body.getString("password"));
        if (u == null) {
            logCall("doLogin", userId, "refused: password");
            return result("1", "用户名或密码错误");
        }
        JSONObject b = new JSONObject(true);
        b.put("userId", userId);
        b.put("nickName", u.getString("nickName"));
        JSONObject r = result("0", "成功");
        r.put("body", b);
        logCall("doLogin", userId, "ok");
        return r;
    }

    private synchronized JSONObject state() {
        JSONObject s = new JSONObject(true);
        s.put("baseUrl", baseUrl);
        JSONObject v = new JSONObject(true);
        v.put("code", latestCode);
        v.put("url", absolute(latestUrl));
        s.put("latestVersion", v);
        s.put("groups", groups);
        s.put("chatRooms", chatRooms);
        Map<String, String> online = new TreeMap<>();
        for (Map.Entry<String, String> e : liveConn.entrySet()) {
            Conn c = conns.get(e.getValue());
            if (c != null) {
                online.put(e.getKey(), c.kicked ? "kicked" : "connected");
            }
        }
        s.put("connections", online);
        s.put("tokens", tokens);
        s.put("messageCount", messages.size());
        s.put("lastMessageId", lastId);
        s.put("requestLog", requestLog);
        return s;
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        log(method + " " + ex.getRequestURI());
        try {
            if ("GET".equals(method) || "HEAD".equals(method)) {
                if (path.startsWith("/files/")) {
                    serveFile(ex, path.substring("/files/".length()));
                } else if ("/stub/state".equals(path)) {
                    send(ex, 200, state());
                } else {
                    sendError(ex, 404, "not found: " + path);
                }
                return;
            }
            if (!"POST".equals(method)) {
                sendError(ex, 405, "method not allowed");
                return;
            }
            JSONObject body;
            try {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                body = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text, Feature.OrderedField);
            } catch (RuntimeException e) {
                synchronized (this) {
                    if (path.startsWith("/services/")) {
                        logCall("?", null, "refused: body");
                    }
                }
                sendError(ex, 400, "body is not a JSON object: " + e.getMessage());
                return;
            }
            if (body == null) {
                body = new JSONObject();
            }
            switch (path) {
                case "/services/api/calling":
                    send(ex, 200, apiCalling(body));
                    break;
                case "/services/user/doLogin":
                    send(ex, 200, doLogin(body));
                    break;
                case "/im/connect":
                    send(ex, 200, imConnect(body));
                    break;
                case "/im/receive":
                    send(ex, 200, imReceive(body));
                    break;
                case "/im/history":
                    send(ex, 200, imHistory(body));
                    break;
                case "/im/joinChatRoom":
                    send(ex, 200, imJoinChatRoom(body));
                    break;
                case "/stub/post": {
                    long id;
                    try {
                        id = post(body.getString("room"), body.getString("from"), body);
                    } catch (IllegalArgumentException e) {
                        sendError(ex, 400, e.getMessage());
                        break;
                    }
                    JSONObject r = new JSONObject();
                    r.put("id", id);
                    send(ex, 200, r);
                    break;
                }
                case "/stub/version": {
                    setLatestVersion(body.getString("code"), body.getString("url"));
                    JSONObject r = new JSONObject(true);
                    r.put("code", body.getString("code"));
                    r.put("url", absolute(body.getString("url")));
                    send(ex, 200, r);
                    break;
                }
                case "/stub/reset":
                    reset();
                    send(ex, 200, new JSONObject());
                    break;
                default:
                    sendError(ex, 404, "not found: " + path);
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, name);
        if (!FILE_NAME.matcher(name).matches() || !f.isFile()) {
            sendError(ex, 404, "no file " + name);
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        byte[] bytes;
        try (InputStream in = new FileInputStream(f)) {
            bytes = readAll(in);
        }
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        JSONObject r = new JSONObject();
        r.put("error", message);
        send(ex, status, r);
    }

    private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
        byte[] bytes = JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * The JDK's own TLS provider, so that a security provider another library put first is not used.
     * Robolectric (its default ConscryptMode ON) puts Conscrypt first, whose EC parameters make the
     * JDK's TLS classes fail to initialise; so they are initialised here once with Conscrypt set
     * aside for a moment, then Conscrypt is put back where it was.
     */
    private static SSLContext sslContext(File keystore, String storepass) throws Exception {
        Provider[] providers = Security.getProviders();
        int at = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().startsWith("Conscrypt")) {
                at = i;
                break;
            }
        }
        if (at >= 0) {
            Security.removeProvider(providers[at].getName());
            try {
                SSLContext warm = SSLContext.getInstance("TLS", "SunJSSE");
                warm.init(null, null, null);
                warm.createSSLEngine();
            } catch (Exception e) {
                log("could not initialise the JDK's TLS classes first: " + e);
            } finally {
                Security.insertProviderAt(providers[at], at + 1);
            }
        }
        char[] pass = storepass.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf;
        SSLContext ctx;
        try {
            kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            ctx = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            ctx = SSLContext.getInstance("TLS");
        }
        kmf.init(ks, pass);
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void log(String line) {
        System.out.println("[stub-server] " + line);
    }
}
