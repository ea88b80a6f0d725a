// Stand-in for the SDK's backend service: the Kandy REST paths under v1.3/ (login, provisioning, chat,
// events, history, groups, media, presence, address book, profile, location, push, billing, calls,
// conference), written from what the client sends and reads (paths, query names and the reply fields
// its response handlers parse).
package com.ixroto.stub.server;

import static com.ixroto.stub.server.StubServer.*;

import com.google.gson.*;
import java.util.*;

/** The Kandy REST routes; each handler returns the envelope's result (or null, or {bytes, type}). */
class KandyRoutes {
    /** The event each participant action makes, by the names the client's conference listener parses. */
    private static final Map<String, String> ROOM_EVENTS = Map.of("mute", "participantMuted", "unmute", "participantUnmuted", "hold", "participantPutOnHold",
            "unhold", "participantJoinedAfterHold", "enable_video", "participantVideoEnabled", "disable_video", "participantVideoDisabled", "remove", "participantDropped");

    private final StubServer s;
    /** Who muted each group, by group id. */
    private final Map<String, Set<String>> mutes = new HashMap<>();

    KandyRoutes(StubServer s) {
        this.s = s;
        // access
        s.on("GET", "api_wrappers/connection/user", 'A', r -> s.login(s.user(r.s("user_id")), r.s("user_password"), null));
        s.on("GET", "api_wrappers/connection/domain", 'A', r -> {
            // Only the presence of domain_api_secret is checked, so any value logs the user in; a
            // domain login on the real service has to match the domain's secret.
            if (r.s("domain_api_secret") == null) throw new Fail(200, 9013, "missing domain_api_secret");
            return s.login(s.user(r.s("user_id")), null, null);
        });
        s.on("GET", "api_wrappers/login/user", 'A', r -> s.login(s.user(r.s("full_user_id")), r.s("user_password"), null));
        s.on("GET", "api_wrappers/connections/user/access_token", 'U', r -> s.login(r.user, null, r.s("key")));
        s.on("GET", "domains/accesstokens", 'A', r -> {
            String t = s.next("dt-"); s.domainTokens.add(t);
            return o("domain_access_token", t);
        });
        s.on("POST", "devices/connection_type", 'U', r -> null);
        // provisioning
        H code = r -> {
            JsonObject b = r.body == null ? new JsonObject() : r.body;
            String num = str(b, "user_country_code") + "/" + str(b, "user_phone_number");
            // The verification code is four random digits, kept in codes until registration and
            // printed to the console; the real SMS and IVR verification routes deliver the code to
            // the phone by text or voice call, and this stub never contacts the phone.
            String c = String.format("%04d", new Random().nextInt(10000));
            s.codes.put(num, c);
            System.out.println("[stub] validation code for " + num + " (" + r.path + "): " + c);
            return null;
        };
        s.on("POST", "domains/verifications/smss", 'D', code);
        s.on("POST", "domains/verifications/ivr", 'D', code);
        s.on("POST", "api_wrappers/registrations", 'D', r -> {
            String cc = str(r.body, "user_country_code"), ph = str(r.body, "user_phone_number");
            String c = s.codes.get(cc + "/" + ph);
            if (c == null || !c.equals(str(r.body, "validation_code"))) throw new Fail(200, 9004, "wrong validation code");
            s.codes.remove(cc + "/" + ph);
            User u = s.user((cc != null && cc.matches("\\d+") ? cc : "") + ph);
            u.country = cc; u.phone = ph; u.provisioned = true;
            if (u.pw == null) u.pw = s.next("pw-");
            return s.login(u, null, null);
        });
        s.on("GET", "domains/provision/users/user", 'D', r -> {
            User u = s.known(r.s("user_id"));
            return o("user_id", u.name, "user_access_token", u.token == null ? "" : u.token, "full_user_id", u.full(), "user_password", u.pw == null ? "" : u.pw,
                    "domain_name", u.domain, "user_data", o("user_country_code", u.country, "user_phone_number", u.phone, "user_virtual_phone_number", ""));
        });
        s.on("GET", "api_wrappers/registrations/users/details", 'A', r -> {
            User u = null;
            for (User x : s.users.values()) if (x.phone.equals(r.s("user_phone_number")) && x.country.equals(r.s("user_country_code"))) u = x;
            boolean p = u != null && u.provisioned, reg = u != null && u.token != null;
            // Both timestamps are the time of this request, not when the user was registered or
            // provisioned, and the device count is only 0 or 1; the real service reports the
            // recorded times and the number of devices actually registered.
            long now = System.currentTimeMillis();
            return o("registration_data", o("is_registered", reg, "registration_timestamp", now, "number_of_registered_devices", reg ? 1 : 0,
                            "maximum_allowed_registered_devices", 5, "allow_registration", true),
                    "provision_data", o("user_id", u == null ? "" : u.name, "is_provisioned", p, "is_registered", reg, "provision_timestamp", now,
                            "provision_timestamp_millis", now, "last_registered_device_name", reg ? "device" : "", "user_data", new JsonObject(), "provision_data", new JsonObject()));
        });
        s.on("GET", "users/provision/users/user", 'U', r -> {
            User u = s.users.get(full(r.s("user_id") == null ? r.user.name : r.s("user_id")));
            if (u == null) throw new Fail(200, 9012, "no such user");
            return o("user_id", u.name, "full_user_id", u.full(), "is_provisioned", u.provisioned, "user_country_code", u.country, "user_phone_number", u.phone);
        });
        s.on("POST", "domains/users/registrations", 'A', r -> {
            User u = s.tokens.get(r.s("key")); // no network headers here: an unknown device gets a new user that still needs a code
            boolean otp = u == null;
            if (otp) s.login(u = s.user("he" + Math.abs(Objects.hashCode(r.s("device_native_id")))), null, null);
            // The operator name is fixed and ip2ip and ip2pstn are constant flags here, not
            // derived from the caller's carrier or network as a real header-enrichment
            // registration would derive them.
            return o("full_user_id", u.full(), "user_access_token", u.token, "new_msisdn", u.country + u.phone, "operator", "stub",
                    "otp_req", otp, "ip2ip", true, "ip2pstn", false);
        });
        s.on("DELETE", "users/devices", 'U', r -> {
            s.tokens.remove(r.s("key")); r.user.token = null; r.user.provisioned = false;
            return null;
        });
        // chat, events, media
        s.on("POST", "devices/messages", 'U', r -> send(r, false));
        s.on("POST", "users/chatgroups/chatgroup/messages", 'U', r -> send(r, true));
        H sms = r -> {
            JsonObject m = r.body.getAsJsonObject("message");
            s.sms.add(r.path + " " + r.user.full() + " " + str(m, "destination") + " " + str(m.getAsJsonObject("message"), "text")); // sent log; nothing is sent
            return null;
        };
        s.on("POST", "devices/smss", 'U', sms);
        s.on("POST", "devices/smss/invite", 'U', sms);
        s.on("GET", "devices/messages", 'U', r -> o("messages", list(r.user.pending), "end_of_events", true, "server_timestamp", System.currentTimeMillis()));
        s.on("DELETE", "devices/messages", 'U', r -> { marks(r, "chatRemoteAck", true); return null; });
        s.on("POST", "devices/messages/read", 'U', r -> { marks(r, "chatRead", false); return null; });
        H priv = r -> {
            JsonObject m = (r.body.has("UUID") ? r.body : r.body.getAsJsonObject("message")).deepCopy(); // {UUID, destination|group_id, messageType, message:{type}}, sent wrapped in "message"
            m.add("sender", r.user.rec());
            m.addProperty("messageType", "private");
            for (User u : recipients(m, r.user)) s.deliver(u, m, false);
            return null;
        };
        s.on("POST", "users/messages/event", 'U', priv);
        s.on("POST", "users/chatgroups/chatgroup/messages/event", 'U', priv);
        s.on("POST", "devices/content", 'U', r -> {
            s.content.put(r.s("content_uuid"), new Object[]{body(r), r.s("content_type") == null ? "application/octet-stream" : r.s("content_type")});
            return null;
        });
        H download = r -> {
            Object[] c = s.content.get(r.s("content_uuid"));
            if (c == null) throw new Fail(404, 404, "no such content " + r.s("content_uuid"));
            return c;
        };
        s.on("GET", "devices/content", 'U', download);
        s.on("GET", "devices/content/thumbnail", 'U', r -> thumbnail((byte[]) ((Object[]) download.run(r))[0], r.s("thumbnail_size")));
        // history and groups
        s.on("GET", "users/messages/conversations/conversation", 'U', r -> o("messages", history(r, r.s("conversation_id"))));
        s.on("GET", "users/messages/conversations", 'U', r -> conversations(r.user));
        s.on("GET", "users/messages/conversations/wrapper", 'U', r -> {
            JsonObject res = conversations(r.user);
            res.add("messages", history(r, null));
            return res;
        });
        s.on("DELETE", "users/messages/conversations/conversation/messages", 'U', r -> {
            Set<String> ids = strings(r.arr("messages"));
            r.user.history.removeIf(h -> ids.contains(str(h.getAsJsonObject("e"), "UUID")));
            s.deliver(r.user, o("messageType", "deleteEvents", "conversation_id", r.s("conversation_id"), "conversation_type", convType(r.s("conversation_id")), "events", r.arr("messages")), true);
            return null;
        });
        s.on("DELETE", "users/messages/conversations/conversation", 'U', r -> {
            Set<String> ids = strings(r.arr("conversations"));
            r.user.history.removeIf(h -> ids.contains(str(h, "c")) || ids.contains(full(str(h, "c"))));
            deleted(r.user, ids);
            return null;
        });
        s.on("DELETE", "users/messages/conversations", 'U', r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject h : r.user.history) ids.add(str(h, "c"));
            r.user.history.clear();
            deleted(r.user, ids);
            return null;
        });
        s.on("POST", "users/chatgroups", 'U', r -> {
            JsonObject g = o("group_id", s.next("g"), "group_name", r.body == null ? "" : str(r.body, "group_name"), "max_members", 50,
                    "creation_time", System.currentTimeMillis(), "members", new JsonArray(), "owners", arr(member(r.user.full())));
            g.add("group_image", r.body != null && r.body.has("group_image") ? r.body.get("group_image") : new JsonObject());
            s.groups.put(str(g, "group_id"), g);
            return mine(g, r.user);
        });
        s.on("GET", "users/chatgroups", 'U', r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : s.groups.values()) if (isMember(g, r.user.full())) a.add(mine(g, r.user));
            return o("groups", a);
        });
        s.on("GET", "users/chatgroups/chatgroup", 'U', r -> mine(group(r, r.s("group_id")), r.user));
        s.on("PUT", "users/chatgroups/chatgroup", 'U', r -> {
            JsonObject g = group(r, str(r.body, "group_id"));
            if (r.body.has("group_name")) g.add("group_name", r.body.get("group_name"));
            if (r.body.has("group_image")) // an image without content (the client's remove marker) clears it
                g.add("group_image", r.body.getAsJsonObject("group_image").has("content_uuid") ? r.body.get("group_image") : new JsonObject());
            groupEvent(g, "chatGroupUpdate", "updater", r.user.full(), "group_name", g.get("group_name"), "group_image", g.get("group_image"));
            return mine(g, r.user);
        });
        s.on("DELETE", "users/chatgroups/chatgroup", 'U', r -> {
            JsonObject g = group(r, r.s("group_id"));
            groupEvent(g, "chatGroupDelete", "eraser", r.user.full());
            s.groups.remove(str(g, "group_id"));
            return null;
        });
        s.on("POST", "users/chatgroups/chatgroup/members", 'U', r -> {
            JsonObject g = group(r, str(r.body, "group_id"));
            JsonArray added = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("members")) {
                String m = full(e.getAsString());
                if (!isMember(g, m)) { g.getAsJsonArray("members").add(member(m)); added.add(m); }
            }
            groupEvent(g, "chatGroupInvite", "inviter", r.user.full(), "invitees", added);
            return mine(g, r.user);
        });
        s.on("DELETE", "users/chatgroups/chatgroup/members", 'U', r -> {
            JsonObject g = group(r, r.s("group_id"));
            JsonArray booted = new JsonArray();
            for (JsonElement e : r.arr("members")) booted.add(full(e.getAsString()));
            groupEvent(g, "chatGroupBoot", "booter", r.user.full(), "booted", booted);
            for (JsonElement e : booted) removeMember(g, e.getAsString());
            return mine(g, r.user);
        });
        s.on("DELETE", "users/chatgroups/chatgroup/members/membership", 'U', r -> {
            JsonObject g = group(r, r.s("group_id"));
            removeMember(g, r.user.full());
            JsonArray admins = new JsonArray(); // the owners' user ids
            for (JsonElement e : g.getAsJsonArray("owners")) admins.add(str(e.getAsJsonObject(), "full_user_id"));
            groupEvent(g, "chatGroupLeave", "leaver", r.user.full(), "admins", admins);
            return null;
        });
        s.on("PUT", "users/chatgroups/chatgroup/mute", 'U', r -> {
            JsonObject g = group(r, str(r.body, "group_id"));
            if (r.body.get("mute").getAsBoolean()) mutes.computeIfAbsent(str(g, "group_id"), k -> new HashSet<>()).add(r.user.full()); // each member mutes the group for itself
            else mutes.getOrDefault(str(g, "group_id"), new HashSet<>()).remove(r.user.full());
            return mine(g, r.user);
        });
        s.on("PUT", "users/chatgroups/chatgroup/members/mute", 'U', r -> {
            JsonObject g = group(r, str(r.body, "group_id"));
            Set<String> ms = new HashSet<>();
            for (JsonElement e : r.body.getAsJsonArray("members")) ms.add(full(e.getAsString()));
            for (JsonElement e : everyone(g))
                if (ms.contains(str(e.getAsJsonObject(), "full_user_id"))) e.getAsJsonObject().add("muted", r.body.get("mute"));
            return mine(g, r.user);
        });
        // presence, address book, location, push, profile, billing, conference
        s.on("GET", "users/presence/last_seen", 'U', r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : r.arr("users")) {
                User u = s.users.get(full(e.getAsString())); // last_seen 0: never seen
                a.add(o("full_user_id", full(e.getAsString()), "last_seen", u == null ? 0 : u.lastSeen));
            }
            return o("users", a);
        });
        H directory = r -> {
            String q = r.s("search_string") == null ? "" : r.s("search_string");
            boolean cs = "1".equals(r.s("case_sensitive"));
            JsonArray a = new JsonArray();
            for (User u : s.users.values()) {
                String first = str(u.profile, "first_name") == null ? "" : str(u.profile, "first_name");
                String hay = r.path.endsWith("phone_number") ? u.country + u.phone : r.path.endsWith("name") ? first : r.path.endsWith("user_id") ? u.full() : u.full() + " " + first + " " + u.phone;
                if (!(cs ? hay.contains(q) : hay.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))) continue;
                a.add(o("user_id", u.name, "domain_name", u.domain, "full_user_id", u.full(), "user_first_name", first, "user_last_name", "",
                        "user_phone_number", u.phone, "user_profile", u.profile));
            }
            return o("contacts", a);
        };
        for (String p : new String[]{"domains/directories/native", "users/directories/native", "domains/directories/native/search",
                "domains/directories/native/searches/phone_number", "domains/directories/native/searches/name", "domains/directories/native/searches/user_id"})
            s.on("GET", p, 'D', directory);
        s.on("GET", "users/addressbooks/personal", 'U', r -> o("contacts", list(r.user.contacts)));
        s.on("POST", "users/addressbooks/personal", 'U', r -> {
            JsonObject c = r.body.getAsJsonObject("contact").deepCopy(); // stored flat, as the client reads it back
            c.addProperty("contact_id", s.next("c"));
            r.user.contacts.add(c);
            return c;
        });
        s.on("DELETE", "users/addressbooks/personal", 'U', r -> {
            if (!r.user.contacts.removeIf(c -> Objects.equals(str(c, "contact_id"), r.s("contact_id")))) throw new Fail(200, 9015, "no such contact");
            return null;
        });
        s.on("PUT", "users/contacts/blocked", 'U', r -> { for (JsonElement e : r.body.getAsJsonArray("contacts")) r.user.blocked.add(full(e.getAsString())); return null; });
        s.on("DELETE", "users/contacts/blocked", 'U', r -> {
            JsonArray ok = new JsonArray(), nf = new JsonArray();
            for (JsonElement e : r.arr("contacts")) (r.user.blocked.remove(full(e.getAsString())) ? ok : nf).add(full(e.getAsString()));
            return o("success", ok, "not_found", nf);
        });
        s.on("GET", "users/contacts/blocked", 'U', r -> {
            JsonArray a = new JsonArray();
            for (String b : r.user.blocked) a.add(o("full_user_id", b));
            return o("blocked_contacts", a);
        });
        s.on("POST", "devices/location", 'U', r -> { r.user.location = r.body; return null; });
        s.on("GET", "domains/countrycodes", 'A', r -> { // names no user: the one last active from the caller's address, by the location it reported
            User u = s.users.values().stream().filter(x -> r.addr.equals(x.addr)).max(Comparator.comparingLong(x -> x.lastSeen)).orElse(null);
            JsonObject l = u == null ? null : u.location;
            if (l == null) throw new Fail(200, 9021, "no location reported from this device");
            return o("countryCode", str(l, "country_short_code"), "countryNameShort", str(l, "country_short_code"), "countryNameLong", str(l, "country_long_code"));
        });
        s.on("POST", "devices/credentials/push", 'U', r -> { r.user.push = r.body.getAsJsonObject("credentials"); return null; });
        s.on("PUT", "users/devices/device", 'U', r -> {
            r.user.devices.removeIf(d -> r.user.deviceId.equals(str(d, "id")));
            r.user.devices.add(o("id", r.user.deviceId, "displayName", str(r.body.getAsJsonObject("device_params"), "device_display_name")));
            return null;
        });
        s.on("GET", "users/devices", 'U', r -> o("devices", list(r.user.devices)));
        s.on("PATCH", "users/profiles/user_profiles", 'U', r -> {
            for (String k : new String[]{"first_name", "image_details", "allowReadNotification"}) if (r.s(k) != null) r.user.profile.addProperty(k, r.s(k));
            if (r.body != null) for (Map.Entry<String, JsonElement> e : r.body.entrySet()) r.user.profile.add(e.getKey(), e.getValue());
            return null;
        });
        s.on("GET", "users/profiles/user_profiles/user_profile", 'U', r -> profile(r.s("user_id") == null ? r.user : s.known(r.s("user_id") + "@" + r.s("domain_name"))));
        s.on("POST", "users/profiles", 'U', r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("users")) a.add(profile(s.known(e.getAsString())));
            return o("profiles", a);
        });
        // Billing is fixed in this stub: zero credit in USD and no packages, whatever the account
        // holds; only the DID list reflects the associate and disassociate calls below.
        s.on("GET", "users/billing/packages/status/active", 'U', r -> o("details", o("credit", 0, "currency", "USD", "packages", new JsonArray(), "dids", arr(r.user.dids.toArray()), "didData", new JsonObject())));
        s.on("POST", "users/diduserslists/users/unmute", 'U', r -> { r.user.dids.add(r.s("did")); return null; }); // associate
        s.on("POST", "users/diduserslists/users/mute", 'U', r -> { r.user.dids.remove(r.s("did")); return null; }); // disassociate
        s.on("GET", "users/calls/forward", 'U', r -> { String sdp = s.calls.forward(r.s("call_id")); return o("sdp", sdp == null ? "" : sdp, "use_sdp", sdp != null); });
        s.on("DELETE", "users/calls/reject", 'U', r -> {
            if (!s.calls.reject(r.s("call_id"), r.user.full())) throw new Fail(200, 9022, "no such call " + r.s("call_id"));
            return null;
        });
        // The report is accepted and dropped; the stub stores and forwards nothing.
        s.on("POST", "users/general_report", 'U', r -> null);
        s.on("POST", "users/mpv/conference", 'U', r -> {
            String id = s.next("conf-"), pin, pstn; // each room its own dial-in number and pin
            Random rnd = new Random();
            // Pins and dial-in numbers are random values in the fictional 555 range, not numbers a
            // conference bridge can be dialed on.
            do { pin = String.format("%06d", rnd.nextInt(1000000)); pstn = String.format("+1555%07d", rnd.nextInt(10000000)); } while (taken("pin_code", pin) || taken("pstn_access", pstn));
            JsonObject room = o("conference_id", id, "ip_access", id + "@" + s.domain, "pstn_access", pstn, "pin_code", pin, "annotate", r.s("annotate"));
            room.add("participants", new JsonArray()); room.add("admin", arr(r.user.full())); room.add("registered", new JsonArray());
            s.rooms.put(id, room);
            JsonObject res = invite(r, room);
            res.add("conference_details", o("conference_id", id, "ip_access", str(room, "ip_access"), "pstn_access", pstn, "pin_code", pin));
            return res;
        });
        s.on("POST", "users/mpv/invite", 'U', r -> invite(r, room(r)));
        s.on("DELETE", "users/mpv/conference", 'U', r -> {
            JsonObject room = room(r);
            roomEvent(room, r.user, "roomRemoved", null);
            s.rooms.remove(str(room, "conference_id"));
            return null;
        });
        s.on("POST", "users/mpv/join", 'U', r -> {
            JsonObject room = room(r);
            room.getAsJsonArray("participants").add(o("participant_id", r.user.full(), "participant_nick_name", r.s("user_nick_name") == null ? r.user.name : r.s("user_nick_name"),
                    "call_state", o("audio_state", "incoming_outgoing", "video_state", "none"), "call_duration_in_seconds", 0));
            JsonArray registered = room.getAsJsonArray("registered");
            registered.remove(new JsonPrimitive(r.user.full()));
            if ("true".equals(r.s("register_for_event"))) registered.add(r.user.full());
            roomEvent(room, r.user, "participantJoinedConference", r.user.full());
            return null;
        });
        s.on("POST", "users/mpv/leave", 'U', r -> {
            participants(r).removeIf(p -> r.user.full().equals(str(p.getAsJsonObject(), "participant_id")));
            roomEvent(room(r), r.user, "participantLeftConference", r.user.full());
            return null;
        });
        s.on("GET", "users/mpv/status", 'U', r -> {
            JsonObject room = room(r);
            JsonArray admins = new JsonArray();
            for (JsonElement a : room.getAsJsonArray("admin")) admins.add(o("participant_id", a.getAsString()));
            return o("conference_details", o("conference_id", str(room, "conference_id"), "ip_access", str(room, "ip_access"), "pstn_access", str(room, "pstn_access"), "pin_code", str(room, "pin_code")),
                    "administrators", admins, "participants", room.get("participants"), "invitees", room.has("invitees") ? room.get("invitees") : new JsonObject(), "call_duration_in_seconds", 0);
        });
        s.on("PUT", "users/mpv/participant/name", 'U', r -> {
            for (JsonElement p : participants(r)) if (Objects.equals(str(p.getAsJsonObject(), "participant_id"), r.s("participant_id"))) {
                p.getAsJsonObject().addProperty("participant_nick_name", r.s("name"));
                roomEvent(room(r), r.user, "participantNameChanged", r.s("participant_id"), "nickname", r.s("name"));
            }
            return null;
        });
        s.on("POST", "users/mpv/control", 'U', r -> {
            JsonObject done = new JsonObject(), fail = new JsonObject();
            List<JsonElement> ps = participants(r);
            for (JsonElement e : r.body.getAsJsonArray("control_participants")) {
                String pid = str(e.getAsJsonObject(), "participant_id"), action = str(e.getAsJsonObject(), "action");
                JsonObject p = ps.stream().map(JsonElement::getAsJsonObject).filter(x -> Objects.equals(str(x, "participant_id"), pid)).findFirst().orElse(null);
                if (p == null) { add(fail, action, o("target", pid, "status_code", 404, "reason", "no such participant")); continue; }
                roomEvent(room(r), r.user, ROOM_EVENTS.get(action), pid);
                if ("remove".equals(action)) ps.remove(p);
                else for (String st : new String[]{"audio_state", "video_state"}) // media states: mute/hold stop sending, unmute/unhold/enable_video send both ways
                    if (st.startsWith("video") == action.contains("video") || action.contains("hold"))
                        p.getAsJsonObject("call_state").addProperty(st, action.matches("mute|hold") ? "incoming" : action.equals("disable_video") ? "none" : "incoming_outgoing");
                add(done, action, o("target", pid));
            }
            return o("report", o("done", done, "fail", fail));
        });
    }

    private String full(String u) { return s.fullId(u); }

    /** H1: stores the message in both histories, queues it for the recipient(s) and pushes it. */
    private Object send(Req r, boolean group) {
        JsonObject m = r.body.getAsJsonObject("message").deepCopy();
        if (!m.has("UUID")) throw new Fail(200, 9016, "message without UUID");
        m.add("sender", r.user.rec());
        m.addProperty("timestamp", System.currentTimeMillis());
        if (group) { m.addProperty("messageType", "groupChat"); m.addProperty("group_id", gid(str(m, "group_id"))); }
        else m.addProperty("messageType", "chat");
        List<User> to = recipients(m, r.user);
        if (to.isEmpty() && !group) throw new Fail(200, 9017, "message without recipient");
        String conv = group ? str(m, "group_id") : str(m, "destination");
        r.user.history.add(o("c", group ? conv : full(conv), "t", group ? "group" : "single", "e", m));
        for (User u : to) {
            if (u.blocked.contains(r.user.full())) continue;
            u.history.add(o("c", group ? conv : r.user.full(), "t", group ? "group" : "single", "e", m));
            s.deliver(u, m.deepCopy(), true);
        }
        return null;
    }

    private List<User> recipients(JsonObject m, User me) {
        List<User> to = new ArrayList<>();
        if (m.has("group_id")) {
            JsonObject g = s.groups.get(gid(str(m, "group_id")));
            if (g == null) throw new Fail(200, 9018, "no such group");
            for (JsonElement e : everyone(g)) { String f = str(e.getAsJsonObject(), "full_user_id"); if (!f.equals(me.full())) to.add(s.user(f)); }
        } else if (str(m, "destination") != null && !str(m, "destination").isEmpty()) to.add(s.user(str(m, "destination")));
        return to;
    }

    /** E2/E3: drops (ack) or marks read the listed events, telling each chat sender. */
    private void marks(Req r, String type, boolean remove) {
        Set<String> ids = strings(r.arr("messages"));
        List<JsonObject> hit = new ArrayList<>(); // acked: still pending (then dropped); read: any message received
        if (remove) { for (JsonObject e : r.user.pending) if (ids.contains(str(e, "UUID"))) hit.add(e); r.user.pending.removeAll(hit); }
        else for (JsonObject h : r.user.history) if (ids.contains(str(h.getAsJsonObject("e"), "UUID"))) hit.add(h.getAsJsonObject("e"));
        for (JsonObject e : hit) {
            String mt = str(e, "messageType");
            if (("chat".equals(mt) || "groupChat".equals(mt)) && e.has("sender") && e.get("sender").isJsonObject())
                s.deliver(s.user(str(e.getAsJsonObject("sender"), "full_user_id")), o("messageType", type, "destination", r.user.full(), "sender", r.user.rec(), "UUID", str(e, "UUID")), true);
        }
    }

    /** order=forward (the default): newest first, before the timestamp; backward: oldest first, after it (sent for ascending); number_of_records for each conversation. */
    private JsonArray history(Req r, String conv) {
        String order = r.s("order");
        int n = r.s("number_of_records") == null ? Integer.MAX_VALUE : Integer.parseInt(r.s("number_of_records"));
        long ts = r.s("timestamp") == null ? -1 : Long.parseLong(r.s("timestamp"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : r.user.history) {
            if (conv != null && !str(h, "c").equals(conv) && !str(h, "c").equals(full(conv)) && !str(h, "c").equals(gid(conv))) continue;
            long t = h.getAsJsonObject("e").get("timestamp").getAsLong();
            if (ts >= 0 && ("backward".equals(order) ? t <= ts : t >= ts)) continue;
            l.add(h);
        }
        if (!"backward".equals(order)) Collections.reverse(l);
        JsonArray a = new JsonArray();
        Map<String, Integer> taken = new HashMap<>();
        for (JsonObject h : l) if (taken.merge(str(h, "c"), 1, Integer::sum) <= n) a.add(h.getAsJsonObject("e"));
        return a;
    }

    private JsonObject conversations(User u) {
        Map<String, String> convs = new LinkedHashMap<>();
        for (JsonObject h : u.history) convs.put(str(h, "c"), str(h, "t"));
        JsonArray a = new JsonArray();
        int groups = 0;
        for (Map.Entry<String, String> e : convs.entrySet()) {
            boolean g = e.getValue().equals("group");
            if (g) groups++;
            a.add(o("conversation_type", e.getValue() + "_chat", g ? "group_id" : "destination", e.getKey()));
        }
        return o("conversations", a, "total_num_of_conversations", a.size(), "total_num_of_conversation_groups", groups, "total_num_of_conversation_singles", a.size() - groups);
    }

    private static String gid(String g) { return g == null ? null : g.contains("@") ? g.substring(0, g.indexOf('@')) : g; }

    private JsonObject group(Req r, String id) {
        JsonObject g = s.groups.get(gid(id));
        if (g == null) throw new Fail(200, 9018, "no such group " + id);
        if (!isMember(g, r.user.full())) throw new Fail(200, 9019, "not a member of group " + id);
        return g;
    }

    /** The group as this member sees it: muted if the member muted it. */
    private JsonObject mine(JsonObject g, User u) {
        JsonObject c = g.deepCopy();
        c.addProperty("muted", mutes.getOrDefault(str(g, "group_id"), Set.of()).contains(u.full()));
        return c;
    }

    private static JsonObject member(String full) { return o("full_user_id", full, "muted", false); }

    /** The members, then the owners (the group lists an owner only among its owners). */
    private static List<JsonElement> everyone(JsonObject g) {
        List<JsonElement> l = new ArrayList<>(g.getAsJsonArray("members").asList());
        l.addAll(g.getAsJsonArray("owners").asList());
        return l;
    }

    private String convType(String id) { return s.groups.containsKey(gid(id)) ? "group" : "single"; }

    /** Tells the user's devices which conversations were deleted. */
    private void deleted(User u, Set<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) a.add(o("conversation_id", id, "conversation_type", convType(id)));
        s.deliver(u, o("messageType", "deleteConversations", "conversations", a), true);
    }

    private static boolean isMember(JsonObject g, String full) {
        for (JsonElement e : everyone(g)) if (full.equals(str(e.getAsJsonObject(), "full_user_id"))) return true;
        return false;
    }

    private static void removeMember(JsonObject g, String full) {
        for (String k : new String[]{"members", "owners"}) g.getAsJsonArray(k).asList().removeIf(e -> full.equals(str(e.getAsJsonObject(), "full_user_id")));
    }

    /** Sends a group event to every member (and queues it as a pending event). */
    private void groupEvent(JsonObject g, String type, Object... kv) {
        JsonObject ev = o(kv);
        ev.addProperty("messageType", type); ev.addProperty("group_id", str(g, "group_id"));
        Set<String> to = new LinkedHashSet<>();
        for (JsonElement e : everyone(g)) to.add(str(e.getAsJsonObject(), "full_user_id"));
        if (ev.has("booted")) for (JsonElement e : ev.getAsJsonArray("booted")) to.add(e.getAsString());
        for (String f : to) s.deliver(s.user(f), ev.deepCopy(), true);
    }

    private JsonObject profile(User u) {
        JsonObject p = o("full_user_id", u.full(), "first_name", str(u.profile, "first_name"),
                "image_details", str(u.profile, "image_details") == null ? "" : str(u.profile, "image_details"));
        p.add("user_data", u.profile.has("user_data") ? u.profile.get("user_data") : new JsonObject());
        p.add("user_private_data", u.profile.has("user_private_data") ? u.profile.get("user_private_data") : new JsonObject());
        return p;
    }

    private JsonObject room(Req r) {
        JsonObject room = s.rooms.get(r.s("conference_id"));
        if (room == null) throw new Fail(200, 9020, "no such conference " + r.s("conference_id"));
        return room;
    }

    private List<JsonElement> participants(Req r) { return room(r).getAsJsonArray("participants").asList(); }

    private boolean taken(String key, String value) { return s.rooms.values().stream().anyMatch(x -> value.equals(str(x, key))); }

    /** Tells the room's other participants that joined registered for events what the actor did (queued, and pushed to their websocket). */
    private void roomEvent(JsonObject room, User actor, String type, String pid, Object... kv) {
        for (JsonElement p : room.getAsJsonArray("participants")) {
            String to = str(p.getAsJsonObject(), "participant_id");
            if (to.equals(actor.full()) || !room.getAsJsonArray("registered").contains(new JsonPrimitive(to))) continue;
            JsonObject ev = o("messageType", type, "sender", actor.rec(), "destination", to, "conference_details", o("conference_id", str(room, "conference_id")), "participant_id", pid);
            for (int i = 0; i < kv.length; i += 2) ev.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
            s.deliver(s.user(to), ev, true);
        }
    }

    /** MP1/MP2: records the invitees and sends a conferenceInvite to each invited Kandy user. */
    private JsonObject invite(Req r, JsonObject room) {
        JsonObject inv = r.body == null ? new JsonObject() : r.body.has("invitees") ? r.body.getAsJsonObject("invitees") : r.body;
        room.add("invitees", inv);
        if (inv.has("invite_by_chat"))
            for (JsonElement e : inv.getAsJsonArray("invite_by_chat"))
                s.deliver(s.user(str(e.getAsJsonObject(), "invitee")), o("messageType", "conferenceInvite", "conference_id", str(room, "conference_id"),
                        "sender", r.user.rec(), "destination", str(e.getAsJsonObject(), "invitee"),
                        "conference_details", o("conference_id", str(room, "conference_id"), "ip_access", str(room, "ip_access"), "pin_code", str(room, "pin_code"))), true);
        return o("invitees_success", inv, "invitees_failures", new JsonObject());
    }

    private static void add(JsonObject map, String key, JsonObject v) {
        if (!map.has(key)) map.add(key, new JsonArray());
        map.getAsJsonArray(key).add(v);
    }

    private static JsonArray list(List<JsonObject> l) { JsonArray a = new JsonArray(); l.forEach(a::add); return a; }

    private static Set<String> strings(JsonArray a) { Set<String> set = new HashSet<>(); a.forEach(e -> set.add(e.getAsString())); return set; }

    /** A PNG of the content within the size asked (small 64, medium 128, large 256 px): an image scaled down, another file a blank tile. */
    private static Object[] thumbnail(byte[] content, String size) throws java.io.IOException {
        int box = "large".equals(size) ? 256 : "medium".equals(size) ? 128 : 64;
        java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(content));
        double k = in == null ? 1 : Math.min(1, (double) box / Math.max(in.getWidth(), in.getHeight()));
        int w = in == null ? box : Math.max(1, (int) Math.round(in.getWidth() * k)), h = in == null ? box : Math.max(1, (int) Math.round(in.getHeight() * k));
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (in != null) g.drawImage(in, 0, 0, w, h, null); else { g.setColor(java.awt.Color.LIGHT_GRAY); g.fillRect(0, 0, w, h); }
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(out, "png", png);
        return new Object[]{png.toByteArray(), "image/png"};
    }

    /** The uploaded bytes: the first part of a multipart body, else the body as sent. */
    private static byte[] body(Req r) {
        if (r.ctype == null || !r.ctype.contains("boundary=")) return r.raw;
        String text = new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        String boundary = "--" + r.ctype.substring(r.ctype.indexOf("boundary=") + 9).replace("\"", "");
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4, end = text.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? r.raw : Arrays.copyOfRange(r.raw, start, end);
    }
}
