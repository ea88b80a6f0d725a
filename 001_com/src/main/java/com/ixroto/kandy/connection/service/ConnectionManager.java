/*
 * Acts as a process-wide singleton that fronts two connection services taken from KandyCore
 * modules, ServiceType.KANDY and ServiceType.SPIDER. Listener changes go to both services, while
 * login, logout, state and socket notifications go to SPIDER, and connect, deregister and server
 * configuration go to KANDY. A session or token login takes a parsed UserSession and copies its
 * domain, user, configuration, call settings and flags into the auth manager and global settings.
 * It may then start the web socket, registers one network listener, deregisters, and finishes with
 * a login through getModules(). The connectivityListener field is the shared state: it is created
 * by the first parsed response and cleared by logout or disconnect.
 */
package com.ixroto.kandy.connection.service;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.connection.ServiceType;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.eventhandling.KandyEventDispatcher;
import com.ixroto.kandy.c.c.connection.api.ConnectionApi;
import com.ixroto.kandy.login.parser.LoginResponseParser;
import com.ixroto.kandy.login.parser.ParsedLoginListener;
import com.ixroto.kandy.config2.CallSettings;
import com.ixroto.kandy.config2.ClientConfigurator;
import com.ixroto.kandy.config2.ServerConfig;
import com.ixroto.kandy.config2.StateFlags;
import com.ixroto.kandy.config2.UserSession;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.connectivity.NetworkMonitor;
import com.ixroto.kandy.device.connectivity.NetworkStateListener;
import com.ixroto.kandy.realtime.SocketConnectionManager;

import org.json.JSONObject;

/**
 * This class for managing registration procedures, listening to notifications on the current state
 * of the connection and creating an appropriate interface for the logical aspects of the entire
 * Connection process.
 */
public class ConnectionManager
implements KandyConnectServiceNotificationListener, ConnectionApi {

    /**
     * Log tag; every log line in this class uses the simple class name.
     */
    private static final String TAG = ConnectionManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and never reset, so the same object lives for the whole
     * process.
     */
    private static ConnectionManager instance = null;
    /**
     * Null until a login response has been handled; logout and disconnect unregister it and set it
     * back to null, so the null checks elsewhere prevent a second registration with
     * NetworkMonitor.
     */
    private ConnectivityListener connectivityListener;

    /**
     * Factory method, instantiates <code>ConnectionManager</code> once and return the same
     * instance of <code>ConnectionManager</code> always.
     *
     * @return Instance of ConnectionManager
     */
    public static synchronized ConnectionManager getInstance() {
        // The method is synchronized on the class, so two first calls racing here still create
        // only one instance.
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Private constructor must not be used outside this class. User should use
     * <code>getInstance()</code> method to retrieve instance of ConnectionManager.
     */
    private ConnectionManager() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    @Override
    public void addListener(KandyConnectServiceNotificationListener listener) {
        // The listener is added to both services so it hears events from either; removeListener
        // below mirrors this, and both calls are needed to detach it fully.
        KandyCore.getInstance().getModule(ServiceType.KANDY).getConnectionService()
        .addListener(listener);
        KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService()
        .addListener(listener);
    }

    @Override
    public void removeListener(KandyConnectServiceNotificationListener listener) {
        KandyCore.getInstance().getModule(ServiceType.KANDY).getConnectionService()
        .removeListener(listener);
        KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService()
        .removeListener(listener);
    }

    @Override
    public void login(KandyRecord record,
            String accessToken,
            String cloudToken,
            KandyLoginResponseListener listener) {
        // Plain login goes straight to SPIDER: it caches no response, starts no socket and
        // registers no connectivity listener, unlike loginWithSession and loginWithToken.
        KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService().login(record, accessToken,
                cloudToken, listener);
    }

    @Override
    public void logout(KandyLogoutResponseListener listener) {
        // The listener is unregistered before the field is cleared, so a network change after
        // logout no longer triggers a deregister.
        if (connectivityListener != null) {
            NetworkMonitor.getInstance().unregisterListener(connectivityListener);
            connectivityListener = null;
        }
        // Passes true to the socket manager's power-saver hook before the SPIDER logout is
        // requested.
        SocketConnectionManager.getInstance().onPowerSaverChange(true);
        KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService()
        .logout(listener);
        // The cached user becomes a fresh empty KandyUser, so a later cacheConnectResponse writes
        // its fields into this new object and no value from the previous session carries over.
        KandyCore.getInstance().getAuthManager().setKandyUser(new KandyUser());
    }

    @Override
    public KandyConnectionState getConnectionState() {
        // Only SPIDER's state is reported; the KANDY service's state is not consulted.
        return KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService()
        .getConnectionState();
    }

    /**
     * Connects to Kandy with the given record and session id. If cached credentials exist they are
     * parsed first; otherwise the connect request is sent directly.
     */
    @Override
    public void loginWithSession(final KandyRecord record,
                                 final String accessToken,
                                 String cloudToken,
                                 final KandyLoginResponseListener listener) {

        // If sessionId is empty use the sessionId of a pending event, if any, otherwise use the given one
        IKandyEvent pendingEvent = AnalyticsReporter.getInstance().findAnyPendingEvent();
        // Example: cloudToken "" with a pending event gives that event's session id; cloudToken
        // "abc" gives "abc" whether or not an event exists; null with no pending event passes null
        // through.
        final String sessionId =
            (TextUtils.isEmpty(cloudToken) && pendingEvent != null) ?
                KandyEventDispatcher.getSessionId(pendingEvent) :
                cloudToken;
        // Evaluates the same condition as the choice above, so the log line always matches the
        // session id actually picked.
        KandyLog.d(TAG, (TextUtils.isEmpty(cloudToken) && pendingEvent != null) ?
                "connect: sessionId in api parameter is empyt or null, will set from pending call event" :
                "connect: will use sessionId from api parameter");

        // Handles the response of a direct connect, and is also the fallback when parsing the
        // cached credentials fails.
        final ParsedLoginListener parsedListener = new ParsedLoginListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                // The caller's listener may be null; failures are then only logged.
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            // Left empty on purpose: all the work runs in onResponseParsed.
            @Override
            public void onLoginSucceeded() {
                // Donothing
            }

            @Override
            public void onResponseParsed(UserSession response)
            {
                KandyLog.d(TAG, "onConnectSucceeded: init configuratoin recived ");
                // Caching has to come first, because it stores the response's call settings
                // through getConnectionManager(), the same getter the socket check below reads.
                cacheRecordResponse(record, accessToken, response);
                onServerConfigurationReceived(response.getJson());
                // The socket starts only when power saver is off and call settings exist and are
                // enabled; with power saver on, no socket is started even if the settings are
                // enabled.
                boolean isSource = KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable();
                boolean isWebSocketActive = false;
                // The null test keeps isEnabled from being called when no call settings have been
                // stored.
                boolean web = ConnectionManager.getInstance().getConnectionManager()
                .getCallSettings() != null;
                if (web) {
                    isWebSocketActive = ConnectionManager.getInstance().getConnectionManager()
                    .getCallSettings().isEnabled();
                }
                if (!isSource && isWebSocketActive) {
                    try {
                        // An already connected socket is left alone; otherwise the reconnect
                        // scheduler is set up before connect is called.
                        if (!SocketConnectionManager.getInstance().isWebSocketConnected()) {
                            SocketConnectionManager.getInstance().initReconnectScheduler();
                            SocketConnectionManager.getInstance().connect();
                        }
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                    }
                }
                // register network connectivity listener
                if (connectivityListener == null) {
                    connectivityListener = new ConnectivityListener();
                    NetworkMonitor.getInstance().registerListener(connectivityListener);
                }
                // Deregisters on the KANDY service with no result callback before the final login.
                deregister(null);
                KandyCore.getInstance().getHelper().onConnected();
                // The caller's listener is passed on here; until this point it has heard only
                // failures.
                KandyCore.getInstance().getModules().getConnectionService().login(record, accessToken, sessionId, listener);
            }
        };

        // Whether cached credentials exist decides between parsing them locally and connecting
        // straight away.
        JSONObject credentials = KandyCore.getInstance().getAuthManager().getCredentials();

        // With no cached credentials, the fresh connect's response goes to parsedListener.
        if (credentials == null) {
            KandyCore.getInstance().getModule(ServiceType.KANDY).getConnectionService().connect(record,
                    accessToken, sessionId, parsedListener);
        } else {
            // Parse first
            (new LoginResponseParser(new ParsedLoginListener() {
                @Override
                public void onResponseParsed(UserSession response) {
                    // The refresh connect is issued before the cached result is applied; its own
                    // handler only re-caches and forwards the configuration.
                    connectWithKandy();
                    KandyLog.d(TAG, "onRequestSuccess: response: " + response);
                    // From here the steps match parsedListener.onResponseParsed, applied to the
                    // cached response.
                    cacheRecordResponse(record, accessToken, response);
                    onServerConfigurationReceived(response.getJson());
                    boolean isSource = KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable();
                    boolean isWebSocketActive = false;
                    boolean web = ConnectionManager.getInstance().getConnectionManager()
                    .getCallSettings() != null;
                    if (web) {
                        isWebSocketActive = ConnectionManager.getInstance().getConnectionManager()
                        .getCallSettings().isEnabled();
                    }
                    // Same socket rule as above: power saver off and call settings enabled.
                    if (!isSource && isWebSocketActive) {
                        try {
                            if (!SocketConnectionManager.getInstance().isWebSocketConnected()) {
                                SocketConnectionManager.getInstance().initReconnectScheduler();
                                SocketConnectionManager.getInstance().connect();
                            }
                        } catch (KandyIllegalArgumentException e) {
                            KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                        }
                    }
                    // register network connectivity listener
                    if (connectivityListener == null) {
                        connectivityListener = new ConnectivityListener();
                        NetworkMonitor.getInstance().registerListener(connectivityListener);
                    }
                    deregister(null);
                    KandyCore.getInstance().getHelper().onConnected();
                    // The final login uses the session id chosen at the top of the method.
                    KandyCore.getInstance().getModules().getConnectionService().login(record, accessToken, sessionId, listener);
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                    // When parsing fails, the caller still gets a login through a direct connect,
                    // handled by parsedListener.
                    KandyCore.getInstance().getModule(ServiceType.KANDY).getConnectionService()
                    .connect(record, accessToken, sessionId, parsedListener);
                }

                @Override
                public void onLoginSucceeded() {
                    // Donothing
                }

                // Failures of this refresh connect are only logged and never reach the caller's
                // listener. Its success re-caches the record and forwards the configuration, but
                // does not start the socket or log in again.
                private void connectWithKandy() {
                    //Connect with Kandy server
                    KandyCore.getInstance().getModule(ServiceType.KANDY).getConnectionService()
                    .connect(record, accessToken, sessionId, new ParsedLoginListener() {
                        @Override
                        public void onRequestFailed(int responseCode, String err) {
                            KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                        }

                        @Override
                        public void onLoginSucceeded() {
                            KandyLog.d(TAG, "onLoginSucceeded: ");
                        }

                        @Override
                        public void onResponseParsed(UserSession response) {
                            KandyLog.d(TAG, "onLoginSucceeded: response: " + response);
                            cacheRecordResponse(record, accessToken, response);
                            onServerConfigurationReceived(response.getJson());
                        }
                    });
                }
            })).parseResponse2(credentials);
        }
    }

    /**
     * Logs in to Kandy with the given token, then logs in with the user stored in the session.
     */
    @Override
    public void loginWithToken(String token, final KandyLoginResponseListener listener) {
        // The token goes to the KANDY service; the user id and password for the later login come
        // from the session, not from the token.
        KandyCore.getInstance().getModule(ServiceType.KANDY).getConnectionService().loginWithToken(token, new ParsedLoginListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onLoginSucceeded() {
            // do nothing
            }

            @Override
            public void onResponseParsed(UserSession response) {
                // Uses cacheConnectResponse rather than cacheRecordResponse because no KandyRecord
                // is known yet; user fields come only from the response.
                cacheConnectResponse(response);
                onServerConfigurationReceived(response.getJson());
                // register network connectivity listener
                if (connectivityListener == null) {
                    connectivityListener = new ConnectivityListener();
                    NetworkMonitor.getInstance().registerListener(connectivityListener);
                }
                deregister(null);
                KandyRecord kandyRecord = null;
                try {
                    // The user id is read back from Kandy.getSession() after the response has been
                    // cached.
                    String userId = Kandy.getSession().getKandyUser().getUserId();
                    kandyRecord = new KandyRecord(userId);
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                    if (listener != null) {
                        listener.onRequestFailed(
                                511,
                                "invalid user or password");
                    }
                    return;
                }

                String password = Kandy.getSession().getKandyUser().getPassword();
                // Use the sessionId of a pending event, if any
                String pastSessionId = null;
                // Unlike loginWithSession, no session id is passed in, so a pending event's
                // session id is used if there is one, and null otherwise.
                IKandyEvent pendingEvent = AnalyticsReporter.getInstance().findAnyPendingEvent();
                if (pendingEvent != null) {
                    pastSessionId = KandyEventDispatcher.getSessionId(pendingEvent);
                }
                // Logs in with the record built from the session user and that user's stored
                // password.
                KandyCore.getInstance().getModules().getConnectionService().login(kandyRecord, password, pastSessionId, listener);
            }
        });
    }

    /**
     * This method for saving required data provided by the response of the Connect process.
     *
     * @param response the parsed connect response.
     */
    private void cacheConnectResponse(UserSession response) {

        // A null response is logged, and nothing is cached or changed.
        if (null == response) {
            KandyLog.e(TAG, "cacheConnectResponse: response: " + response + " is NULL");
            return;
        }

        final KandyDomain domain = response.getDomain();

        // Each section is skipped when absent, so earlier values remain; a response with a user
        // but no domain keeps the previous domain name and token.
        if (domain != null) {
            KandyCore.getInstance().getAuthManager().getKandyDomain().setAccessToken(domain.getAccessToken());
            KandyCore.getInstance().getAuthManager().getKandyDomain().setName(domain.getName());
        }
        final KandyUser kandyUser = response.getUser();
        if (kandyUser != null) {
            // Fields are copied one by one into the existing user object instead of replacing it.
            KandyCore.getInstance().getAuthManager().getKandyUser().setAccessToken(
                    kandyUser.getAccessToken());
            KandyCore.getInstance().getAuthManager().getKandyUser().setKandyDeviceId(
                    kandyUser.getKandyDeviceId());
            KandyCore.getInstance().getAuthManager().getKandyUser().setUser(kandyUser.getUser());
            KandyCore.getInstance().getAuthManager().getKandyUser().setPassword(kandyUser.getPassword());
            KandyCore.getInstance().getAuthManager().getKandyUser().setUserId(kandyUser.getUserId());
        }
        // The raw response JSON is stored without a null check, unlike the sections around it.
        KandyCore.getInstance().getAuthManager().setServerConfiguration(
                response.getJson());
        final ServerConfig config = response.getServerConfig();
        if (config != null) {
            getConnectionManager().applyConfiguration(config);
        }
        final CallSettings settings = response.getCallSettings();
        if (settings != null) {
            getConnectionManager().setCallSettings(settings);
        }
        // The flags map out of numeric order: flagOne sets wakeup-before-call, flagThree sets
        // analytics reporting, and flagTwo sets quality call reporting.
        final StateFlags flags = response.getFlags();
        if (flags != null) {
            KandyGlobalSettingsImpl.getInstance().setWakeupDestinationBeforeCallEnabled(
                    flags.getFlagOne());
            KandyGlobalSettingsImpl.getInstance()
            .setAnalyticsReportEnabled(flags.getFlagThree());
            KandyGlobalSettingsImpl.getInstance().setQualityCallReportEnabled(
                    flags.getFlagTwo());
        }
    }

    /**
     * This method for informing user of the connection change state.
     *
     * @param connectionState it connectionState to be passed to user.
     */
    @Override
    public void onConnectionStateChanged(KandyConnectionState connectionState) {
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onConnectionStateChanged(connectionState);
    }

    /**
     * Each notification is passed to the SPIDER service after casting it to the listener
     * interface; a SPIDER service that does not implement it would throw ClassCastException.
     */
    @Override
    public void onSocketConnected() {
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onSocketConnected();
    }

    @Override
    public void onSocketConnecting() {
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onSocketConnecting();
    }

    @Override
    public void onSocketDisconnected() {
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onSocketDisconnected();
    }

    @Override
    public void onSocketFailedWithError(String errorMessage) {
        // Logging out first unregisters the connectivity listener and resets the cached user
        // before SPIDER hears about the error.
        this.logout(null);
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onSocketFailedWithError(errorMessage);
    }

    @Override
    public void onInvalidUser(String errorMessage) {
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onInvalidUser(errorMessage);
    }

    @Override
    public void onSessionExpired(String errorMessage) {
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onSessionExpired(errorMessage);
    }

    @Override
    public void onSDKNotSupported(String errorMessage) {
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onSDKNotSupported(errorMessage);
    }

    @Override
    public void onCertificateError(String certificate) {
        ((KandyConnectServiceNotificationListener)
                KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService())
        .onCertificateError(certificate);
    }

    /**
     * This getter for retrieving the client configurator of the SPIDER connection service.
     *
     * @return the client configurator.
     */
    @Override
    public ClientConfigurator getConnectionManager() {
        // Call settings and server config are read and written through SPIDER's configurator, even
        // when the response came from a KANDY connect.
        return KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService()
        .getClientConfigurator();
    }

    @Override
    public void deregister(final KandyResponseListener listener) {
        // Only the KANDY service is deregistered; SPIDER is untouched.
        KandyCore.getInstance().getModule(ServiceType.KANDY).getConnectionService().deregister(listener);
    }

    @Override
    public void disconnect() {
        KandyLog.d(TAG, "goToSleep:  ");
        // SPIDER is put to sleep. Unlike logout, the cached user is kept and the socket
        // power-saver hook is not called.
        KandyCore.getInstance().getModule(ServiceType.SPIDER).getConnectionService().goToSleep();
        // enable power saver if wakeup destination before call is enabled
        if (KandyGlobalSettingsImpl.getInstance().isWakeupDestinationBeforeCallEnabled()) {
            // With power saver now on, a later login response skips the web socket connect,
            // because isSource will be true.
            KandyGlobalSettingsImpl.getInstance().setPowerSaverEnable(true);
        }
        // clear any pending event on power saver
        AnalyticsReporter.getInstance().clearPendingEvents();
        // The pending events were cleared just above, so a later loginWithSession or
        // loginWithToken finds none. Removing the listener stops network changes from
        // deregistering while asleep.
        if (connectivityListener != null) {
            NetworkMonitor.getInstance().unregisterListener(connectivityListener);
            connectivityListener = null;
        }
    }

    /**
     * This method for saving required data provided by the response of the Login process.
     *
     * @param response the parsed connect response.
     */
    private void cacheRecordResponse(
        KandyRecord record, String accessToken, UserSession response) {
        // The response is cached first and then overwritten with the record's values. If the
        // response's user is "a" and record.getUserName() is "b", the stored user ends up "b"; the
        // password becomes accessToken.
        cacheConnectResponse(response);
        KandyCore.getInstance().getAuthManager().getKandyUser().setUser(record.getUserName());
        KandyCore.getInstance().getAuthManager().getKandyUser().setPassword(accessToken);
        KandyCore.getInstance().getAuthManager().getKandyUser().setUserId(record.getUri());
    }

    /*
     * ------------
     * Custom data
     * ------------
     */

    @Override
    public void onServerConfigurationReceived(JSONObject customData) {
        // Unlike the other notifications, which go to SPIDER, server configuration is forwarded to
        // the KANDY service.
        KandyLog.d(TAG, "onServerConfigurationReceived:  ");
        ((KandyConnectServiceNotificationListener)KandyCore.getInstance()
                .getModule(ServiceType.KANDY).getConnectionService())
        .onServerConfigurationReceived(customData);
    }

    /*
     * ------------------------
     * Connectivity change listener
     * ------------------------
     */

    /*
     * This listener is used to detect any connectivity change. It is registered after a
     * successful login and unregistered on logout. When a network change is detected it calls
     * deregister.
     */
    private class ConnectivityListener implements NetworkStateListener {
        @Override
        public void onConnectivityChanged(NetworkInfo info) {
            KandyLog.d(TAG, "onConnectivityChange: networkInfo: " + info);
            // A null NetworkInfo is only logged; any non-null change triggers a deregister whose
            // result is only logged.
            if (info != null) {
                deregister(new KandyResponseListener() {
                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                    }

                    @Override
                    public void onRequestSucceded() {
                        KandyLog.d(TAG, "onRequestSucceded: ");
                    }
                });
            }
        }
    }
}
