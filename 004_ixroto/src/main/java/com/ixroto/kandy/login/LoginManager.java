/*
 * Routes user login, logout and connection-state calls through a lazily created singleton to
 * access services that KandyServiceLocator looks up by ServiceType. Logging in with loginKandy or
 * loginWithToken is a two-stage chain. The KANDY provider authenticates first, and only its
 * success callback starts the optional Spider connection, registers this object with
 * NetworkMonitor, signs off and then calls login on the active provider with the caller's
 * listener. Socket and session notifications that arrive here are passed on to the SPIDER access
 * service. Connectivity changes lead to a sign-off until logout unregisters this object from
 * NetworkMonitor.
 */
package com.ixroto.kandy.login;

import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyServiceLocator;
import com.ixroto.kandy.core.services.access.interfaces.SpiderConfigurationProvider;
import com.ixroto.kandy.core.services.access.models.SpiderConfiguration;
import com.ixroto.kandy.report.KandyReportSettings;
import com.ixroto.kandy.device.connectivity.ConnectivityListener;
import com.ixroto.kandy.device.connectivity.NetworkMonitor;
import com.ixroto.kandy.managers.ServiceType;
import com.ixroto.kandy.network.connection.ConnectionManager;

/**
 * This class manages user login / logout.
 */
public class LoginManager
        implements KandyConnectServiceNotificationListener,
        SpiderConfigurationProvider,
        ConnectivityListener {
    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Created on first use inside the synchronized getInstance; the class keeps no other state, so
     * every call below reaches the service locator afresh.
     */
    private static LoginManager instance = null;

    private LoginManager() {
        super();
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that two threads calling this on first use cannot build two instances.
     */
    public static synchronized LoginManager getInstance() {
        if(instance == null){
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Add a Kandy connect service notification listener.
     *
     * @param listener the listener notification
     */
    public void addConnectionListener(KandyConnectServiceNotificationListener listener){
        // The listener set is held by the SPIDER provider's access service, not by this class.
        KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService().registerNotificationListener(listener);
    }

    /**
     * Remove a Kandy connect service notification listener.
     *
     * @param listener the listener to be removed notification
     */
    public void removeConnectionListener(KandyConnectServiceNotificationListener listener){
        KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService().unregisterNotificationListener(listener);
    }

    /**
     * Login to Spider cloud.
     *
     * @param connectTo the user that wants to communicate with
     * @param password  the password
     * @param listener  the listener response
     */
    public void loginSpider(KandyRecord connectTo, String password, KandyLoginResponseListener listener) {
        // Goes straight to the SPIDER login, with no KANDY authenticate step, no Spider connect
        // and no NetworkMonitor registration, unlike loginKandy.
        KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService().login(connectTo, password, listener);
    }

    /**
     * Logout from Spider cloud.
     *
     * @param listener the listener response
     */
    public void logout(KandyLogoutResponseListener listener) {
        // Unregistering here stops onConnectivityChanged from issuing sign-off requests once the
        // user is logged out.
        NetworkMonitor.getInstance().removeListener(this);
        KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService().logout(listener);
    }

    /**
     * Get the connection state.
     *
     * @return the connection state
     */
    public KandyConnectionState getConnectionState() {
        return KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService().getConnectionState();
    }

    /**
     * Login to Kandy cloud.
     *
     * @param connectTo by the user the communication will be done
     * @param password  the password
     * @param listener  the listener
     */
    public void loginKandy(final KandyRecord connectTo, final String password, final KandyLoginResponseListener listener) {
        // The caller's listener is not passed to authenticate. Only failures are relayed at this
        // stage, and a successful authenticate goes on to the final login, whose result reaches
        // the caller.
        KandyServiceLocator.getInstance().getProvider(ServiceType.KANDY).getAccessService().authenticate(connectTo, password, new KandyLoginResponseListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG,"onRequestFailed: responseCode: " + responseCode + " err: " + err);
                // A null listener is allowed; the failure is then only logged.
                if(listener != null){
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onLoginSucceeded() {
                KandyLog.d(TAG,"onConnectSucceeded: init configuratoin recived ");
                // The Spider connection is opened only when power saver is off and the Spider
                // service config exists and is enabled. If either condition fails, the code skips
                // straight to the NetworkMonitor registration.
                boolean isPowerSaver = KandyReportSettings.getInstance().isPowerSaverEnabled();
                // The null check on getServiceConfig comes first, so isEnabled is never called on
                // a missing config.
                boolean isSpiderAttached = (getInstance().getSpiderConfig().getServiceConfig() != null) && getInstance().getSpiderConfig().getServiceConfig().isEnabled();
                if(!isPowerSaver && isSpiderAttached){
                    try {
                        // The event dispatcher is set up before connect. A
                        // KandyIllegalArgumentException from either call is logged, and login
                        // still proceeds.
                        ConnectionManager.getInstance().initEventDispatcher();
                        ConnectionManager.getInstance().connect();
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG,"onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                    }
                }
                // From here on, connectivity changes reach onConnectivityChanged until logout
                // removes this listener.
                NetworkMonitor.getInstance().addListener(LoginManager.this);
                // The sign-off is fired with no listener, and its result is not awaited before the
                // login call that follows.
                signOffKandy(null);
                // The final login targets whichever provider the locator reports as active, so the
                // caller's listener sees that provider's result.
                KandyServiceLocator.getInstance().getActiveProvider().getAccessService().login(connectTo, password, listener);

            }
        });
    }

    /**
     * Login kandy using a token
     *
     * @param accessToken access token to the service
     * @param listener        the listener
     */
    public void loginWithToken(String accessToken, final KandyLoginResponseListener listener){
        // Mirrors loginKandy without the Spider connect step. The user ID and password for the
        // final login are read from the session after the token login succeeds.
        KandyServiceLocator.getInstance().getProvider(ServiceType.KANDY).getAccessService().loginWithToken(accessToken, new KandyLoginResponseListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {
                if(listener != null){
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onLoginSucceeded() {
                NetworkMonitor.getInstance().addListener(LoginManager.this);
                signOffKandy(null);

                // If the user ID cannot form a KandyRecord, the listener is told 511 and the
                // record stays null.
                KandyRecord record = null;
                try {
                    String userName = Kandy.getSession().getKandyUser().getUserId();
                    record = new KandyRecord(userName);
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG,"onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                    if(listener != null){
                        listener.onRequestFailed(511, "invalid user or password");
                    }
                }

                String password = Kandy.getSession().getKandyUser().getPassword();

                KandyServiceLocator.getInstance().getActiveProvider().getAccessService().login(record, password, listener);
            }
        });
    }

    /**
     * Each notification override casts the SPIDER access service to
     * KandyConnectServiceNotificationListener and forwards the call. The cast throws
     * ClassCastException if that service does not implement the interface.
     */
    @Override
    public void onConnectionStateChanged(KandyConnectionState kandyConnectionState) {
        ((KandyConnectServiceNotificationListener) KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService()).onConnectionStateChanged(kandyConnectionState);
    }

    @Override
    public void onSocketConnected() {
        ((KandyConnectServiceNotificationListener) KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService()).onSocketConnected();
    }

    @Override
    public void onSocketConnecting() {
        ((KandyConnectServiceNotificationListener) KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService()).onSocketConnecting();
    }

    @Override
    public void onSocketDisconnected() {
        ((KandyConnectServiceNotificationListener) KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService()).onSocketDisconnected();
    }

    @Override
    public void onSocketFailedWithError(String error) {
        // On a socket failure, logout runs first with no listener, which also drops the
        // NetworkMonitor registration, and only then is the error forwarded.
        logout(null);
        ((KandyConnectServiceNotificationListener) KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService()).onSocketFailedWithError(error);
    }

    @Override
    public void onInvalidUser(String error) {
        ((KandyConnectServiceNotificationListener) KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService()).onInvalidUser(error);
    }

    @Override
    public void onSessionExpired(String error) {
        ((KandyConnectServiceNotificationListener) KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService()).onSessionExpired(error);
    }

    @Override
    public void onSDKNotSupported(String error) {
        ((KandyConnectServiceNotificationListener) KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService()).onSDKNotSupported(error);
    }


    /**
     * Read from the SPIDER access service on every call; loginKandy uses it to decide whether to
     * connect.
     */
    @Override
    public SpiderConfiguration getSpiderConfig(){
        return KandyServiceLocator.getInstance().getProvider(ServiceType.SPIDER).getAccessService().getSpiderConfig();
    }

    /**
     * Sign off kandy.
     *
     * @param listener the response listener
     */
    public void signOffKandy(KandyResponseListener listener){
        // The listener may be null, as in both login flows, which fire the sign-off without
        // waiting for it.
        KandyServiceLocator.getInstance().getProvider(ServiceType.KANDY).getAccessService().signOff(listener);
    }

    @Override
    public void onConnectivityChanged(NetworkInfo networkInfo) {
        KandyLog.d(TAG,"onConnectivityChange: networkInfo: " + networkInfo);
        // A null NetworkInfo is only logged. Any non-null change triggers a sign-off whose outcome
        // is only logged.
        if(networkInfo != null){
            signOffKandy(new KandyResponseListener() {
                @Override
                public void onRequestFailed(int responseCode, String err) {
                    KandyLog.e(TAG,"onRequestFailed: responseCode: " + responseCode + " err: " + err);
                }

                @Override
                public void onRequestSucceded() {
                    KandyLog.d(TAG,"onRequestSucceded: ");
                }
            });

        }
    }
}
