/*
 * Keeps one push-only WebSocket connection to the realtime server alive and turns its events into
 * reconnect decisions. connect builds the address and query from the socket settings and the user
 * access token, opens a WebSocketClient and pairs it with a watchdog that pings it; disconnect
 * tears both down. Socket closes, socket failures, ping failures and a returning network all go
 * through scheduleReconnect to the ReconnectScheduler, whose callbacks come back to
 * onReconnectAttempt or onReconnectAborted. Received events go to a MessageHandler set from
 * outside. initReconnectScheduler must run before reconnects are honoured and before the connected
 * and ping-success callbacks, which reset its counter.
 */
package com.ixroto.kandy.realtime;

import android.net.NetworkInfo;

import com.ixroto.kandy.http.watchdog.VariableWatchdog;
import com.ixroto.kandy.http.watchdog.Watchdog;
import com.ixroto.kandy.http.watchdog.WatchdogListener;
import com.ixroto.kandy.http.watchdog.WatchdogScheduler;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.config2.CallSettings;
import com.ixroto.kandy.connection.service.ConnectionManager;
import com.ixroto.kandy.platform.connectivity.NetworkChangeListener;
import com.ixroto.kandy.connectivity.NetworkChangeReceiver;
import com.ixroto.kandy.connectivity.NetworkMonitor;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.platform.device.DeviceInfo;
import com.ixroto.kandy.core.eventhandling.MessageHandler;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as listener for its own socket, watchdog, scheduler and the network monitor, so every
 * callback below lands on the one singleton instance.
 */
public class SocketConnectionManager implements WatchdogListener, SocketListener, ReconnectListener, NetworkChangeListener {

    private static final String TAG = SocketConnectionManager.class.getSimpleName();

    private static SocketConnectionManager instance = null;

    private WebSocketClient socket;
    private Watchdog sessionHandler;
    /**
     * Null until initReconnectScheduler runs; scheduleReconnect ignores requests while it is null.
     */
    private ReconnectScheduler reconnectScheduler;
    private Set<SocketListener> listeners;

    /**
     * Receives every event batch before any listener does; set from outside through
     * setMessageHandler.
     */
    private MessageHandler messageHandler;

    private SocketConnectionManager() {
        KandyLog.d(TAG, "initialize " + TAG);
        // Registering here means connectivity changes reach onConnectivityChange for the lifetime
        // of the singleton, whether or not a socket exists.
        NetworkMonitor.getInstance().registerListener(this);
    }

    /**
     * Replacing the scheduler drops its attempt count, so a fresh sequence starts at the 50 ms
     * delay.
     */
    public void initReconnectScheduler() {
        reconnectScheduler = new ReconnectScheduler();
    }

    public static synchronized SocketConnectionManager getInstance() {
        if(instance == null) {
            instance = new SocketConnectionManager();
        }
        return instance;
    }

    public Watchdog getSessionHandler() {
        return sessionHandler;
    }

    public void connect() throws KandyIllegalArgumentException {
        // A null URI means the socket settings, host, port or access token was missing;
        // buildServerURI has already logged which one.
        URI serverURI = buildServerURI();
        if(serverURI == null) {
            throw new KandyIllegalArgumentException("Invalid server address, few params is missing");
        }

        KandyLog.d(TAG, "connect: "+ serverURI.getPath());
        // The manager is registered before the socket is created and connected, so it receives the
        // callbacks of this opening.
        socket = new WebSocketClient(serverURI);
        socket.addListener(this);
        socket.create();
        socket.connect();

        //create all handlers
        if(sessionHandler != null) {
            sessionHandler.removeListener(this);
            sessionHandler.destroy();
            sessionHandler = null;
        }

        // The watchdog pings the new socket using the configured timeout and interval; it is
        // resumed only from onSocketConnected.
        sessionHandler = new VariableWatchdog(
                socket,
                new WatchdogScheduler(),
                new PingMessage(),
                getConnectTimeoutMs(),
                getPingIntervalMs()
        );

        sessionHandler.addListener(this);
    }

    private URI buildServerURI() {
        CallSettings socketConfigurationData = KandyCore.getInstance().getModules().getConfig().getSettings().getSocketConfig();

        if (socketConfigurationData == null) {
            KandyLog.e(TAG, "buildServerURI:  socketConfigurationData is NULL");
            return null;
        }

        String host = socketConfigurationData.getLabel();
        if (host == null) {
            KandyLog.e(TAG, "buildServerURI:  host is NULL");
            return null;
        }

        int port = socketConfigurationData.getTimeout();
        if (port == 0) {
            KandyLog.e(TAG, "buildServerURI:  port is 0");
            return null;
        }

        String scheme = "ws";
        if(socketConfigurationData.isActive()) {
            scheme = "wss";
        }
        String url = scheme+"://" + host + ":" + port;

        // The user access token is mandatory, while the two device ids are added without any null
        // check.
        String accessToken = RequestUtils.getAccessToken2(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "buildServerURI:  invalid accessToken");
            return null;
        }

        String kandyDeviceId = KandyCore.getInstance().getAuthManager().getSession().getKandyDeviceId();

        String nativeDeviceId = KandyCore.getInstance().getAuthManager().getSession().getNativeDeviceId();

        QueryParams params = new QueryParams();
        params.add("user_access_token", accessToken);
        params.add("client_sw_version", "1.6.160");
        params.add("client_sw_type", DeviceInfo.getInstance().getDeviceIdentity().getClientType().toLowerCase(Locale.US));
        params.add("device_id", kandyDeviceId);
        params.add("device_native_id", nativeDeviceId);
        params.add("data_type", DataType.PUSH_ONLY.toString());

        String encodedParams = params.encode();
        url = url+"?"+encodedParams;

        // the query holds the access token, so only the address part is logged
        KandyLog.d(TAG, "buildServerURI:  "+url.substring(0, url.indexOf('?')));

        return URI.create(url);
    }

    public void disconnect() {
        // The listener is removed before disconnecting, so the old socket's close does not reach
        // onSocketDisconnected and start another reconnect.
        if(socket != null) {
            socket.removeListener(this);
            socket.disconnect();
            socket = null;
        }

        // Destroying the watchdog stops pings to a socket that no longer exists; the reconnect
        // scheduler is left as it is.
        if(sessionHandler != null) {
            sessionHandler.removeListener(this);
            sessionHandler.destroy();
            sessionHandler = null;
        }
    }

    /**
     * Every reconnect trigger funnels here; the scheduler decides the delay or aborts after its
     * sequence runs out.
     */
    public void scheduleReconnect() {
        KandyLog.d(TAG, "reconnect: ");

        if (reconnectScheduler != null) {
            reconnectScheduler.scheduleReconnectAttempt(this);
        } else {
            KandyLog.w(TAG, "reconnect:  ignore reconnect event cause manager isn't initialized yet");
        }
    }

    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    @Override
    public void onMessagesReceived(ArrayList<IKandyEvent> events) {
        KandyLog.d(TAG, "onMessagesReceived: events: "+events);

        // Events go to the message handler first, then to each registered listener.
        messageHandler.handleEvents(events, null);
        if(listeners != null) {
            for(SocketListener l : listeners) {
                l.onMessagesReceived(events);
            }
        }
    }

    @Override
    public void onSocketConnected() {
        KandyLog.d(TAG, "onSocketConnected: ");
        // A successful open ends the failure sequence, so the next drop starts again at 50 ms; the
        // watchdog begins pinging only now.
        reconnectScheduler.resetRetryCounter();
        sessionHandler.resume();

        if(listeners != null) {
            for(SocketListener l : listeners) {
                l.onSocketConnected();
            }
        }
    }

    @Override
    public void onSocketDisconnected(int code, String reason, boolean remote) {
        KandyLog.e(TAG, "onSocketDisconnected: code: " + code + " reason: " + reason + " remote: " + remote);
        // The reconnect is scheduled before listeners hear of the close.
        scheduleReconnect();

        if(listeners != null) {
            for(SocketListener l : listeners) {
                l.onSocketDisconnected(code, reason, remote);
            }
        }
    }

    @Override
    public void onSocketFailed(Exception error) {
        KandyLog.e(TAG, "onSocketFailedWithError: error: "+ error);
        // Same path as a close: schedule a reconnect, then notify listeners.
        scheduleReconnect();

        if(listeners != null) {
            for(SocketListener l : listeners) {
                l.onSocketFailed(error);
            }
        }
    }

    @Override
    public void onConnectivityChange(NetworkInfo networkInfo) {
        KandyLog.w(TAG, "onConnectivityChange: networkInfo: "+ networkInfo);

        // Only a connected network triggers anything; the counter is reset first, so a restored
        // network gets the 50 ms delay instead of continuing a long back-off.
        if(NetworkChangeReceiver.isConnected(networkInfo)) {
            if(reconnectScheduler != null) {
                reconnectScheduler.resetRetryCounter();
            }
            scheduleReconnect();
        }
    }

    @Override
    public void onPingFailed() {
        KandyLog.e(TAG, "onPingFailed: ");
        // A failed ping counts as a lost connection and enters the same reconnect sequence as a
        // socket close.
        scheduleReconnect();
    }

    @Override
    public void onPingSuccess() {
        KandyLog.d(TAG, "onPingSuccess: ");
        // A ping answer shows the link works, so the failure count restarts.
        reconnectScheduler.resetRetryCounter();
    }

    @Override
    public void onReconnectAttempt() {
        KandyLog.d(TAG, "onReconnectAttempt: ");

        // Reconnects only when power saver is off and the connection manager reports call settings
        // that are enabled; otherwise the attempt is logged and dropped with no new one scheduled.
        boolean isPowerSaverEnable = KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable();
        boolean isEnabled = ConnectionManager.getInstance().getConnectionManager().getCallSettings() != null &&
                ConnectionManager.getInstance().getConnectionManager().getCallSettings().isEnabled();
        if(!isPowerSaverEnable && isEnabled) {
            // The old socket is torn down before the network check, so with no network the manager
            // stays disconnected until onConnectivityChange schedules again.
            disconnect();

            boolean isConnected = NetworkMonitor.getInstance().isConnected();
            if(!isConnected){
                KandyLog.w(TAG, "onReconnectAttempt:  we decline the reconnect attempt cause NO internet connection: "+isConnected);
                return;
            }
            try {
                // If connect throws because settings or the token are missing, nothing reschedules
                // from here.
                connect();
            } catch (KandyIllegalArgumentException e) {
                // what should we do in case exception appear? Ignore or panic?
                KandyLog.e(TAG, "reconnect:  "+e.getLocalizedMessage(), e);
            }
        } else {
            KandyLog.w(TAG, "onReconnectAttempt:  we decline the reconnect attempt cause isPowerSaverEnable: "+isPowerSaverEnable+", or isEnabled: "+isEnabled);
        }
    }

    @Override
    public void onReconnectAborted() {
        KandyLog.e(TAG, "onReconnectAborted: ");
        // After the last scheduled attempt the connection is left closed; a connectivity change or
        // a power saver switch can start it again.
        disconnect();
    }

    protected int getConnectTimeoutMs() {
        // The config value is taken as seconds, so 10 becomes 10000 ms; connect calls this only
        // after buildServerURI has found the socket config non-null.
        return KandyCore.getInstance().getModules().getConfig().getSettings().getSocketConfig().getPriority() * 1000;
    }

    protected int getPingIntervalMs() {
        // Ping interval, also converted from seconds: 30 becomes 30000 ms.
        return KandyCore.getInstance().getModules().getConfig().getSettings().getSocketConfig().getBitrate() * 1000;
    }

    public void onPowerSaverChange(boolean isPowerSavingModeEnabled) {
        KandyLog.d(TAG, "onPowerModeSettingsChange: powerSavingModeEnabled: "+isPowerSavingModeEnabled);

        // Turning power saver on closes the socket; a pending reconnect task still fires, but
        // onReconnectAttempt declines it while the global power saver setting reads enabled.
        if(isPowerSavingModeEnabled) {
            disconnect();
        } else if(!isWebSocketConnected()){
            try {
                // Turning it off starts a fresh scheduler with a zero count before connecting, so
                // later drops get the full back-off sequence.
                initReconnectScheduler();
                connect();
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "onPowerModeSettingsChange: faild to reconnect:" + e.getLocalizedMessage());
            }
        }
    }

    public boolean isWebSocketConnected() {
        // False after disconnect, since socket is set to null there.
        boolean isConnected = (socket != null) && socket.isOpen();
        KandyLog.d(TAG, "isWebSocketConected: " + isConnected);
        return isConnected;
    }
}
