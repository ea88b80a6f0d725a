/*
 * Drives login and logout against the mobile registration service and turns its callbacks into
 * Kandy events. One shared instance holds the service handle and the session configuration.
 * register fills the session credentials and asks the service to register, passing itself as the
 * callback; the later registerSucceeded or registerFailed reports to the stored login listener and
 * then clears it. State changes, socket events and session errors are logged and passed to the
 * base class, with registration states translated by ConnectionStateMapper. The subscription id
 * returned on success is kept in preferences and overwritten with null after unregistering.
 */
package com.ixroto.kandy.service.registration;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.services.registration.RegistrationServiceBase;
import com.ixroto.kandy.core.services.registration.config.SessionConfig;
import com.ixroto.kandy.storage.Preferences;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;

/**
 * The registration handler, to use in order to interact with the Spidr registration service.
 *
 */
public class RegistrationManager extends RegistrationServiceBase implements RegistrationApplicationListener {
    private static final String TAG = RegistrationManager.class.getSimpleName();

    private static final String CONFIG_PATH = KandyConfig.version + "/domains/configurations/communications/spidr";

    /**
     * Created on the first getInstance call; until then getCurrentInstance returns null.
     */
    private static RegistrationManager instance;

    private SessionConfig sessionConfig;

    private RegistrationServiceInterface registrationService;

    /**
     * Holds the caller of the pending register request; each completion callback reports to it
     * once and then nulls it, so a later callback cannot report twice.
     */
    private KandyLoginResponseListener loginListener;

    private KandyLogoutResponseListener logoutListener;

    /**
     * Instantiates a new registration handler.
     */
    private RegistrationManager() {
        KandyLog.d(TAG, "initialize " + TAG);
        // The application context must be available when the first instance is created, because
        // the service handle is fetched once here and kept.
        registrationService = ServiceProvider.getInstance(Kandy.getApplicationContext()).getRegistrationService();
        this.sessionConfig = new SessionConfig();
    }

    /**
     * Get instance.
     *
     * @return the instance.
     */
    public static synchronized RegistrationManager getInstance() {
        if (instance == null) {
            instance = new RegistrationManager();
        }
        return instance;
    }

    /**
     * Unlike getInstance, this never creates the manager, so callers can check for one without
     * triggering construction.
     */
    public static synchronized RegistrationManager getCurrentInstance() {
        return instance;
    }

    public KandyConnectionState getConnectionState() {
        // A null state from the service would make the mapper throw IllegalArgumentException.
        Constants.RegistrationStates state = registrationService.getRegistrationState();
        return new ConnectionStateMapper(state).toConnectionState();
    }

    /**
     * Register.
     *
     * @param user     the user.
     * @param password the password.
     * @param listener the response listener.
     */
    public void register(KandyRecord user, String password, KandyLoginResponseListener listener) {
        KandyLog.d(TAG, "register: username: " + user);
        // Returns early when already registered: the listener is told of success at once and
        // nothing is sent. The listener must therefore be non-null on this path, and user must be
        // non-null below.
        if(Constants.RegistrationStates.REGISTERED.equals(registrationService.getRegistrationState())) {
            KandyLog.d(TAG, "register:  already registed");
            listener.onLoginSucceeded();
            return;
        }
        this.loginListener = listener;

        getSubscriptionId();
        // Credentials are written into the shared session config before the subscription
        // parameters are read, so the request carries this user's URI and password.
        getSessionConfig().getCredentials().setUsername(user.getUri());
        getSessionConfig().getCredentials().setPassword(password);
        SubscriptionParametersInterface subscription = getSessionConfig().getSubscriptionParameters();
        try {
            registrationService.registerToServer(subscription, this);
        } catch (MobileException e) {
            KandyLog.e(TAG, "register:  " + e.getLocalizedMessage(), e);
            if(listener != null) {
                // A failure thrown during the call is reported with code 501, and the pending
                // listener is cleared so no later callback reaches it.
                listener.onRequestFailed(501, e.getLocalizedMessage());
                loginListener = null;
            }
        }
    }

    /**
     * Register.
     *
     * @param user     the user.
     * @param password the password.
     * @param listener the response listener.
     */
    public void registerAlternative(KandyRecord user, String password, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Register.
     *
     * @param token    the token.
     * @param listener the response listener.
     */
    public void loginWithToken(String token, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Force unregister.
     *
     * @param listener the response listener.
     */
    public void forceUnregister(KandyLogoutResponseListener listener) {
        KandyLog.d(TAG, "forceUnregister: ");
        // Success is reported as soon as the call returns, without waiting for the unregister
        // callbacks; those report only to logoutListener.
        registrationService.forceUnregisterFromServer();
        if(listener != null) {
            listener.onLogoutSucceeded();
        }
    }

    @Override
    public void registrationStateChanged(Constants.RegistrationStates registrationState) {
        KandyLog.d(TAG, "registrationStateChanged: state: " + registrationState);
        // Each service state change is translated first, for example REGISTERED becomes CONNECTED,
        // before the base class notifies its listeners.
        super.onConnectionStateChanged(new ConnectionStateMapper(registrationState).toConnectionState());
    }

    /**
     * Gets SessionConfig.
     *
     * @return the sessionConfig.
     */
    public SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    private void storeSubscriptionId(String subscriptionID) {
        KandyLog.d(TAG, "storeSubscriptionID: subscriptionID: " + subscriptionID);
        Preferences.getInstance().putString("KandySubscriptionID", subscriptionID);
    }

    /**
     * Gets the stored subscription id.
     *
     * @return the subscription id
     */
    public String getSubscriptionId() {
        KandyLog.d(TAG, "getSubscriptionID: ");
        return Preferences.getInstance().getString("KandySubscriptionID", null);
    }

    @Override
    public void registerSucceeded() {
        KandyLog.d(TAG, "registerSucceeded: ");
        // The id is stored only when the service has one, so a null id leaves any previously
        // stored value in place.
        if (registrationService.getSubscriptionId() != null) {
            storeSubscriptionId(registrationService.getSubscriptionId());
        }
        if (loginListener != null) {
            loginListener.onLoginSucceeded();
            loginListener = null;
        }
    }

    @Override
    public void registerFailed(MobileError mobileError) {
        KandyLog.e(TAG, "registerFailed: error: " + mobileError);
        // Error codes 1 and 2 also raise an invalid-user event through the base class before the
        // login listener hears of the failure.
        if (mobileError.getErrorCode() == 2
                || mobileError.getErrorCode() == 1) {
            super.onInvalidUser(mobileError.getErrorMessage());
        }
        if (loginListener != null) {
            loginListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
            loginListener = null;
        }
    }

    @Override
    public void unregisterSucceeded() {
        KandyLog.d(TAG, "unregisterSucceeded: ");
        // Overwrites the stored subscription id with null once the server confirms the logout.
        storeSubscriptionId((String)null);
        if(logoutListener != null) {
            logoutListener.onLogoutSucceeded();
            logoutListener = null;
        }
    }

    @Override
    public void unregisterFailed(MobileError mobileError) {
        KandyLog.e(TAG, "unregisterFailed: error: " + mobileError);
        if(logoutListener != null) {
            logoutListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
            logoutListener = null;
        }
    }

    @Override
    public void renewRegistrationFailed(MobileError mobileError) {
        // Renewal failures are only logged; no listener or base-class event is triggered.
        KandyLog.e(TAG, "renewRegistrationFailed: error: " + mobileError);

    }

    @Override
    public void notificationSocketConnected() {
        KandyLog.d(TAG, "notificationSocketConnected: ");
        super.onSocketConnected();
    }

    @Override
    public void notificationSocketConnecting() {
        KandyLog.d(TAG, "notificationSocketConnected: notificationSocketConnecting");
        super.onSocketConnecting();
    }

    @Override
    public void notificationSocketDisconnected() {
        KandyLog.d(TAG, "notificationSocketDisconnected: ");
        super.onSocketDisconnected();
    }

    @Override
    public void notificationSocketFailedWithError(MobileError mobileError) {
        KandyLog.e(TAG, "notificationSocketFailedWithError: " + mobileError);
        // Only the error message is passed on; the error code appears only in the log line.
        super.onSocketFailedWithError(mobileError.getErrorMessage());
    }

    @Override
    public void onInvalidUser(String errorDesc) {
        KandyLog.e(TAG, "onGotInvalidUser: error: " + errorDesc);
        super.onInvalidUser(errorDesc);
    }

    @Override
    public void onSessionExpired(String errorDesc) {
        KandyLog.e(TAG, "onSessionExpired: error: " + errorDesc);
        super.onSessionExpired(errorDesc);
    }

    @Override
    public void onSDKNotSupported(String errorDesc) {
        KandyLog.e(TAG, "onSDKNotSupported: error: " + errorDesc);
        super.onSDKNotSupported(errorDesc);
    }

    /**
     * This is currently unsupported!!!!
     * @param listener
     */
    @Override
    public void watchUnsupported(KandyResponseListener listener) {
        throw new UnsupportedOperationException();
    }
}
