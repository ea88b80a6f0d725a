// Stand-in for the SDK's backend service (the Kandy REST service, its notification websocket and
// the call server), written from what the client sends and reads. Nothing here is the real service.
package com.ixroto.stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;

/** Small HTTP server on 127.0.0.1 keeping real state; REST under v1.3/ and /rest/version/1/. */
public class StubServer {
    /** A request failure: HTTP code, and the envelope status sent with HTTP 200 when http is 200. */
    static class Fail extends RuntimeException {
        final int http, status;
        Fail(int http, int status, String msg) { super(msg); this.http = http; this.status = status; }
    }
    interface H { Object run(Req r) throws Exception; }
    /** One incoming request: method (after X-HTTP-Method-Override), path, query, body, caller. */
    static class Req {
        String method, path, addr; Map<String, String> q = new HashMap<>(); JsonObject body; byte[] raw; String ctype; User user;
        String s(String k) { return q.get(k); }
        JsonArray arr(String k) { String v = q.get(k); return v == null ? new JsonArray() : JsonParser.parseString(v).getAsJsonArray(); }
    }
    static class User {
        String name, domain, pw, token, deviceId, addr, phone = "", country = "";
        final List<JsonObject> pending = new ArrayList<>(), history = new ArrayList<>(), contacts = new ArrayList<>();
        final Set<String> blocked = new LinkedHashSet<>(), dids = new LinkedHashSet<>();
        final List<JsonObject> devices = new ArrayList<>();
        JsonObject profile = new JsonObject(), location, push;
        boolean provisioned;
        long lastSeen = System.currentTimeMillis();
        String full() { return name + "@" + domain; }
        JsonObject rec() { return o("user_id", name, "domain_name", domain, "full_user_id", full()); }
    }

    public String domain = "stub.test";
    /** How far this server's clock runs from the local one (its server_timestamp), in ms. */
    public volatile long clockSkewMillis;
    final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    final Set<String> domainTokens = new HashSet<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, JsonObject> groups = new LinkedHashMap<>(), rooms = new LinkedHashMap<>();
    final Map<String, Object[]> content = new HashMap<>();
    final List<String> sms = new ArrayList<>();
    private final Map<String, Object[]> routes = new HashMap<>();
    private HttpServer http;
    private final java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool();
    Notifier ws;
    CallServer calls;
    private int seq;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.ws = new Notifier(s, port == 0 ? 0 : port + 1);
        s.ws.startAndWait();
        s.calls = new CallServer(s);
        new KandyRoutes(s);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }
    public int getWebSocketPort() { return ws.getPort(); }
    public String getUrl() { return "http://127.0.0.1:" + getPort(); }
    /** The validation code last made for a number (as printed), or null. */
    public synchronized String getValidationCode(String countryCode, String phone) { return codes.get(countryCode + "/" + phone); }

    /** Whether the user holds a subscription at the call server (is registered there). */
    public boolean isSubscribed(String user) { String f = fullId(user); synchronized (calls) { return calls.hasSub(f); } }
    /** Whether the user has an open Kandy notification websocket. */
    public boolean hasSocket(String user) { User u; synchronized (this) { u = users.get(fullId(user)); } return u != null && ws.isOpen(u); }

    /** The user access token the server last issued to the user, or null. */
    public synchronized String getUserToken(String user) { User u = users.get(fullId(user)); return u == null ? null : u.token; }
    /** The push token the user's device last registered ("" once disabled), or null. */
    public synchronized String getPushToken(String user) { User u = users.get(fullId(user)); return u == null || u.push == null ? null : str(u.push, "token"); }
    /** A profile setting the user sent (e.g. allowReadNotification), or null. */
    public synchronized String getProfileSetting(String user, String key) { User u = users.get(fullId(user)); return u == null ? null : str(u.profile, key); }

    /** The SMS and SMS invites taken so far: "path sender destination text". */
    public synchronized List<String> getSms() { return new ArrayList<>(sms); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try { ws.stop(500); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + s.getUrl() + " (websocket port " + s.getWebSocketPort() + ")");
    }

    /** Registers a route; auth: 'A' any API key, 'D' domain or user token, 'U' user token. */
    void on(String method, String path, char auth, H h) { routes.put(method + " " + path, new Object[]{auth, h}); }

    synchronized String next(String prefix) { return prefix + (++seq) + "-" + Long.toHexString(new Random().nextLong() & 0xffffffL); }

    synchronized User user(String full) {
        if (full == null || full.isEmpty()) throw new Fail(200, 9012, "missing user");
        full = fullId(full);
        return users.computeIfAbsent(full, k -> { User u = new User(); u.name = k.substring(0, k.indexOf('@')); u.domain = k.substring(k.indexOf('@') + 1); return u; });
    }

    /** A known user, else the error the client reports (9012). */
    synchronized User known(String name) {
        User u = users.get(fullId(name));
        if (u == null) throw new Fail(200, 9012, "no such user " + name);
        return u;
    }

    /** A full user id: a known user of that name, else name@domain. */
    synchronized String fullId(String name) {
        if (name == null || name.contains("@")) return name == null ? "" : name;
        for (User u : users.values()) if (u.name.equals(name)) return u.full();
        return name + "@" + domain;
    }

    /** Gives the user an access token (a new one unless given) and device id; returns the login result. */
    synchronized JsonObject login(User u, String pw, String token) {
        if (pw != null) u.pw = pw;
        u.token = token != null ? token : next("ut-");
        u.deviceId = next("dev-");
        tokens.put(u.token, u);
        String dt = next("dt-"); domainTokens.add(dt);
        JsonObject r = o("server_timestamp", System.currentTimeMillis() + clockSkewMillis, "domain_name", u.domain, "domain_access_token", dt,
                "device_id", u.deviceId, "user_access_token", u.token, "user_id", u.name, "full_user_id", u.full(),
                "user_password", u.pw == null ? "" : u.pw);
        r.add("trusted_certificate_thumbprints", new JsonArray());
        JsonObject sp = o("REST_server_address", "127.0.0.1", "REST_server_port", getPort(), "REST_API_version", "none",
                "REST_protocol", "http", "webSocket_server_address", "127.0.0.1", "webSocket_server_port", getWebSocketPort(), "webSocket_idle_timeout_seconds", 30,
                "webSocket_secure", false, "subscription_expire_time_seconds", 3600, "use_DTLS", false, "audit_enable", false);
        sp.add("ICE_servers", new JsonArray());
        sp.add("preferred_audio_codec_list", arr("OPUS", "PCMU"));
        sp.add("preferred_video_codec_list", arr("VP8", "H264"));
        sp.add("supported_call_features", arr("RINGING_FEEDBACK"));
        sp.add("audio_codec_configuration", o("codecSet", "MOBILESDK", "opusFec", true));
        r.add("spidr_configuration", sp);
        r.add("kandy_configuration", o("wakeup_destination_before_call_enabled", false, "is_call_termination_push_enabled", false, "is_sms_invite_enabled", true,
                "analytics_report_configuration", o("provision", "verbose", "access", "verbose", "call", "verbose", "push", "verbose", "chat", "none", "billing", "none", "mpv", "none")));
        r.add("push_configuration", o("is_enabled", true, "data_server_url", "127.0.0.1", "data_server_port", getWebSocketPort(),
                "keep_alive_interval_max", 60, "keep_alive_interval_min", 30, "reconnection_interval_max", 30, "reconnection_interval_min", 2, "is_secure", false));
        return r;
    }

    /** Queues an event for a user (pending events) and pushes it over the user's websocket. */
    synchronized void deliver(User to, JsonObject ev, boolean queue) {
        if (!ev.has("UUID")) ev.addProperty("UUID", UUID.randomUUID().toString());
        if (!ev.has("timestamp")) ev.addProperty("timestamp", System.currentTimeMillis());
        if (queue) to.pending.add(ev);
        ws.push(to, o("message_type", "notification", "pushType", "2", "message", ev).toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200; JsonElement out; String ctype = "application/json"; byte[] bytes = null;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.addr = ex.getRemoteAddress().getAddress().getHostAddress();
            String ov = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (ov != null) r.method = ov.toUpperCase(Locale.ROOT);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            r.raw = ex.getRequestBody().readAllBytes();
            r.ctype = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(r.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) try { r.body = JsonParser.parseString(text).getAsJsonObject(); } catch (RuntimeException e) { r.body = null; }
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            System.out.println("[stub] " + r.method + " " + path + (raw == null ? "" : "?" + raw));
            if (path.startsWith("/rest/version/1/")) {
                Object[] res = calls.handle(r, path.substring("/rest/version/1/".length()));
                code = (Integer) res[0]; out = (JsonElement) res[1];
            } else {
                r.path = path.replaceFirst("^/v1\\.[23]/", "").replaceAll("/$", "");
                Object[] rt = routes.get(r.method + " " + r.path);
                if (rt == null) throw new Fail(404, 404, "no such path " + r.method + " " + path);
                auth(r, (Character) rt[0]);
                Object res;
                synchronized (this) { res = ((H) rt[1]).run(r); }
                if (res instanceof Object[]) { Object[] media = (Object[]) res; bytes = (byte[]) media[0]; ctype = (String) media[1]; out = null; }
                else { out = o("status", 0, "message", "success"); if (res != null) ((JsonObject) out).add("result", (JsonElement) res); }
            }
        } catch (Fail f) {
            code = f.http; out = o("status", f.status, "message", f.getMessage());
        } catch (RuntimeException e) {
            code = 400; out = o("status", 400, "message", "bad request: " + e);
        } catch (Exception e) {
            code = 500; out = o("status", 500, "message", String.valueOf(e));
        }
        if (code >= 400 && ex.getRequestURI().getPath().startsWith("/rest/")) // the call server's error form
            out = o("meta", o("status_code", code), "results", o("error", o("message", str((JsonObject) out, "message"))));
        if (bytes == null) bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", ctype);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Checks the key: an unknown user or domain token is answered with HTTP 403 (session expired). */
    private synchronized void auth(Req r, char kind) {
        String key = r.s("key");
        if (key == null || key.isEmpty()) throw new Fail(200, 10510, "missing key");
        if (kind == 'A') return;
        r.user = tokens.get(key);
        if (r.user == null && !(kind == 'D' && domainTokens.contains(key))) throw new Fail(403, 403, "invalid or expired access token");
        if (r.user != null) { r.user.lastSeen = System.currentTimeMillis(); r.user.addr = r.addr; }
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Builds a JSON object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) j.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) j.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) j.addProperty((String) kv[i], v.toString());
        }
        return j;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) { if (i instanceof JsonElement) a.add((JsonElement) i); else a.add(String.valueOf(i)); }
        return a;
    }

    static String str(JsonObject j, String k) { return j != null && j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : null; }
}
