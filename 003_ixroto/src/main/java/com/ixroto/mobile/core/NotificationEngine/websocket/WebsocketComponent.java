/*
 * Keeps one WebSocket connection to the notification server open for a notification engine, and
 * retries after errors, closes, timeouts and missing network. connect() builds a fresh client on
 * the dispatcher thread, optionally over TLS, and arms an 8-second timeout on the handler.
 * onConnected() cancels that timeout, resets the retry counter and starts keep-alive pings. Errors
 * and disconnects share that counter and reconnect until ten retries are used, and then the engine
 * gets onFailedWithError.
 */
package com.ixroto.mobile.core.NotificationEngine.websocket;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;

/**
 * This is the main class which handles the all web socket operations
 */
public class WebsocketComponent implements NotificationComponentInterface {
    private static final String TAG = "NotificationManager.WebsocketComponent";

    /**
     * Each connection attempt replaces this client, so the state checks and callbacks refer to the
     * most recent attempt.
     */
    private WebSocketClient socket;
    private NotificationEngine engine;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this component, and
     * the timeout and no-network retries run on that thread.
     */
    private Handler socketHandler;
    private Runnable timeoutRunnable;
    private static final int CONNECTION_TIMEOUT = 1000 * 8; // 8 seconds of time
    //variables to configure retries

    private int counter = 0;
    Timer keepAliveTimer;
    private ThreadDispatcher threadDispatcher;
    /**
     * Goes through onDisconnected(), so repeated no-network checks stop at the same ten-retry
     * limit as socket failures.
     */
    private final Runnable retryWithoutNetwork = new Runnable() {
        @Override
        public void run() {
            onDisconnected();
        }
    };


    /**
     * Constructor creating the WebsocketComponent object
     *
     * @param engine
     *            the the NotificationManager object which delagates<p>
     *            the webSocket behaviour to WebsocketComponent.
     */
    public WebsocketComponent(NotificationEngine engine) {
        this.engine = engine;
        this.threadDispatcher = new ThreadDispatcher();
        socketHandler = new Handler();
    }


    /** 
     * Initiates the socket connections.
     */
    @Override
    public void connect() {
        // A new attempt replaces a retry still waiting for the network.
        socketHandler.removeCallbacks(retryWithoutNetwork);
        //check is Network Available
        if(!NetworkUtility.getInstance().isNetworkAvailable()){
            // No network counts as a disconnect, so it uses up a retry instead of failing at once.
            // The retry waits one connection timeout so the network has time to come back.
            socketHandler.postDelayed(retryWithoutNetwork, CONNECTION_TIMEOUT);
            return;
        }

        if (isConnecting()) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "connect() :: Socket is already connecting " + Config.getNotificationUrl());
            return;
        }

        threadDispatcher.dispatchTask(new Runnable() {
            public void run() {

                LogManager.log(Constants.LogLevel.INFO, TAG, "connect() :: Socket is trying to connect to " + Config.getNotificationUrl());
                socket = createWebsocket();

                if (Config.securedWSProtocol) {
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // When certificate settings exist, one key store supplies both the client
                        // key and the trusted certificates; without them, init(null, null, null)
                        // uses the platform's default key and trust managers.
                        if (Config.certificateValues!=null) {
                            KeyStore ks = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);
                            ks.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE), Config.certificateValues.STORE_PASSWORD.toCharArray());
                            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                            kmf.init(ks, Config.certificateValues.KEY_PASSWORD.toCharArray());
                            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                            tmf.init(ks);
                            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                        } else {
                            sslContext.init(null, null, null);
                        }

                        SSLSocketFactory factory = sslContext.getSocketFactory();
                        socket.setSocket(factory.createSocket());
                    } catch (Exception e) {
                        // A TLS setup failure is only logged, and the socket still connects below
                        // without the custom socket factory.
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Secure WebSocket connection can not be established: " + e.getLocalizedMessage());
                    }
                }
                socket.connect();
                // If the handshake has not finished after CONNECTION_TIMEOUT (8000 ms), this
                // reports an error through the client's onError, which reaches onErrorReceived(),
                // and then closes the client.
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        socket.onError(new Exception("Socket connection timeout"));
                        socket.close();
                    }
                };
                // Posted from the dispatcher thread but run on the handler's thread; onConnected()
                // and onErrorReceived() remove it.
                socketHandler.postDelayed(timeoutRunnable, CONNECTION_TIMEOUT);
            }
        });
    }


    /** 
     * Invoked when message is received from Websocket
     *
     * @param response
     *            the message received from websocket.
     */
    @Override
    public void onMessageReceived(final String response) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "onMessageReceived(String response) :: Method invoked");

        // The engine is called on the dispatcher thread, not on the thread that delivered the
        // message.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                engine.onMessageReceived(response);
            }
        });

    }


    @Override
    public void onErrorReceived(final MobileException exception) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "WebSocketComponent error occurred : " + exception.getMessage());

        // The pending timeout is cancelled first, so an attempt that already failed cannot raise a
        // second error after its retry has started.
        socketHandler.removeCallbacks(timeoutRunnable);
        timeoutRunnable = null;
        // The post-increment compares the old value, so counters 0 through 9 reconnect, which
        // gives ten retries; at 10 the check fails and the failure is reported.
        if (counter++ < 10) {
            connect();
        } else {
            threadDispatcher.dispatchTask(new Runnable() {
                @Override
                public void run() {
                    engine.onFailedWithError(exception);
                }
            });
        }
    }


    @Override
    public void disconnect() {
        // This spends the whole retry budget, so any later onDisconnected() or onErrorReceived()
        // takes the no-retry branch instead of reconnecting.
        counter = 10;
        socketHandler.removeCallbacks(retryWithoutNetwork);
        LogManager.log(Constants.LogLevel.INFO, TAG, "disconnect() :: Socket is trying to disconnect");
        if (isConnected()) {
            socket.close();
            engine.onDisconnected();
        } else {
            LogManager.log(Constants.LogLevel.INFO, TAG, "socket is not disconnected because it is not connected");
        }
        // the timer only exists once a connection has been made
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
    }


    @Override
    public boolean isConnected() {
        return (socket != null && socket.getReadyState() == WebSocket.READYSTATE.OPEN);
    }

    public boolean isConnecting() {
        return (socket != null && socket.getReadyState() == WebSocket.READYSTATE.CONNECTING);
    }


    public WebSocketClient createWebsocket(){
        return WebSocketConnector.createWebsocket(this);
    }


    /**
     * Sends keep-Alive messages to keep the connection opened
     */
    private void sendKeepAlive(int seconds) {
        int delay = 0; // delay for 0 sec. ;
        // Seconds are converted to milliseconds for the Timer; onConnected() passes 10, so the
        // first ping goes out at once and then one every 10000 ms.
        int period = seconds * 1000; //  repeat
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        keepAliveTimer = new Timer();
        keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread and skips sending while the socket is not open.
                if (socket.isOpen()) {
                    socket.send("keep-alive");
                }
            }
        }, delay, period);
    }


    @Override
    public void onConnected() {
        // A successful open restores the full ten retries and marks the next drop as the first
        // one.
        counter = 0;
        socketHandler.removeCallbacks(timeoutRunnable);
        sendKeepAlive(10);
        LogManager.log(Constants.LogLevel.INFO, TAG, "onConnect() :: Socket is connected successfully");
        engine.onConnected();
    }


    @Override
    public void onDisconnected() {
        // The engine hears only about the first drop after a successful connection, because a
        // failed retry has already moved the counter past 0.
        if (counter == 0) {
            engine.onDisconnected();
        }
        if (counter++ < 10) {
            connect();
        } else {
            // For example, counter 10 fails the check and becomes 11, then onErrorReceived() sees
            // 11 < 10 as false, sets it to 12 and reports onFailedWithError.
            onErrorReceived(new MobileException(12, "Websocket connection could not be recovered"));
        }
    }
}
