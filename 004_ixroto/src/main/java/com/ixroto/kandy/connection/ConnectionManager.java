/*
 * Keeps one push-events WebSocket alive. connect builds a ws or wss URI from the socket settings,
 * the user access token and the device ids, opens a SocketClient and attaches a ping watchdog. The
 * single instance listens to the socket, the watchdog and network monitoring. Socket closes,
 * socket errors, failed pings and a regained network all funnel into reconnect, which hands the
 * work to the ConnectionEventDispatcher created by initEventDispatcher. onReconnectAttempt then
 * tears the old socket down and connects again only if power saving is off, the client settings
 * are enabled and the device is online.
 */
package com.ixroto.kandy.connection;

import android.net.NetworkInfo;

import com.ixroto.kandy.push.QueryBuilder;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyServiceLocator;
import com.ixroto.kandy.chat.watchdog.DefaultWatchdog;
import com.ixroto.kandy.chat.watchdog.PingCallback;
import com.ixroto.kandy.chat.watchdog.PingScheduler;
import com.ixroto.kandy.chat.watchdog.Watchdog;
import com.ixroto.kandy.utils.network.ConnectivityListener;
import com.ixroto.kandy.utils.network.NetworkInfoUtils;
import com.ixroto.kandy.utils.network.NetworkMonitor;
import com.ixroto.kandy.events.EventHandler;
import com.ixroto.kandy.rest.path.AccessTokenProvider;
import com.ixroto.kandy.rest.settings.ClientSettings;
import com.ixroto.kandy.report.KandyReportSettings;
import com.ixroto.kandy.login.LoginManager;
import com.ixroto.kandy.utils.device.SdkInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * this recreate the socket after problem occur.
 */
public class ConnectionManager implements PingCallback, SocketEventListener, NetworkEventListener, ConnectivityListener {

    private final static String TAG = ConnectionManager.class.getSimpleName();

    private static ConnectionManager instance = null;

    private SocketClient socket;

    private Set<SocketEventListener> listeners;

    private EventHandler eventHandler;

    private Watchdog keepAlive;

    private ConnectionEventDispatcher eventDispatcher;

    private ConnectionManager() {
        KandyLog.d(TAG, "initialize " + ConnectionManager.class.getSimpleName());
        // Registering in the constructor means the instance receives connectivity changes from its
        // first use, even before initEventDispatcher or connect have run.
        NetworkMonitor.getInstance().addListener(this);
    }

    /**
     * Until this runs, reconnect only logs a warning and onConnectivityChange skips its timer
     * reset; onSocketConnected and onPingSuccess call the dispatcher without a null check, so they
     * expect this to have run.
     */
    public void initEventDispatcher() {
        eventDispatcher = new ConnectionEventDispatcher();
    }

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Gets the current watchdog used to keeping push events connection alAlive
     * @return {@link Watchdog} instance
     */
    public Watchdog getKeepAlive() {
        return keepAlive;
    }

    /**
     * Opens the push events socket and creates the keep-alive watchdog.
     */
    public void connect() throws KandyIllegalArgumentException {
        URI uri = buildServerURI();
        // A null URI means some part of the address or token was missing, and buildServerURI has
        // already logged which one; in that case no socket or watchdog is created.
        if (uri == null) {
            throw new KandyIllegalArgumentException("Invalid server address, few params is missing");
        }
        // An earlier socket is not closed here, which is why onReconnectAttempt calls disconnect
        // before connect.
        socket = new SocketClient(uri);
        socket.addSocketEventListener(this);
        socket.connect();
        socket.initialize();

        // The watchdog takes the socket, so it is built after it; this manager is its ping
        // callback, so failed pings trigger reconnect and successful ones reset the reconnect
        // timers.
        keepAlive = new DefaultWatchdog(socket, new PingScheduler(), new ReconnectTimer());
        keepAlive.setPingCallback(this);
    }

    /**
     * create and build uri for connections
     */
    private URI buildServerURI() {
        ClientSettings settings = KandyServiceLocator.getInstance().getRegistry().getConfigRegistry().getSettings()
                .getSocketSettings();
        if (settings == null) {
            KandyLog.e(TAG, "buildServerURI:  socketConfigurationData is NULL");
            return null;
        }

        String host = settings.getHost();
        if (host == null) {
            KandyLog.e(TAG, "buildServerURI:  host is NULL");
            return null;
        }

        int port = settings.getPort();
        if (port == 0) {
            KandyLog.e(TAG, "buildServerURI:  port is 0");
            return null;
        }

        String secure = "ws";
        if (settings.isSecure()) {
            secure = "wss";
        }

        String serverUrl = secure + "://" + host + ":" + port;

        String accessToken = AccessTokenProvider.getAccessToken(AccessTokenProvider.TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "buildServerURI:  invalid accessToken");
            return null;
        }
        String kandyDeviceId = KandyServiceLocator.getInstance().getSession().getDevice().getKandyDeviceId();
        String nativeDeviceId = KandyServiceLocator.getInstance().getSession().getDevice().getNativeDeviceId();
        final QueryBuilder builder = new QueryBuilder();
        builder.add("user_access_token", accessToken);
        builder.add("client_sw_version", "1.6.02");
        // Locale.US keeps the lowercased platform name independent of the device locale.
        builder.add("client_sw_type", SdkInfo.getInstance().getDeviceInfo().getPlatform().toLowerCase(Locale.US));
        builder.add("device_id", kandyDeviceId);
        builder.add("device_native_id", nativeDeviceId);

        return URI.create(serverUrl + "?" + builder.build());
    }

    /**
     * Close the connection socket and destroy the keep-alive watchdog.
     */
    public void disconnect() {
        if(socket != null) {
            // The manager is detached before close, so any disconnect event that close raises does
            // not reach onSocketDisconnected and schedule a reconnect.
            socket.removeSocketEventListener(this);
            socket.close();
            socket = null;
        }

        // Nulling both fields lets disconnect run twice without harm, and lets connect start from
        // scratch.
        if (keepAlive != null) {
            keepAlive.removePingCallback(this);
            keepAlive.destroy();
            keepAlive = null;
        }
    }

    /**
     * reconnecting the socket
     */
    public void reconnect() {
        KandyLog.d(TAG, "reconnect: ");
        // The dispatcher gets this manager as the listener for the scheduled attempt, so callers
        // never connect directly from a failure callback.
        if (eventDispatcher != null) {
            eventDispatcher.scheduleReconnect(this);
        } else {
            KandyLog.w(TAG, "reconnect:  ignore reconnect event cause manager isn't initialized yet");
        }
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }


    //////////////////////// socketEventListener ////////////////////////

    @Override
    public void onMessagesReceived(ArrayList<IKandyEvent> events) {
        KandyLog.d(TAG, "onMessagesReceived: events: " + events);
        // This expects setEventHandler to have run. The handler gets each batch first, with no ack
        // listener, and any extra listeners then see the same list.
        eventHandler.handleEvents(events, null);
        if (listeners != null) {
            for (SocketEventListener listener : listeners) {
                listener.onMessagesReceived(events);
        }
    }
    }

    @Override
    public void onSocketConnected() {
        KandyLog.d(TAG, "onSocketConnected: ");
        // A new connection clears the reconnect timers and resumes the watchdog that connect built
        // for this socket.
        eventDispatcher.resetTimers();
        keepAlive.resume();
        if (listeners != null) {
            for (SocketEventListener listener : listeners) {
                listener.onSocketConnected();
            }
        }
    }

    @Override
    public void onSocketDisconnected(int code, String reason, boolean remote) {
        KandyLog.e(TAG, "onSocketDisconnected: code: " + code + " reason: " + reason + " remote: " + remote);
        // Remote and local closes both lead to a reconnect, and the reconnect is requested before
        // any listener is told.
        reconnect();
        if (listeners != null) {
            for (SocketEventListener listener : listeners) {
                listener.onSocketDisconnected(code, reason, remote);
            }
        }
    }

    @Override
    public void onSocketFailedWithError(Exception error) {
        KandyLog.e(TAG, "onSocketFailedWithError: error: " + error);
        reconnect();
        if (listeners != null) {
            for (SocketEventListener listener : listeners) {
                listener.onSocketFailedWithError(error);
            }
        }
    }

    //////////////////////// ConnectivityListener ////////////////////////

    @Override
    public void onConnectivityChange(NetworkInfo networkInfo) {
        KandyLog.w(TAG, "onConnectivityChange: networkInfo: " + networkInfo);
        // Only a change to the connected state acts here; losing the network is left to socket and
        // ping failures.
        if (NetworkInfoUtils.isConnected(networkInfo)) {
            // skip waiting for timers
            if (eventDispatcher != null) {
                eventDispatcher.resetTimers();
            }
            reconnect();
        }
    }

    //////////////////////// PingCallback ////////////////////////

    @Override
    public void onPingFailed() {
        KandyLog.e(TAG, "onPingFailed: ");
        reconnect();
    }

    @Override
    public void onPingSuccess() {
        KandyLog.d(TAG, "onPingSuccess: ");
        eventDispatcher.resetTimers();
    }

    //////////////////////// NetworkEventListener ////////////////////////

    @Override
    public void onReconnectAttempt() {
        KandyLog.d(TAG, "onReconnectAttempt: ");

        // Reconnecting needs power saving off and enabled client settings. For example, power
        // saver on gives mustReconnect false and the current socket stays as it is. Missing client
        // settings also decline, because the null check short-circuits isEnabled to false.
        boolean isPowerSaverEnable = KandyReportSettings.getInstance().isPowerSaverEnabled();

        boolean clientSettingsExist = LoginManager.getInstance().getSpiderConfig().getClientSettings() != null;
        boolean isEnabled =
                clientSettingsExist && LoginManager.getInstance().getSpiderConfig().getClientSettings().isEnabled();
        boolean mustReconnect = !isPowerSaverEnable && isEnabled;

        if (!mustReconnect) {
            KandyLog.w(TAG,
                       "onReconnectAttempt:  we decline the reconnect attempt cause isPowerSaverEnable: " +
                               isPowerSaverEnable +
                               ", or isEnabled: " + isEnabled
            );
            return;
        }

        // The old socket and watchdog are torn down before the internet check, so when offline the
        // manager stays disconnected until a later reconnect. A connect that fails is only logged,
        // and nothing further is scheduled here.
        disconnect();
        boolean hasInternet = NetworkMonitor.getInstance().isConnected();
        if (!hasInternet) {
            KandyLog.w(TAG, "onReconnectAttempt:  we decline the reconnect attempt cause NO internet connection: " + hasInternet);
            return;
        }
        try {
            connect();
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "reconnect:  " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onReconnectAborted() {
        KandyLog.e(TAG, "onReconnectAborted: ");
        // An aborted attempt leaves the manager disconnected; only a later call to reconnect can
        // start again.
        disconnect();
    }
}
