// Stand-in for the SDK's backend service: its notification websockets (the Kandy one opened with
// ?user_access_token=.., and the call server's channel /rest/version/1/user/<id>/websocket/<channel>),
// written from what the client sends and reads.
package com.ixroto.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** One websocket port for both channels; a connection is told apart by its path. */
class Notifier extends WebSocketServer {
    private final StubServer s;
    private final Map<WebSocket, StubServer.User> kandy = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    Notifier(StubServer s, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.s = s;
        setReuseAddr(true);
        setConnectionLostTimeout(10); // pings every open socket; the call server's channel closes itself without them
    }

    void startAndWait() {
        start();
        try { started.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Sends a Kandy notification to every open Kandy websocket of the user. */
    synchronized void push(StubServer.User u, String text) {
        for (Map.Entry<WebSocket, StubServer.User> e : kandy.entrySet())
            if (e.getValue() == u && e.getKey().isOpen()) e.getKey().send(text);
    }

    /** Whether the user has an open Kandy websocket. */
    synchronized boolean isOpen(StubServer.User u) {
        for (Map.Entry<WebSocket, StubServer.User> e : kandy.entrySet()) if (e.getValue() == u && e.getKey().isOpen()) return true;
        return false;
    }

    @Override public void onOpen(WebSocket conn, ClientHandshake hs) {
        URI uri = URI.create(hs.getResourceDescriptor());
        String path = uri.getPath() == null ? "" : uri.getPath();
        System.out.println("[stub] websocket open " + path);
        if (path.startsWith("/rest/version/1/") && path.contains("/websocket/")) {
            if (!s.calls.attach(path.substring(path.lastIndexOf('/') + 1), conn)) conn.close(1008, "Status:404 unknown notification channel");
            return;
        }
        String token = null;
        if (uri.getRawQuery() != null) for (String kv : uri.getRawQuery().split("&"))
            if (kv.startsWith("user_access_token=")) token = StubServer.dec(kv.substring(18));
        StubServer.User u;
        synchronized (s) { u = s.tokens.get(token); }
        if (u == null) { conn.close(1008, "invalid user access token"); return; }
        synchronized (this) { kandy.put(conn, u); }
    }

    @Override public void onMessage(WebSocket conn, String message) {
        JsonObject j;
        try { j = JsonParser.parseString(message).getAsJsonObject(); } catch (RuntimeException e) { return; }
        if ("ping".equalsIgnoreCase(StubServer.str(j, "message_type")))
            conn.send(StubServer.o("message_type", "pong", "payload", StubServer.str(j, "payload")).toString());
    }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (this) { kandy.remove(conn); }
        s.calls.detach(conn);
    }

    @Override public void onError(WebSocket conn, Exception ex) { System.out.println("[stub] websocket error " + ex); if (conn == null) started.countDown(); }

    @Override public void onStart() { started.countDown(); }
}
