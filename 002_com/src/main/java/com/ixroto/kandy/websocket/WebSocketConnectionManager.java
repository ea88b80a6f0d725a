/*
 * Keeps a single websocket to the notification server alive. connect builds the address from the
 * session's websocket configuration and the user access token, opens a WebSocketConnection and
 * pairs it with a ping watchdog; the manager then receives socket, watchdog, network and
 * reconnect-timer callbacks. Closes, errors and failed pings go to ReconnectStrategy, whose timed
 * attempt tears the old socket down and connects again if power saving is off and the
 * configuration is active. Received events go to the EventsHandler, and socket events are
 * forwarded to any outside listeners.
 */
package com.ixroto.kandy.websocket;

import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.impl.EventsHandler;
import com.ixroto.kandy.analytics.settings.MediaConfig;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.network.NetworkChangeListener;
import com.ixroto.kandy.network.NetworkReachability;
import com.ixroto.kandy.network.NetworkStateReceiver;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.watchdog.VariableWatchdog;
import com.ixroto.kandy.http.watchdog.Watchdog;
import com.ixroto.kandy.watchdog.WatchdogAlarmScheduler;
import com.ixroto.kandy.http.watchdog.WatchdogListener;
import com.ixroto.kandy.route.call.RouteRegistrationCoreService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Provides logic to manage Web Socket connection
 * Uses internally, client shouldn't care about it
 * This class handles might errors like network connectivity problems
 * to keep WebSocket up and running
 */
final public class WebSocketConnectionManager implements WatchdogListener, WebSocketListener, ReconnectListener, NetworkChangeListener {

    // region Fields
    private static WebSocketConnectionManager instance = null;

    /**
     * Outside listeners; every forwarding loop allows this to be null.
     */
    private Set<com.ixroto.kandy.websocket.WebSocketListener> listeners;
    /**
     * Serialises connect and disconnect, which run both from callers and from the reconnect timer
     * thread.
     */
    private ReentrantLock connectionLock;
    private EventsHandler eventListener;
    private WebSocketConnection connection;
    /**
     * Ping watchdog paired with the current connection; it is replaced on each connect and dropped
     * on disconnect.
     */
    private Watchdog keepAlive;
    /**
     * Null until initReconnectStrategy runs. reconnect checks for that, but onSocketConnected and
     * onPingSuccess use it directly, so it must exist before a connection opens.
     */
    private ReconnectStrategy reconnectStrategy;
    // endregion

    // mark this constructor as private for disable inherited classes create new instance of SocketConnectionManager
    private WebSocketConnectionManager() {
        KandyLog.d("KandyWebSocketConnectionManager", "initialize KandyWebSocketConnectionManager");
        // Registering here routes network changes to onNetworkChanged for the singleton's
        // lifetime.
        NetworkReachability.getInstance().addListener(this);
        connectionLock = new ReentrantLock();
    }


    public void initReconnectStrategy() {
        // A new strategy starts with a zero retry count and its own timer.
        reconnectStrategy = new ReconnectStrategy();
    }

    public static synchronized WebSocketConnectionManager getInstance() {
        // Synchronised lazy creation keeps a single instance across threads.
        if (instance == null) {
            instance = new WebSocketConnectionManager();
        }

        return instance;
    }

    public Watchdog getKeepAlive() {
        return keepAlive;
    }

    // region Public Methods
    public final void connect() throws KandyIllegalArgumentException {
        connectionLock.lock();
        try {
            final String TAG = "KandyWebSocketConnectionManager";
            // An open or still-connecting socket counts, so a handshake in progress is not
            // duplicated.
            if (isConnected()) {
                KandyLog.w(TAG, "connect: mConnection already created");
                return;
            }

            // build the URI to connect to Web Socket, stays null if some parameters are missing
            URI serverAddress = null;

            MediaConfig socketConfigurationData = KandyCore.getInstance().getModules().
                    getAccessModule().getSession().getWebSocketConfiguration();

            if (socketConfigurationData == null) {
                KandyLog.e(TAG, "buildServerURI:  socketConfigurationData is NULL");
            } else {
                // The configuration's label serves as the host and its priority as the port; a
                // port of 0 counts as missing.
                String host = socketConfigurationData.getLabel();
                if (host == null) {
                    KandyLog.e(TAG, "buildServerURI:  host is NULL");
                } else if (socketConfigurationData.getPriority() == 0) {
                    KandyLog.e(TAG, "buildServerURI:  port is 0");
                } else {
                    String scheme;
                    if (socketConfigurationData.isSecure()) {
                        scheme = "wss";
                    } else {
                        scheme = "ws";
                    }

                    // {scheme}://{host}:{port}
                    String address = scheme + "://" + host + ":" + socketConfigurationData.getPriority();

                    String userAccessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
                    if (userAccessToken == null) {
                        KandyLog.e(TAG, "buildServerURI:  invalid accessToken");
                    } else {
                        // add params: user_access_token, client_sw_version, client_sw_type,
                        // device_id and device_native_id
                        String kandyDeviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
                        String nativeDeviceId = KandyCore.getInstance().getSessionManager().getUser().getNativeDeviceId();
                        QueryParams params = new QueryParams();
                        params.add("user_access_token", userAccessToken);
                        params.add("client_sw_version", "1.8.49");
                        // Locale.US keeps the lowercase platform name independent of the device
                        // language.
                        params.add("client_sw_type", DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform().toLowerCase(Locale.US));
                        params.add("device_id", kandyDeviceId);
                        params.add("device_native_id", nativeDeviceId);


                        // parameters
                        String parameters = params.encode();
                        // The query follows the port directly, with no path.
                        String fullAddress = address + "?" + parameters;

                        // Only scheme, host and port are logged. The query holding the access token is
                        // not.
                        KandyLog.d(TAG, "buildServerURI:  " + address);
                        serverAddress = URI.create(fullAddress);
                    }
                }
            }

            // Any missing piece leaves serverAddress null. The exception leaves the old connection
            // and watchdog untouched, and finally still releases the lock.
            if (serverAddress == null) {
                throw new KandyIllegalArgumentException("Invalid server address, few params is missing");
            }

            // Only the path is logged, which keeps the token-bearing query out of the log.
            KandyLog.d(TAG, "connect: " + serverAddress.getPath());
            connection = new WebSocketConnection(serverAddress);
            // Subscribing the manager lets socket callbacks drive the watchdog and reconnect
            // logic.
            connection.addListener(WebSocketConnectionManager.this);
            connection.initSocket();

            // The old watchdog is unsubscribed and destroyed so that its late ping failures cannot
            // trigger a reconnect against the new connection.
            if (keepAlive != null) {
                keepAlive.removeListener(WebSocketConnectionManager.this);
                keepAlive.destroy();
                keepAlive = null;
            }

            // The watchdog pings through the connection, which accepts JSON as a response
            // listener. Both configuration values are multiplied by 1000, so 30 becomes 30000.
            keepAlive = new VariableWatchdog(connection, new WatchdogAlarmScheduler(), new PingMessage(),
                    KandyCore.getInstance().getModules().getAccessModule().getSession().getWebSocketConfiguration().getRetries() * 1000,
                    KandyCore.getInstance().getModules().getAccessModule().getSession().getWebSocketConfiguration().getTimeout() * 1000);

            keepAlive.addListener(WebSocketConnectionManager.this);

            // Opened only now: onOpen resumes keepAlive, so the watchdog must exist before it.
            connection.connect();

        } finally {
            connectionLock.unlock();
        }
    }

    /**
     * Tells outside listeners of a normal close (code 1000, not remote) before tearing down. The
     * manager is unsubscribed before the close, so the close callback does not schedule a
     * reconnect.
     */
    private void disconnect() {
        connectionLock.lock();
        try {
            if (listeners != null) {
                for (WebSocketListener listener : listeners) {
                    listener.onSocketDisconnected(1000, "disconnected", false);
                }
            }

            // connection becomes null, so isConnected is false afterwards and connect can build a
            // new one.
            if (connection != null) {
                connection.removeListener(WebSocketConnectionManager.this);
                connection.disconnect();
                connection = null;
            }

            if (keepAlive != null) {
                keepAlive.destroy();
                keepAlive.removeListener(WebSocketConnectionManager.this);

                keepAlive = null;
            }
        } finally {
            connectionLock.unlock();
        }
    }

    /**
     * Every failure path funnels here, and the strategy decides the delay or gives up.
     */
    private void reconnect() {
        KandyLog.d("KandyWebSocketConnectionManager", "reconnect: ");

        if (reconnectStrategy != null) {
            // Each new schedule call replaces a pending attempt rather than adding another.
            reconnectStrategy.scheduleReconnect(this);
        } else {
            KandyLog.w("KandyWebSocketConnectionManager", "reconnect:  ignore reconnect event cause manager isn't initialized yet");
        }
    }

    public final void setEventListener(EventsHandler eventListener) {
        this.eventListener = eventListener;
    }
    // endregion

    //region WebSocketListener Implementation
    @Override
    public final void onMessagesReceived(ArrayList<IKandyEvent> events) {
        KandyLog.d("KandyWebSocketConnectionManager", "onMessagesReceived: events: " + events);
        // setEventListener must have been called before the first message arrives; events may be
        // null when parsing failed.
        eventListener.handleEvents(events, null);

        if (listeners != null) {
            for (com.ixroto.kandy.websocket.WebSocketListener listener : listeners) {
                listener.onMessagesReceived(events);
            }
        }
    }

    @Override
    public final void onSocketConnected() {
        KandyLog.d("KandyWebSocketConnectionManager", "onSocketConnected: ");
        // A successful open clears the retry count, so later failures start again from the 50 ms
        // delay, and it resumes the watchdog's pings.
        reconnectStrategy.resetRetryCounter();
        keepAlive.resume();

        if (listeners != null) {
            for (com.ixroto.kandy.websocket.WebSocketListener listener : listeners) {
                listener.onSocketConnected();
            }
        }
    }

    @Override
    public final void onSocketDisconnected(int code, String reason, boolean remote) {
        KandyLog.e("KandyWebSocketConnectionManager", "onSocketDisconnected: code: " + code + " reason: " + reason + " remote: " + remote);
        if (listeners != null) {
            for (com.ixroto.kandy.websocket.WebSocketListener listener : listeners) {
                listener.onSocketDisconnected(code, reason, remote);
            }
        }

        // Any close reaches here, local or remote, except one made by disconnect, which
        // unsubscribes first.
        reconnect();
    }

    @Override
    public final void onSocketFailedWithError(Exception ex) {
        KandyLog.e("KandyWebSocketConnectionManager", "onSocketFailedWithError: error: " + ex);
        // When a close callback follows this error, its schedule call replaces this pending
        // attempt and raises the retry count again.
        reconnect();

        if (listeners != null) {
            for (com.ixroto.kandy.websocket.WebSocketListener listener : listeners) {
                listener.onSocketFailedWithError(ex);
            }
        }
    }
    //endregion

    //region Network Change Listener
    @Override
    public final void onNetworkChanged(NetworkInfo networkInfo) {
        KandyLog.w("KandyWebSocketConnectionManager", "onConnectivityChange: networkInfo: " + networkInfo);
        // Losing the network does nothing here.
        boolean isNetworkAvailable = NetworkStateReceiver.isConnected(networkInfo);
        if (isNetworkAvailable) {
            if (reconnectStrategy != null) {
                // Resetting first makes the next attempt use the shortest delay, 50 ms.
                reconnectStrategy.resetRetryCounter();
            }
            reconnect();
        }
    }
    //endregion

    //region Connection Keep Alive Listener
    @Override
    public final void onPingFailed() {
        KandyLog.e("KandyWebSocketConnectionManager", "onPingFailed: ");
        reconnect();
    }

    @Override
    public final void onPingSuccess() {
        KandyLog.d("KandyWebSocketConnectionManager", "onPingSuccess: ");
        // Each answered ping also clears the retry count.
        reconnectStrategy.resetRetryCounter();
    }
    //endregion

    // region Reconnect Listener
    @Override
    public final void onReconnectAttempt() {
        KandyLog.d("KandyWebSocketConnectionManager", "onReconnectAttempt: ");

        // Runs on the strategy's timer thread. It proceeds only when power saver is off and the
        // websocket configuration is active. Otherwise the attempt is dropped and no further one is
        // scheduled.
        boolean isPowerSaverEnabled = KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable();
        boolean isEnabled = RouteRegistrationCoreService.getInstance().getSession().getWebSocketConfiguration() != null
                && RouteRegistrationCoreService.getInstance().getSession().getWebSocketConfiguration().isActive();

        if (!isPowerSaverEnabled && isEnabled) {

            // Tearing down first makes isConnected false, so connect below does not return early
            // on a stale socket.
            disconnect();

            NetworkReachability.getInstance();
            NetworkInfo nwInfo = NetworkReachability.getActiveNetworkInfo2(Kandy.getApplicationContext());

            boolean isDeviceOnline = nwInfo != null ? nwInfo.isConnected() : false;
            // An offline attempt ends here without scheduling another; a later network change
            // restarts the cycle.
            if (!isDeviceOnline) {
                KandyLog.w("KandyWebSocketConnectionManager", "onReconnectAttempt:  we decline the reconnect attempt cause NO internet connection: " + isDeviceOnline);
                return;
            }

            try {
                connect();
            } catch (KandyIllegalArgumentException ex) {
                // A failed build is only logged, and no further attempt is scheduled from here.
                KandyLog.e("KandyWebSocketConnectionManager", "reconnect:  " + ex.getLocalizedMessage(), ex);
            }
        } else {
            KandyLog.w("KandyWebSocketConnectionManager", "onReconnectAttempt:  we decline the reconnect attempt cause isPowerSaverEnable: " + isPowerSaverEnabled + ", or isEnabled: " + isEnabled);
        }
    }

    @Override
    public final void onReconnectAborted() {
        KandyLog.e("KandyWebSocketConnectionManager", "onReconnectAborted: ");
        // After the last retry the socket and watchdog are torn down, and they stay down until
        // something calls connect again.
        disconnect();
    }
    // endregion

    public final void onPowerModeSettingsChange(boolean isPowerSaverEnabled) {
        // Turning power saving on drops the connection. Turning it off builds a fresh strategy and
        // connects when no socket is open or connecting.
        KandyLog.d("KandyWebSocketConnectionManager", "onPowerModeSettingsChange: powerSavingModeEnabled: " + isPowerSaverEnabled);
        if (isPowerSaverEnabled) {
           disconnect();
        } else {

            if (!isConnected()) {
                try {
                    initReconnectStrategy();
                    connect();
                } catch (KandyIllegalArgumentException ex) {
                    KandyLog.e("KandyWebSocketConnectionManager", "onPowerModeSettingsChange: faild to reconnect:" + ex.getLocalizedMessage());
                }
            }

        }
    }

    public final boolean isConnected() {
        boolean isConnected = connection != null && (connection.isOpen() || connection.isConnecting());
        KandyLog.d("KandyWebSocketConnectionManager", "isWebSocketConected: " + isConnected);
        return isConnected;
    }
}
