/*
 * Wraps the Java-WebSocket client. It sets up a TLS socket for wss addresses, opens and closes the
 * connection, sends any JSON handed to it as a response listener, and fans each client callback
 * out to its registered listeners. Incoming text is turned into events by WebSocketMessageParser
 * before being passed on. Connect, disconnect, open, error and close each also file a registration
 * report with the engine. initSocket must run before connect for the TLS socket to take effect.
 */
package com.ixroto.kandy.websocket;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.http.JsonResponseListener;
import com.ixroto.kandy.http.TlsSocketFactory;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * Provides the Web Socket connection service.
 */
final public class WebSocketConnection extends WebSocketClient implements JsonResponseListener {

    // region Fields
    private static final String TAG = "KandyWebSocketConnection";
    /**
     * Created on the first addListener, so it stays null, and callbacks reach nobody, until then;
     * as a HashSet it ignores duplicate listeners.
     */
    protected Set<WebSocketListener> listeners;
    // endregion

    public WebSocketConnection(URI serverUri) {
        super(serverUri);
    }

    // region Public Methods
    public final void addListener(WebSocketListener listener) {
        if (listeners == null) {
            listeners = new HashSet<WebSocketListener>();
        }
        listeners.add(listener);
    }

    public final void removeListener(WebSocketListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public final void initSocket() {
        KandyLog.d(TAG, "create: ");

        // Only the wss scheme gets a custom socket, and ws keeps the library default. Any setup
        // failure is only logged, and no socket is set.
        String scheme = this.uri.getScheme();
        if (scheme.equals("wss")) {
            KandyLog.d(TAG, "selfSignedCertificate: ");
            try {
                String transport = "TLS";

                this.setSocket(TlsSocketFactory.createSslSocketFactory(transport, null).createSocket());

            } catch (NoSuchAlgorithmException e) {
                KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
            } catch (KeyManagementException e) {
                KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
            } catch (IOException e) {
                KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
            }
        }
    }
    //endregion

    // region WebSocketClient Methods
    @Override
    public final void connect() {
        KandyLog.d(TAG, "connect: ");
        // The library opens the connection on its own thread, so this returns before onOpen or
        // onError fires; the report records the request, not the result.
        super.connect();

        Report report = new Report(ReportType.REGISTRATION,
                ClientAction.KANDY_CONNECT_REQUEST);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    public final void disconnect() {
        KandyLog.d(TAG, "disconnect: ");
        // close starts the closing handshake, and listeners hear about it later through onClose.
        super.close();

        Report report = new Report(ReportType.REGISTRATION,
                ClientAction.KANDY_DISCONNECT_REQUEST);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }
    //endregion

    // region JsonResponseListener Methods
    @Override
    public final void onJsonResponse(JSONObject data) throws IOException {
        KandyLog.d(TAG, "send: data: " + data);
        // Each JSON object goes out as one text frame.
        super.send(data.toString());
    }
    //endregion

    //region WebSocketClient.Listener
    @Override
    public final void onOpen(ServerHandshake handshakedata) {
        KandyLog.d(TAG, "onOpen: handshakedata: " + handshakedata);
        // These callbacks run on the client's own thread, not the caller's.
        if (listeners != null) {
            for (WebSocketListener listener : listeners) {
                listener.onSocketConnected();
            }
        }

        Report report = new Report(ReportType.REGISTRATION,
                ClientAction.KANDY_CONNECTED, null);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    @Override
    public final void onMessage(String message) {
        KandyLog.d(TAG, "onMessage: message: " + message);
        // parse returns null for input it cannot turn into an event, and that null is still passed
        // to every listener.
        final ArrayList<IKandyEvent> events = WebSocketMessageParser.parse(message);
        if (listeners != null) {
            for (WebSocketListener listener : listeners) {
                listener.onMessagesReceived(events);
            }
        }
    }

    @Override
    public final void onError(Exception ex) {
        KandyLog.d(TAG, "onError: ex: " + ex);
        if (listeners != null) {
            for (WebSocketListener listener : listeners) {
                // The failure report is filed even when no listener is registered.
                listener.onSocketFailedWithError(ex);
            }
        }

        Report report = new Report(ReportType.REGISTRATION,
                ClientAction.KANDY_CONNECTION_FAIL);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    @Override
    public final void onClose(int code, String reason, boolean remote) {
        KandyLog.d(TAG, "onClose: code: " + code + " reason: " + reason + " remote: " + remote);
        if (listeners != null) {
            for (WebSocketListener listener : listeners) {
                // remote tells listeners whether the server or this side ended the connection.
                listener.onSocketDisconnected(code, reason, remote);
            }
        }

        Report report = new Report(ReportType.REGISTRATION,
                ClientAction.KANDY_DISCONNECTED);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }
    //endregion
}
