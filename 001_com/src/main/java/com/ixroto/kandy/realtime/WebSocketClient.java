package com.ixroto.kandy.realtime;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.http.ResultCallback;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * WebSocketClient for Kandy
 */
public class WebSocketClient extends org.java_websocket.client.WebSocketClient implements ResultCallback {

    /**
     * Define logging tag
     */
    private static final String TAG = WebSocketClient.class.getSimpleName();

    /**
     * {@link Set} of subscribed listeners
     */
    protected Set<SocketListener> listeners;

    /**
     * Constructs a WebSocketClient instance for the specified URI.
     * The connection establishment is done by calling connect().
     *
     * @param serverUri the server URI to connect to
     */
    public WebSocketClient(URI serverUri) {
        super(serverUri);
    }

    /**
     * Subscribe <b><i>listener</i></b> to be notified on events
     *
     * @param listener to be notified
     */
    public void addListener(SocketListener listener) {
        // Created on first use; null means nothing was ever added, which is why every notification
        // loop checks it.
        if (null == listeners) {
            listeners = new HashSet<SocketListener>();
        }

        listeners.add(listener);
    }

    /**
     * Unsubscribe <b><i>listener</i></b> from notification handling
     *
     * @param listener to be unsubscribed
     */
    public void removeListener(SocketListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    /*** ResultCallback ***/

    /**
     * Check scheme of connection and create SSLSocket if needed
     */
    public void create() {
        KandyLog.d(TAG, "create: ");

        // Only the exact, case-sensitive scheme "wss" gets a TLS socket; any other scheme is left
        // as is.
        if (uri.getScheme().equals("wss")) {
            createSslSocket();
        }
    }

    /**
     * Connect to specified {@link URI}
     */
    @Override
    public void connect() {
        KandyLog.d(TAG, "connect: ");

        super.connect();
    }

    /**
     * Disconnect {@link WebSocketClient}
     */
    public void disconnect() {
        KandyLog.d(TAG, "disconnect: ");

        super.close();
    }

    /**
     * Send <b><i>data</i></b> to socket
     *
     * @param data data to be send
     * @throws IOException
     */
    public void onResult(JSONObject data) throws IOException {
        KandyLog.d(TAG, "send: data: " + data);
        // When this client is a watchdog's ResultCallback, an exception thrown here is reported as
        // a failed ping.
        super.send(data.toString());
    }

    /*** ResultCallback end ***/

    /**
     * Create ssl socket instance
     */
    private void createSslSocket() {
        KandyLog.d(TAG, "selfSignedCertificate: ");

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults; failures here are only logged.
            sslContext.init(null, null, null);

            SSLSocketFactory factory = sslContext.getSocketFactory();
            setSocket(factory.createSocket());

        } catch (NoSuchAlgorithmException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
        } catch (KeyManagementException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
        } catch (IOException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
        }
    }

    /*** Implementation of WebSocket interface ***/

    /**
     * Invoked when {@link WebSocketClient} is connected
     *
     * @param handshakedata
     */
    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake handshakedata) {
        KandyLog.d(TAG, "onOpen: handshakedata: " + handshakedata);

        if (null != listeners) {
            for (SocketListener listener : listeners) {
                listener.onSocketConnected();
            }
        }
    }

    /**
     * Handle incoming socket data
     *
     * @param message message received
     */
    @Override
    public void onMessage(String message) {
        KandyLog.d(TAG, "onMessage: message: " + message);

        // parse returns null for any message it cannot handle, and listeners get that null as the
        // list.
        ArrayList<IKandyEvent> kandyEvents = WebSocketMessageParser.parse(message);

        if (null != listeners) {
            for (SocketListener listener : listeners) {
                listener.onMessagesReceived(kandyEvents);
            }
        }
    }

    /**
     * Handle exception and notify listeners
     *
     * @param ex thrown exception
     */
    @Override
    public void onError(Exception ex) {
        KandyLog.d(TAG, "onError: ex: " + ex);

        if (null != listeners) {
            for (SocketListener listener : listeners) {
                // Every listener gets the same exception.
                listener.onSocketFailed(ex);
            }
        }
    }

    /**
     * Popagate event for disconected socket
     *
     * @param code   socket closing code
     * @param reason socket disconnection reason
     * @param remote whether the disconnection was initiated by the remote peer
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        KandyLog.d(TAG, "onClose: code: " + code + " reason: " + reason + " remote: " + remote);

        if (listeners != null) {
            for (SocketListener listener : listeners) {
                // Code, reason and remote flag are passed on unchanged.
                listener.onSocketDisconnected(code, reason, remote);
            }
        }
    }
}
