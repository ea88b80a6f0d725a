/*
 * A WebSocket client base that closes its own connection when no traffic arrives for a timeout
 * derived from Config.webSocketIdleTimeout. When Config asks for a secured protocol, the
 * constructor sets up a TLS socket. Subclasses must call resetTrafficTimeout on open and on each
 * message so that the close timer keeps being pushed back. Each received ping also resets the
 * timer and publishes a webSocketEventPing notification through NotificationEngine on a
 * ThreadManager thread.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.TLSSocketFactory;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.io.FileInputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.json.JSONException;
import org.json.JSONObject;

abstract class KeepAliveWebSocket extends WebSocketClient
{
    private static final String TAG = "ContentValues";

    /**
     * Replaced rather than reused on every reset, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer trafficTimer;
    Integer sessionNumber;

    KeepAliveWebSocket(URI uri)
    {
        super(uri);
        
        trafficTimer = new Timer();
        // Random.nextInt can be negative, so the value lies between -99999 and 99999. It only tags
        // log lines.
        sessionNumber = (new Random(System.currentTimeMillis())).nextInt() % 100000;

        // If anything in this setup throws, the error is only logged, setSocket is never called,
        // and the client keeps its default socket.
        if (Config.securedWSProtocol)
        {
            try
            {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // With certificate values, one keystore file supplies both the client keys and the
                // trust anchors. Without them, sslContext.init(null, null, null) uses the
                // platform's default managers.
                if(Config.certificateValues != null)
                {
                    KeyStore ks = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);
                    ks.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE),
                            Config.certificateValues.STORE_PASSWORD.toCharArray());

                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                    kmf.init(ks, Config.certificateValues.KEY_PASSWORD.toCharArray());

                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                    tmf.init(ks);

                    sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                }
                else
                {
                    sslContext.init(null, null, null);
                }
                TLSSocketFactory f = new TLSSocketFactory(sslContext.getSocketFactory());
                
                this.setSocket(f.createSocket());
            }
            catch (Exception ce)
            {
                LogManager.log(LogLevel.ERROR, TAG, "Secure WebSocket connection can not be established: " + ce.getLocalizedMessage());
            }
        }
    }

    final void resetTrafficTimeout()
    {
        // The result is in seconds, because startTrafficTimer multiplies it by 1000. Small idle
        // timeouts are doubled and larger ones get 15 seconds added. For example, 10 gives 20 s,
        // 15 gives 30 s and 30 gives 45 s.
        if (Config.webSocketIdleTimeout <= 15)
        {
            startTrafficTimer(Config.webSocketIdleTimeout * 2);
        }
        else
        {
            startTrafficTimer(Config.webSocketIdleTimeout + 15);
        }
    }

    /**
     * A timeout of 0 only cancels the timer. This is how a closed socket stops the watchdog.
     */
    final void startTrafficTimer(long timeout)
    {
        // Retry until the timer could be reset
        while (true)
        {
            try {
                trafficTimer.cancel();
                trafficTimer = new Timer();
                if (timeout == 0)
                {
                    LogManager.log(LogLevel.TRACE, TAG, "Stopping traffic timer");
                    return;
                }
                LogManager.log(LogLevel.TRACE, TAG, "Resetting traffic timer to:" + timeout + " sec");
                // The task runs on the timer's own thread and closes the connection from there.
                // That in turn leads to the subclass's onClose.
                trafficTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        closeConnection(0, "WebSocket closed because of not receiving ping");
                    }
                }, timeout * 1000);
                return;
            } catch (InternalError ex) {
                LogManager.log(LogLevel.ERROR, TAG, "Reset Traffic Timer Error occured: "+ex.getMessage());
            }
        }
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f)
    {
        // The superclass call comes first so the library's default ping handling still runs before
        // the timeout is reset.
        super.onWebsocketPing(conn, f);
        resetTrafficTimeout();
        ThreadManager.getInstance().dispatch(new Runnable()
        {
            public void run()
            {
                LogManager.log(LogLevel.TRACE, "NotificationEngine.WebSocket.NCWebSocket", "WebSocket(" + sessionNumber + ") ping is received");

                String eventType = "webSocketEventPing";
                // Builds {"notificationMessage": {"eventType": "webSocketEventPing"}} so that the
                // ping travels through the same NotificationData and topic path as server
                // notifications.
                JSONObject notificationMessage = new JSONObject();
                JSONObject msgData = new JSONObject();
                try {
                    msgData.put("eventType",eventType);
                    notificationMessage.put("notificationMessage", msgData);
                    NotificationEngine notificationEngine = NotificationEngine.getInstance();
                    String pd = TopicMapper.getInstance().getTopicNameForEventType(eventType);
                    NotificationData una = new NotificationData(notificationMessage);
                    notificationEngine.publishMessage(pd, una);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
