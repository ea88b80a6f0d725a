// Stand-in for the SDK's backend service: the call server's REST under /rest/version/1/user/<id>/...
// (subscription, callControl, calldisposition, instantmessage, presence, presenceWatcher, addressbook,
// directory) with its xxxResponse envelopes, and the notifications it sends on the channel; written from
// what the client sends and reads.
package com.ixroto.stub.server;

import static com.ixroto.stub.server.StubServer.*;

import com.google.gson.*;
import java.util.*;
import org.java_websocket.WebSocket;

/** Subscriptions, notification channels, calls between users, IM and presence of the call server. */
class CallServer {
    static class Sub { String user, id; WebSocket conn; final List<String> backlog = new ArrayList<>(); }
    static class Call { String id, caller, callee, offer; boolean farEnd; }

    private final StubServer s;
    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private final Map<String, Call> calls = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, JsonObject> presence = new HashMap<>();
    private final Map<String, Set<String>> watchers = new HashMap<>();
    private final Timer timer = new Timer("stub-far-end", true);

    CallServer(StubServer s) { this.s = s; }

    /** Handles rest = "user|anonymous/<id>/<service>/..."; returns {httpCode, body}. */
    synchronized Object[] handle(Req r, String rest) {
        String[] p = rest.split("/");
        if (p.length < 3) throw new Fail(404, 404, "no such path " + rest);
        String me = full(dec(p[1]));
        String svc = p[2], id = p.length > 3 ? p[p.length - 1] : null;
        JsonObject b = r.body == null ? new JsonObject() : r.body;
        switch (svc) {
            case "subscription": return subscription(r.method, me, id, b);
            case "callControl": case "callMe": return new Object[]{200, callControl(r.method, me, svc + "Response", id, b)};
            case "calldisposition": {
                JsonObject d = b.getAsJsonObject("callDispositionRequest");
                if (!"reject".equals(str(d, "action"))) return new Object[]{200, err("callDispositionResponse", 43, "unsupported action " + str(d, "action"))};
                return new Object[]{200, reject(str(d, "sessionData"), me) ? ok("callDispositionResponse") : err("callDispositionResponse", 42, "no such call")};
            }
            case "instantmessage": {
                JsonObject m = b.getAsJsonObject("imRequest");
                String to = full(str(m, "toUrl").replaceFirst("^sip:", "")), mid = s.next("im-");
                notify(to, note("IM", null, "imnotificationParams", o("fullName", me, "msgText", str(m, "message"), "charset", str(m, "charset"),
                        "primaryContact", me, "type", str(m, "type"), "remoteParty", me)));
                JsonObject res = ok("imResponse"); res.getAsJsonObject("imResponse").addProperty("messageId", mid);
                notify(me, note("IMResponse", null, "imresponseNotificationParams", o("callid", mid))); // delivery report to the sender
                return new Object[]{200, res};
            }
            case "presence": {
                JsonObject pr = b.getAsJsonObject("presenceRequest");
                presence.put(me, pr);
                for (String w : watchers.getOrDefault(me, Set.of())) notify(w, presenceNote(me));
                return new Object[]{200, ok("presenceResponse")};
            }
            case "presenceWatcher": {
                JsonObject w = b.getAsJsonObject("presenceWatcherRequest");
                String action = str(w, "action");
                for (JsonElement e : w.getAsJsonArray("userList")) {
                    String u = full(e.getAsString());
                    if ("stopwatch".equals(action)) watchers.getOrDefault(u, new HashSet<>()).remove(me);
                    else {
                        if ("watch".equals(action)) watchers.computeIfAbsent(u, k -> new LinkedHashSet<>()).add(me);
                        if (presence.containsKey(u)) notify(me, presenceNote(u));
                    }
                }
                JsonObject res = ok("presenceWatcherResponse"); res.getAsJsonObject("presenceWatcherResponse").addProperty("expiryValue", "3600");
                return new Object[]{200, res};
            }
            case "addressbook": case "directory": {
                JsonArray list = new JsonArray();
                String crit = r.s("criteria") == null ? "" : r.s("criteria").toLowerCase(Locale.ROOT);
                int i = 0;
                synchronized (s) {
                    for (User u : s.users.values()) {
                        String first = str(u.profile, "first_name"), last = str(u.profile, "last_name");
                        if (svc.equals("addressbook") ? !u.full().equals(me) : !searched(u, first, last, r.s("criteriaType")).toLowerCase(Locale.ROOT).contains(crit)) continue;
                        if (svc.equals("addressbook")) {
                            for (JsonObject c : u.contacts) list.add(o("entryId", ++i, "nickname", str(contactOf(c), "display_name"),
                                    "primaryContact", contactUri(c), "friendStatus", true));
                        } else list.add(o("entryId", ++i, "nickname", u.name, "primaryContact", u.full(), "firstName", first, "lastName", last));
                    }
                }
                if (svc.equals("directory")) return new Object[]{200, o("directory", o("statusCode", 0, "returnedDirectoryCount", list.size(), "directoryItems", list))};
                JsonObject res = ok("addressBookResponse");
                res.getAsJsonObject("addressBookResponse").add("addressBookEntries", list);
                return new Object[]{200, res};
            }
            default: throw new Fail(404, 404, "no such service " + svc);
        }
    }

    private Object[] subscription(String method, String me, String id, JsonObject b) {
        Sub sub = id == null ? null : subs.get(id);
        if (method.equals("DELETE")) {
            if (sub != null) subs.remove(id);
            return new Object[]{200, sub == null ? err("subscribeResponse", 19, "no such subscription") : ok("subscribeResponse")};
        }
        if (method.equals("PUT") && sub == null) return new Object[]{200, err("subscribeResponse", 19, "no such subscription")};
        if (sub == null) { sub = new Sub(); sub.user = s.user(me).full(); sub.id = s.next("ch-"); subs.put(sub.id, sub); }
        JsonObject req = b.has("subscribeRequest") ? b.getAsJsonObject("subscribeRequest") : new JsonObject();
        String base = "/rest/version/1/user/" + me;
        // The requested expires is only echoed back: nothing here ever lapses a subscription,
        // whereas a real call server drops one that is not refreshed in time.
        JsonObject params = o("notificationChannel", base + "/websocket/" + sub.id, "expires", req.has("expires") ? req.get("expires").getAsInt() : 3600,
                "notificationType", req.has("notificationType") ? str(req, "notificationType") : "WebSocket", "localization", str(req, "localization"));
        if (req.has("service")) { params.add("service", req.get("service")); params.add("assignedService", req.get("service")); }
        JsonObject res = ok("subscribeResponse");
        res.getAsJsonObject("subscribeResponse").addProperty("subscription", base + "/subscription/" + sub.id);
        res.getAsJsonObject("subscribeResponse").add("subscriptionParams", params);
        return new Object[]{method.equals("PUT") ? 201 : 200, res};
    }

    private JsonObject callControl(String method, String me, String key, String id, JsonObject b) {
        JsonObject q = b.has("callControlRequest") ? b.getAsJsonObject("callControlRequest") : b.getAsJsonObject("callMeRequest");
        if (method.equals("POST")) {
            if (sipUser(str(q, "to")).isEmpty()) return err(key, 40, "missing callee");
            String to = full(sipUser(str(q, "to")));
            Call c = new Call();
            c.id = "sess(" + s.next("c") + ":1)"; c.caller = me; c.callee = to; c.offer = str(q, "sdp"); // SPiDR form: the SDK reads the id between "(" and ":"
            c.farEnd = !hasSub(to);
            calls.put(c.id, c);
            // A callee with no subscription is played by a timer that rings and then answers 300
            // ms later with the caller's own offer as the answer SDP, where a real far end answers
            // with an SDP of its own.
            if (c.farEnd) later(c, () -> { notify(c.caller, note("ringing", sp(c.id, null, null, null))); notify(c.caller, note("respondCallUpdate", sp(c.id, c.offer, "0", null))); });
            else notify(to, callNote(c, sipName(str(q, "from"), me)));
            JsonObject res = ok(key); res.getAsJsonObject(key).addProperty("sessionData", c.id);
            return res;
        }
        Call c = calls.get(id);
        if (c == null) return err(key, 42, "no such call session " + id);
        String peer = me.equals(c.caller) ? c.callee : c.caller;
        if (method.equals("DELETE")) {
            calls.remove(id);
            if (!c.farEnd) notify(peer, note("callEnd", sp(id, null, "0", "Ended by remote party")));
            return ok(key);
        }
        String type = str(q, "type");
        switch (type == null ? "" : type) {
            case "callAnswer": notify(peer, note("respondCallUpdate", sp(id, str(q, "sdp"), "0", null))); break;
            case "ringing": notify(peer, note("ringing", sp(id, null, null, null))); break;
            case "startCallUpdate":
                // A re-offer to such a far end comes back the same way, with the sender's own SDP
                // returned as the answer.
                if (c.farEnd) later(c, () -> notify(me, note("respondCallUpdate", sp(id, str(q, "sdp"), "0", null))));
                else notify(peer, note("startCallUpdate", sp(id, str(q, "sdp"), null, null)));
                break;
            case "respondCallUpdate": notify(peer, note("respondCallUpdate", sp(id, str(q, "sdp"), q.has("statusCode") ? str(q, "statusCode") : "0", null))); break;
            case "transfer": case "refer": {
                String target = full(sipUser(str(q, type.equals("transfer") ? "address" : "to")));
                calls.remove(id);
                timer.schedule(new TimerTask() { public void run() { synchronized (CallServer.this) { // after this reply: the transferring side ends on it
                    CallServer.this.notify(me, note("respondCallUpdate", sp(id, c.offer, "0", "Transferred"))); } } }, 300);
                if (!c.farEnd && hasSub(target)) {
                    Call t = new Call(); t.id = "sess(" + s.next("c") + ":1)"; t.caller = peer; t.callee = target; t.offer = c.offer; calls.put(t.id, t);
                    notify(peer, note("callEnd", sp(id, null, "0", "Transferred")));
                    notify(target, callNote(t, peer));
                }
                break;
            }
            default: break; // audit, updateIceCandidate: nothing to relay
        }
        return ok(key);
    }

    /** The callee turns the call down: it ends, and its caller hears 603 (false: no such call to the user). */
    boolean reject(String callId, String callee) { // told from a timer: the Kandy routes call this holding the server's lock
        Call c = find(callId);
        if (c == null || !c.callee.equals(callee) || calls.remove(c.id) == null) return false;
        timer.schedule(new TimerTask() { public void run() { synchronized (CallServer.this) {
            CallServer.this.notify(c.caller, note("callEnd", sp(c.id, null, "603", "Rejected"))); } } }, 0);
        return true;
    }

    /** A call by its session id, or by the id inside it that a pushed call carries. */
    private Call find(String id) {
        if (id == null) return null;
        for (Call c : calls.values()) if (c.id.equals(id) || c.id.contains("(" + id + ":")) return c;
        return null;
    }

    /** Forward ack: the standing call's "call" notification, whole, as its callee's channel would carry it (null: no such call). */
    String forward(String callId) { Call c = callId == null ? null : calls.get(callId); return c == null ? null : o("notificationMessage", callNote(c, c.caller)).toString(); }

    private JsonObject callNote(Call c, String callerName) {
        return note("call", sp(c.id, c.offer, null, null), "callNotificationParams", o("callerName", callerName, "callerDisplayNumber", c.caller,
                "calleeDisplayNumber", c.callee), "callDispositionParams", o("sessionData", c.id, "actions", "reject,forward"));
    }

    /** Attaches a websocket to its notification channel and sends what waited for it. */
    synchronized boolean attach(String channel, WebSocket conn) {
        Sub sub = subs.get(channel);
        if (sub == null) return false;
        sub.conn = conn;
        for (String m : sub.backlog) conn.send(m);
        sub.backlog.clear();
        return true;
    }

    synchronized void detach(WebSocket conn) { for (Sub sub : subs.values()) if (sub.conn == conn) sub.conn = null; }

    boolean hasSub(String user) { for (Sub sub : subs.values()) if (sub.user.equals(user)) return true; return false; }

    /** Sends {"notificationMessage":{..}} on every channel of the user (kept until its socket opens). */
    private void notify(String user, JsonObject msg) {
        for (Sub sub : subs.values()) {
            if (!sub.user.equals(user)) continue;
            msg.addProperty("notificationChannelId", sub.id);
            String text = o("notificationMessage", msg).toString();
            if (sub.conn != null && sub.conn.isOpen()) sub.conn.send(text); else sub.backlog.add(text);
        }
    }

    /** The far end of a call to nobody registered here (PSTN, SIP trunk): answers after a moment. */
    private void later(Call c, Runnable r) {
        timer.schedule(new TimerTask() { public void run() { synchronized (CallServer.this) { if (calls.containsKey(c.id)) r.run(); } } }, 300);
    }

    private JsonObject presenceNote(String u) {
        JsonObject p = presence.get(u);
        String activity = str(p, "activity"); // published as a token (on_the_phone), told to watchers by its presence-document name (on-the-phone)
        return note("presenceWatcher", null, "presenceWatcherNotificationParams", o("name", u, "status", str(p, "status"), "activity", activity == null ? null : activity.replace('_', '-'), "note", str(p, "note")));
    }

    private JsonObject note(String type, JsonObject sessionParams, Object... kv) {
        JsonObject n = o(kv);
        n.addProperty("eventType", type); n.addProperty("statusCode", 0);
        n.addProperty("eventId", s.next("ev-")); n.addProperty("time", String.valueOf(System.currentTimeMillis()));
        if (sessionParams != null) n.add("sessionParams", sessionParams);
        return n;
    }

    private static JsonObject sp(String id, String sdp, String status, String reason) {
        return o("sessionData", id, "sdp", sdp, "statusCode", status, "reasonText", reason);
    }

    private String full(String u) { return s.fullId(u); }

    /** What a directory search of that type (1 first name, 2 last name, 3 name, 4 phone, 5 user name) looks in. */
    private static String searched(User u, String first, String last, String type) {
        String f = first == null ? "" : first, l = last == null ? "" : last;
        switch (type == null ? "" : type) {
            case "1": return f;
            case "2": return l;
            case "3": return (f + " " + l).trim();
            case "4": return u.country + u.phone;
            default: return u.full();
        }
    }

    private static String sipUser(String addr) {
        if (addr == null) return "";
        int i = addr.indexOf("sip:"), j = addr.indexOf('>', Math.max(i, 0));
        return addr.substring(i < 0 ? 0 : i + 4, j < 0 ? addr.length() : j);
    }

    private static String sipName(String from, String fallback) {
        int i = from == null ? -1 : from.indexOf('<');
        return i > 0 ? from.substring(0, i).trim() : fallback;
    }

    /** A stored personal address book contact (kept flat by the Kandy routes, or under "contact"). */
    private static JsonObject contactOf(JsonObject c) { return c.has("contact") ? c.getAsJsonObject("contact") : c; }

    private static String contactUri(JsonObject c) {
        JsonObject id = contactOf(c).has("server_identifier") ? contactOf(c).getAsJsonObject("server_identifier") : null;
        return id == null ? "" : str(id, "user_id") + "@" + str(id, "domain_name");
    }

    private static JsonObject ok(String key) { return o(key, o("statusCode", 0)); }

    private static JsonObject err(String key, int code, String text) { return o(key, o("statusCode", code, "description", text)); }
}
