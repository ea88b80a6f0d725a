/*
 * Routes login, reconnect, logout and state queries to the core's ROUTE and CONNECT modules, and
 * passes their notifications on. Plain queries and callbacks go straight to the ROUTE module's
 * access service. The reconnect and token flows are different: they first get a SessionConfig from
 * the CONNECT module, or for reconnect from the cached server configuration. cacheConnectResponse
 * stores it in the session, and then the flow starts the web socket if allowed, attaches a network
 * listener, unregisters through CONNECT and ends with the access module's connect using the
 * caller's listener. The networkListener field and the cached server configuration are shared
 * state: both are set by those flows and cleared by logout (release clears only the listener).
 */
package com.ixroto.kandy.route.call;

import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.analytics.settings.CallConfig;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.analytics.settings.MediaConfig;
import com.ixroto.kandy.analytics.settings.ReportingState;
import com.ixroto.kandy.analytics.settings.SessionConfig;
import com.ixroto.kandy.connect.response.ConnectResponseHandler;
import com.ixroto.kandy.connect.response.ConnectResponseListener;
import com.ixroto.kandy.connect.service.ConnectService;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.network.NetworkChangeListener;
import com.ixroto.kandy.network.NetworkReachability;
import com.ixroto.kandy.service.ModuleType;
import com.ixroto.kandy.websocket.WebSocketConnectionManager;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;

import org.json.JSONObject;

/**
 * Singleton responsible on base route services. It's based on KandyCore and uses connect and route modules to provide the service.
 * Methods provided to login, logout and to get login state. This class also responsible on receiving connection and login state.
 */
public final class RouteRegistrationCoreService implements KandyConnectServiceNotificationListener, ConnectService {

    private static final String TAG = "RouteRegistrationCoreService";
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static RouteRegistrationCoreService instance = null;

    /**
     * Non-null only while registered with NetworkReachability. The connect flows set it only when
     * null, so repeated logins keep a single registration. logout and release remove it and reset
     * it to null, so the next successful flow registers it again.
     */
    ConnectivityListener networkListener;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private RouteRegistrationCoreService() {
        KandyLog.d(TAG, "initialize RouteRegistrationCoreService");
    }

    /**
     * Synchronized so that two threads calling it for the first time still create only one
     * instance.
     */
    public static synchronized RouteRegistrationCoreService getInstance() {
        if (instance == null) {
            instance = new RouteRegistrationCoreService();
        }
        return instance;
    }

    @Override
    public void addConnectionListener(KandyConnectServiceNotificationListener listener) {
        // Registers with both modules so the listener hears notifications from either one;
        // removeConnectionListener must undo both registrations.
        KandyCore.getInstance().getModule(ModuleType.CONNECT).getAccessService().addConnectionListener(listener);
        KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService().addConnectionListener(listener);
    }

    @Override
    public void removeConnectionListener(KandyConnectServiceNotificationListener listener) {
        // Mirrors addConnectionListener, so a listener added through this class is removed from
        // both modules.
        KandyCore.getInstance().getModule(ModuleType.CONNECT).getAccessService().removeConnectionListener(listener);
        KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService().removeConnectionListener(listener);
    }

    @Override
    public void connect(KandyRecord record, String password, KandyLoginResponseListener listener) {
        // Goes straight to the ROUTE module without the CONNECT step, so no SessionConfig is
        // cached and no network listener is added on this path.
        KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService().connect(record, password, listener);
    }

    @Override
    public void logout(KandyLogoutResponseListener listener) {
        // The network listener is detached first, so network changes after logout no longer
        // trigger unregister calls through the CONNECT module.
        if (networkListener != null) {
            NetworkReachability.getInstance().removeListener(networkListener);
            networkListener = null;
        }
        WebSocketConnectionManager.getInstance().onPowerModeSettingsChange(true);
        // The login reply cached for reconnects is dropped, so the next login goes to the server.
        KandyCore.getInstance().getSessionManager().setServerConfiguration(null);
        // Runs after local state is cleared; the caller's listener gets its result only from the
        // ROUTE module.
        KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService().logout(listener);
    }

    @Override
    public KandyRegistrationState getRegistrationState() {
        // Read from the ROUTE module, not CONNECT, so it reflects registration as the ROUTE access
        // service tracks it.
        return KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService().getRegistrationState();
    }

    @Override
    public KandyConnectionState getConnectionState() {
        return KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService().getConnectionState();
    }

    @Override
    public void reconnect(final KandyRecord record, final String password, final KandyLoginResponseListener listener) {
        // Server path. On success it caches the response, stores the credentials and starts the
        // web socket. It then hands off to the access module's connect, so the caller's listener
        // hears either that connect's result or the CONNECT failure.
        ConnectResponseListener callback = new ConnectResponseListener() {
            @Override
            public void onResponse(SessionConfig response) {
                KandyLog.d(TAG, "onConnectSucceeded: init configuratoin recived ");
                cacheConnectResponse(response);
                // update session data
                KandyCore.getInstance().getSessionManager().getUser().setUser(record.getUserName());
                KandyCore.getInstance().getSessionManager().getUser().setPassword(password);
                // These run after cacheConnectResponse, so the record's user name, URI and the
                // given password override any user values the response carried.
                KandyCore.getInstance().getSessionManager().getUser().setUserId(record.getUri());

                // The settings JSON goes to the CONNECT module's listener, not the ROUTE one.
                onServerConfigurationReceived(response.getSettingsJson());
                // isEnabled reads the MediaConfig that cacheConnectResponse just stored; that
                // method keeps the old MediaConfig if the response has none. With power saver off
                // and an active config, the socket is started. With power saver on, it is skipped
                // whatever the config says.
                boolean isPowerSaverEnable = KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable();
                boolean isEnabled = getInstance().getSession().getWebSocketConfiguration() != null && getInstance().getSession().getWebSocketConfiguration().isActive();
                KandyLog.d(TAG, "handleWebSocket:  isPowerSaverEnable:" + isPowerSaverEnable + " isEnabled:" + isEnabled);
                if (!isPowerSaverEnable && isEnabled) {
                    try {
                        // The isConnected check avoids resetting the reconnect strategy on a
                        // socket that is already up.
                        if (!WebSocketConnectionManager.getInstance().isConnected()) {
                            WebSocketConnectionManager.getInstance().initReconnectStrategy();
                            WebSocketConnectionManager.getInstance().connect();
                        }
                    } catch (KandyIllegalArgumentException iae) {
                        // A socket setup error is only logged; login continues to the final
                        // connect.
                        KandyLog.e(TAG, "onLoginSucceeded:  " + iae.getLocalizedMessage(), iae);
                    }
                }
                // The null check keeps one listener even when reconnect runs many times.
                if (networkListener == null) {
                    networkListener = new ConnectivityListener();
                    NetworkReachability.getInstance().addListener(networkListener);
                }
                // Unregisters through the CONNECT module with no listener, so its outcome is not
                // observed here.
                unregister(null);
                // Of the two reconnect paths, only this server path queues a REGISTRATION report
                // before the final connect.
                Report reportRegistration = new Report(ReportType.REGISTRATION, ClientAction.KANDY_CONNECTED);
                KandyCore.getInstance();
                KandyServices.getEngine().addReport(reportRegistration);
                // Final step. From here the caller's listener receives the access module's result.
                KandyCore.getInstance().getModules().getAccessModule().connect(record, password, listener);
            }

            @Override
            public void onLoginSucceeded() {

            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                // The listener may be null. The CONNECT module's code and message are passed on
                // unchanged.
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }
        };
        // This is the settings JSON that cacheConnectResponse stored from an earlier response;
        // logout sets it to null.
        JSONObject subscriptionParams = KandyCore.getInstance().getSessionManager().getServerConfiguration();
        if (subscriptionParams == null) {
            KandyCore.getInstance().getModule(ModuleType.CONNECT).getAccessService().reconnect(record, password, callback);
            return;
        }
        // cached subscription parameters are applied first; the connect module reconnects in the background
        ConnectResponseListener reportCallback = new ConnectResponseListener() {
            @Override
            public void onResponse(SessionConfig response) {
                // Background refresh. Its response re-caches the configuration and credentials,
                // but it neither starts the socket nor calls connect. Its failures are only
                // logged, and the caller's listener never hears of it.
                KandyCore.getInstance().getModule(ModuleType.CONNECT).getAccessService().reconnect(record, password, new ConnectResponseListener() {
                    @Override
                    public void onResponse(SessionConfig response) {
                        KandyLog.d(TAG, "onLoginSucceeded: response: " + response);
                        cacheConnectResponse(response);
                        // update session data
                        KandyCore.getInstance().getSessionManager().getUser().setUser(record.getUserName());
                        KandyCore.getInstance().getSessionManager().getUser().setPassword(password);
                        KandyCore.getInstance().getSessionManager().getUser().setUserId(record.getUri());

                        onServerConfigurationReceived(response.getSettingsJson());
                    }

                    @Override
                    public void onLoginSucceeded() {
                        KandyLog.d(TAG, "onLoginSucceeded: ");
                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                    }
                });
                KandyLog.d(TAG, "onRequestSuccess: response: " + response);
                // The cached response is applied in the same order as on the server path: cache,
                // credentials, configuration, socket, network listener, unregister, connect.
                cacheConnectResponse(response);
                // update session data
                KandyCore.getInstance().getSessionManager().getUser().setUser(record.getUserName());
                KandyCore.getInstance().getSessionManager().getUser().setPassword(password);
                KandyCore.getInstance().getSessionManager().getUser().setUserId(record.getUri());

                onServerConfigurationReceived(response.getSettingsJson());
                boolean isPowerSaverEnable = KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable();
                boolean isEnabled = getInstance().getSession().getWebSocketConfiguration() != null && getInstance().getSession().getWebSocketConfiguration().isActive();
                KandyLog.d(TAG, "handleWebSocket:  isPowerSaverEnable:" + isPowerSaverEnable + " isEnabled:" + isEnabled);
                if (!isPowerSaverEnable && isEnabled) {
                    try {
                        if (!WebSocketConnectionManager.getInstance().isConnected()) {
                            WebSocketConnectionManager.getInstance().initReconnectStrategy();
                            WebSocketConnectionManager.getInstance().connect();
                        }
                    } catch (KandyIllegalArgumentException iae) {
                        KandyLog.e(TAG, "onLoginSucceeded:  " + iae.getLocalizedMessage(), iae);
                    }
                }
                if (networkListener == null) {
                    networkListener = new ConnectivityListener();
                    NetworkReachability.getInstance().addListener(networkListener);
                }
                unregister(null);
                // Runs at once with the cached configuration; it does not wait for the background
                // refresh started above.
                KandyCore.getInstance().getModules().getAccessModule().connect(record, password, listener);
            }

            @Override
            public void onLoginSucceeded() {

            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                // If the cached configuration cannot be used, the full server path runs, so the
                // caller still gets a result.
                KandyCore.getInstance().getModule(ModuleType.CONNECT).getAccessService().reconnect(record, password, callback);
            }
        };
        // The cached JSON is parsed into a SessionConfig and handed to reportCallback.
        new ConnectResponseHandler(reportCallback).parseResponse2(subscriptionParams);
    }

    @Override
    public void loginWithToken(String accessToken, final KandyLoginResponseListener listener) {
        ConnectResponseListener callback = new ConnectResponseListener() {
            @Override
            public void onResponse(SessionConfig response) {
                KandyLog.d(TAG, "onConnectSucceeded: init configuratoin recived ");
                // The response must be cached before the credentials are read below, because user
                // ID and password come from the session.
                cacheConnectResponse(response);
                onServerConfigurationReceived(response.getSettingsJson());
                boolean isPowerSaverEnable = KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable();
                boolean isEnabled = getInstance().getSession().getWebSocketConfiguration() != null && getInstance().getSession().getWebSocketConfiguration().isActive();
                KandyLog.d(TAG, "handleWebSocket:  isPowerSaverEnable:" + isPowerSaverEnable + " isEnabled:" + isEnabled);
                if (!isPowerSaverEnable && isEnabled) {
                    try {
                        if (!WebSocketConnectionManager.getInstance().isConnected()) {
                            WebSocketConnectionManager.getInstance().initReconnectStrategy();
                            WebSocketConnectionManager.getInstance().connect();
                        }
                    } catch (KandyIllegalArgumentException iae) {
                        KandyLog.e(TAG, "onLoginSucceeded:  " + iae.getLocalizedMessage(), iae);
                    }
                }
                if (networkListener == null) {
                    networkListener = new ConnectivityListener();
                    NetworkReachability.getInstance().addListener(networkListener);
                }
                unregister(null);

                KandyRecord kandyRecord = null;
                try {
                    // If the stored user ID is not accepted by the KandyRecord constructor, the
                    // listener gets code 2002 with that message and the final connect is skipped.
                    String userName = Kandy.getSession().getKandyUser().getUserId();
                    kandyRecord = new KandyRecord(userName);
                } catch (KandyIllegalArgumentException exception) {
                    KandyLog.e(TAG, "onLoginSucceeded:  " + exception.getLocalizedMessage(), exception);
                    if (listener != null) {
                        listener.onRequestFailed(2002, "invalid user or password");
                    }
                    return;
                }
                String password = Kandy.getSession().getKandyUser().getPassword();
                // A REGISTRATION report is queued, as on the reconnect server path, but built with
                // an extra null argument.
                Report reportRegistration = new Report(ReportType.REGISTRATION, ClientAction.KANDY_CONNECTED, null);
                KandyCore.getInstance();
                KandyServices.getEngine().addReport(reportRegistration);
                KandyCore.getInstance().getModules().getAccessModule().connect(kandyRecord, password, listener);
            }

            @Override
            public void onLoginSucceeded() {

            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                // Failures from the CONNECT module are passed on as they are; with a null listener
                // they are dropped.
                if (listener != null)
                    listener.onRequestFailed(responseCode, err);
            }
        };
        KandyCore.getInstance().getModule(ModuleType.CONNECT).getAccessService().loginWithToken(accessToken, callback);
    }

    /**
     * Copies a SessionConfig into the session manager, the ROUTE session and global settings. Each
     * section is applied only if present, so a missing section keeps its previous values. A null
     * response changes nothing, including the cached server configuration.
     */
    private void cacheConnectResponse(SessionConfig response) {
        if (response == null) {
            KandyLog.e(TAG, "cacheConnectResponse: response: " + response + " is NULL");
            return;
        }
        // The domain's access token and name are copied only when the response carries a domain.
        KandyDomain domain = response.getDomain();
        if (domain != null) {
            KandyCore.getInstance().getSessionManager().getDomain().setAccessToken(domain.getAccessToken());
            KandyCore.getInstance().getSessionManager().getDomain().setName(domain.getName());
        }
        KandyUser user = response.getUser();
        // All five user fields are overwritten together from the response's user.
        if (user != null) {
            KandyCore.getInstance().getSessionManager().getUser().setAccessToken(user.getAccessToken());
            KandyCore.getInstance().getSessionManager().getUser().setKandyDeviceId(user.getKandyDeviceId());
            KandyCore.getInstance().getSessionManager().getUser().setUser(user.getUser());
            KandyCore.getInstance().getSessionManager().getUser().setPassword(user.getPassword());
            KandyCore.getInstance().getSessionManager().getUser().setUserId(user.getUserId());
        }
        // update server config
        KandyCore.getInstance().getSessionManager().setServerConfiguration(response.getSettingsJson());

        // CallConfig and MediaConfig go to the ROUTE module's session, which getSession returns;
        // the web socket check in the connect flows reads MediaConfig from there.
        CallConfig configuration = response.getCallConfig();
        if (configuration != null) {
            getSession().setConfiguration(configuration);
        }

        MediaConfig webSocketConfiguration = response.getMediaConfig();
        if (webSocketConfiguration != null) {
            getSession().setWebSocketConfiguration(webSocketConfiguration);
        }

        // One ReportingState sets four settings. isEnabled sets the flag that release reads to
        // decide whether to turn on power saver. The settings are re-serialized to JSON for the
        // report filter. isDebugMode and isSendingAllowed set call and chat options.
        ReportingState reportingState = response.getReportingState();
        if (reportingState != null) {
            KandyGlobalSettingsImpl.getInstance().setWakeupDestinationBeforeCallEnabled(reportingState.isEnabled());
            KandyCore.getInstance();
            KandyServices.getEngine().getReportFilter().initFromJson(reportingState.getSettings().toJson());
            KandyCore.getInstance().getModules().getCallModule().getCallSettings().setCallTerminationPushEnabled(reportingState.isDebugMode());
            KandyCore.getInstance().getModules().getChatModule().getSettings().setSmsInviteEnabled(reportingState.isSendingAllowed());
        }
    }

    /**
     * Each state callback casts the ROUTE access service to the listener interface and forwards to
     * it. If that service does not implement the interface, a ClassCastException is thrown.
     */
    @Override
    public void onConnectionStateChanged(KandyConnectionState state) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService()).onConnectionStateChanged(state);
    }

    @Override
    public void onRegistrationStateChanged(KandyRegistrationState state) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService()).onRegistrationStateChanged(state);
    }

    @Override
    public void onInvalidUser(String err) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService()).onInvalidUser(err);
    }

    @Override
    public void onSessionExpired(String err) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService()).onSessionExpired(err);
    }

    @Override
    public void onSDKNotSupported(String err) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService()).onSDKNotSupported(err);
    }

    @Override
    public void onCertificateError(String err) {
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService()).onCertificateError(err);
    }

    /**
     * Returns the ROUTE module's settings, which cacheConnectResponse writes CallConfig and
     * MediaConfig into.
     */
    @Override
    public KandyAccessSettings getSession() {
        return KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService().getSession();
    }

    @Override
    public void unregister(KandyResponseListener listener) {
        KandyCore.getInstance().getModule(ModuleType.CONNECT).getAccessService().unregister(listener);
    }


    @Override
    public void release() {
        KandyLog.d(TAG, "goToSleep:  ");
        KandyCore.getInstance().getModule(ModuleType.ROUTE).getAccessService().release();
        if (KandyGlobalSettingsImpl.getInstance().isWakeupDestinationBeforeCallEnabled()) {
            KandyGlobalSettingsImpl.getInstance().setPowerSaverEnable(true);
        }
        // The listener is dropped here too, so network changes after release trigger no unregister
        // calls.
        if (networkListener != null) {
            NetworkReachability.getInstance().removeListener(networkListener);
            networkListener = null;
        }
    }

    @Override
    public void onServerConfigurationReceived(JSONObject jsonObject) {
        KandyLog.d(TAG, "onServerConfigurationReceived:  ");
        ((KandyConnectServiceNotificationListener) KandyCore.getInstance().getModule(ModuleType.CONNECT).getAccessService()).onServerConfigurationReceived(jsonObject);
    }

    /**
     * On each non-null network change, it unregisters through the CONNECT module. A null
     * networkInfo is ignored, and results are only logged.
     */
    final class ConnectivityListener implements NetworkChangeListener {
        @Override
        public void onNetworkChanged(NetworkInfo networkInfo) {
            KandyLog.d(TAG, "onConnectivityChange: networkInfo: " + networkInfo);
            if (networkInfo != null) {
                unregister(new KandyResponseListener() {
                    @Override
                    public void onRequestSucceded() {
                        KandyLog.d(TAG, "onRequestSucceded: ");
                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                    }
                });
            }
        }
    }

}
