/*
 * Implements Kandy login, logout and connection state on top of the SPiDR RegistrationService,
 * from one lazily created instance. connect saves the user name and password in the shared
 * KandyAccessSettings, then asks the server to register using the services and expiry those
 * settings give. Results come back through OnCompletionListener callbacks, which notify the
 * caller's listener and add analytics reports. SPiDR state changes are mapped with StateMapper and
 * passed to the ConnectServiceNotifier superclass. Registration and unregistration errors go
 * through onInternalError, which turns an invalid-key error into a session-expired event.
 */
package com.ixroto.kandy.e.c.a.registration;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.connect.notify.ConnectServiceNotifier;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;
import com.ixroto.mobile.NotificationStates;
import com.ixroto.mobile.OnCompletionListener;
import com.ixroto.mobile.RegistrationApplicationListener;
import com.ixroto.mobile.RegistrationService;
import com.ixroto.mobile.RegistrationStates;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

/**
 * The RegistrationCoreService class that implement Kandy registration service for SPiDR.
 */
public final class RegistrationCoreService
        extends ConnectServiceNotifier
        implements RegistrationApplicationListener {

    /** The Constant CONFIG_PATH. */
    private static final String CONFIG_PATH = Settings.VERSION
                                              + "/domains/configurations/communications/spidr";

    /** The instance. */
    private static RegistrationCoreService instance;

    /** The spidr registration service. */
    private RegistrationService registrationService;

    /** The credentials received from login and saved here */
    private KandyAccessSettings credentials;

    /**
     * Creates the service and listens to the SPiDR registration service.
     */
    private RegistrationCoreService() {
        // Runs only from getInstance, so the listener hookup below happens once for the shared
        // instance.
        KandyLog.d("SpidrRegistrationCoreService",
                "initialize SpidrRegistrationCoreService");
        registrationService = ServiceProvider.getInstance(
                Kandy.getApplicationContext()).getRegistrationService();
        // Registering this object routes SPiDR's registration and notification state changes into
        // registrationStateChanged and notificationStateChanged.
        registrationService.setRegistrationApplicationListener(this);
        // The settings start empty. connect fills in the user name and password, and getSession
        // hands out this same object.
        credentials = new KandyAccessSettings();
    }

    /**
     * Gets the single instance of RegistrationCoreService.
     *
     * @return single instance of RegistrationCoreService
     */
    public static synchronized RegistrationCoreService getInstance() {
        // Lazy creation under the class lock, so the constructor runs at most once.
        if (instance == null) {
            instance = new RegistrationCoreService();
        }
        return instance;
    }

    /**
     * Unregister.
     *
     * @param listener the listener
     */
    @Override
    public final void unregister(final KandyResponseListener listener) {
        // Unregistering through this method is not offered; logout is the path that unregisters
        // from the server.
        throw new UnsupportedOperationException();
    }

    @Override
    public final KandyRegistrationState getRegistrationState() {
        // Reads SPiDR's current state on each call; a null or unrecognized state reads as
        // UNREGISTERED.
        return StateMapper.toRegistrationState(registrationService.getRegistrationState());
    }

    @Override
    public final KandyConnectionState getConnectionState() {
        // Anything but CONNECTED on the notification channel, null included, reads as
        // DISCONNECTED.
        return StateMapper.toConnectionState(registrationService.getNotificationState());
    }

    @Override
    public final void reconnect(final KandyRecord username, final String password, final KandyLoginResponseListener responseListener) {
        // reconnect is logged and then always rejected with UnsupportedOperationException.
        KandyLog.d("SpidrRegistrationCoreService", "connect: UnsupportedOperationException");
        throw new UnsupportedOperationException();
    }

    /**
     * Register.
     *
     * @param username the username
     * @param password the password
     * @param listener the listener
     */
    @Override
    public final void connect(final KandyRecord username, final String password, final KandyLoginResponseListener listener) {
        // The log line masks the password.
        KandyLog.d("SpidrRegistrationCoreService",
                "register: username: " + username + " password: ********");

        // If SPiDR already reports REGISTERED, the listener succeeds at once and nothing is sent
        // or stored. On this path listener must be non-null, unlike in the callbacks below, which
        // check for null.
        if (RegistrationStates.REGISTERED.equals(registrationService.getRegistrationState())) {
            KandyLog.d("SpidrRegistrationCoreService", "register:  already registed");
            listener.onLoginSucceeded();
            return;
        }

        // The username's URI and the password are saved before the request, so they stay stored
        // even if registration then fails.
        credentials.getConfiguration().setUsername(username.getUri());
        credentials.getConfiguration().setPassword(password);

        // The services list and expiry time sent to the server both come from the subscription
        // parameters of this same settings object.
        final SubscriptionParameters param = credentials.getSubscriptionParameters();
        // The outcome is delivered to the OnCompletionListener below rather than returned from
        // this call.
        registrationService.registerToServer(param.getServicesAsArray(),
                param.getExpireTime(), new OnCompletionListener() {

            @Override
            public final void onSuccess() {
                KandyLog.d("SpidrRegistrationCoreService",
                        "register:onSuccess: ");
                if (listener != null) {
                    listener.onLoginSucceeded();
                }

                // Each outcome also adds a REGISTRATION report to the engine obtained from
                // KandyServices, here SPIDR_REGISTER_SUCCESS.
                final Report report = new Report(
                        ReportType.REGISTRATION, ClientAction.SPIDR_REGISTER_SUCCESS);
                KandyCore.getInstance();
                KandyServices.getEngine().addReport(report);
            }

            @Override
            public final void onFail(final MobileError err) {
                KandyLog.e("SpidrRegistrationCoreService",
                        "register:onFail: error: " + err);
                // The error goes through onInternalError before the caller's listener is told, so
                // an invalid-key error raises the session-expired event first.
                RegistrationCoreService.this.onInternalError(err);
                if (listener != null) {
                    listener.onRequestFailed(err.getErrorCode(),
                            err.getErrorMessage());
                }

                final Report report = new Report(
                        ReportType.REGISTRATION, ClientAction.SPIDR_REGISTER_FAIL);
                KandyCore.getInstance();
                KandyServices.getEngine().addReport(report);
            }
        });

        // A SPIDR_REGISTER_REQUEST report is added each time a registration is sent, whatever its
        // outcome. The already-registered path returns before reaching this.
        final Report report = new Report(
                ReportType.REGISTRATION, ClientAction.SPIDR_REGISTER_REQUEST);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    @Override
    public final void loginWithToken(final String accessToken, final KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unregister.
     *
     * @param listener the listener
     */
    @Override
    public final void logout(final KandyLogoutResponseListener listener) {
        KandyLog.d("SpidrRegistrationCoreService", "unregister: ");
        // With no configuration, or a REST server IP that is null or empty, logout reports success
        // at once and no unregister request is made.
        if (credentials.getConfiguration() == null
                || TextUtils.isEmpty(credentials.getConfiguration().getRestServerIp())) {
            if (listener != null) {
                listener.onLogoutSucceeded();
            }
            return;
        }
        // Otherwise the result comes through these callbacks. The listener may be null, as it is
        // when called from release.
        registrationService.unregisterFromServer(new OnCompletionListener() {

            @Override
            public final void onSuccess() {
                KandyLog.d("SpidrRegistrationCoreService",
                        "unregister:onSuccess: ");
                if (listener != null) {
                    listener.onLogoutSucceeded();
                }
            }

            @Override
            public final void onFail(final MobileError err) {
                // A failure is passed to onInternalError, which may raise a session-expired event,
                // before it is logged and the listener is told.
                RegistrationCoreService.this.onInternalError(err);
                KandyLog.e("SpidrRegistrationCoreService",
                        "unregister:onFail: error: " + err);
                if (listener != null) {
                    listener.onRequestFailed(err.getErrorCode(),
                            err.getErrorMessage());
                }
            }
        });
    }

    @Override
    public final KandyAccessSettings getSession() {
        // Returns the live settings object held in the field, so changes a caller makes are seen
        // by later connect and logout calls.
        return credentials;
    }

    @Override
    public final void release() {
        // Release means logout with no listener, so its outcome shows only in the log and through
        // onInternalError.
        this.logout(null);
    }

    @Override
    public final void registrationStateChanged(final RegistrationStates registrationState) {
        KandyLog.d("SpidrRegistrationCoreService",
                "registrationStateChanged: state: " + registrationState);

        // The state is converted before the superclass notifies its listeners, so only REGISTERED
        // or UNREGISTERED reaches them.
        super.onRegistrationStateChanged(StateMapper.toRegistrationState(registrationState));

        // Every state other than REGISTERED, null included, is reported as SPIDR_DEREGISTERED.
        final ClientAction action = RegistrationStates
                .REGISTERED.equals(registrationState) ?
                ClientAction.SPIDR_REGISTERED : ClientAction.SPIDR_DEREGISTERED;
        final Report report = new Report(ReportType.REGISTRATION, action);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    @Override
    public final void notificationStateChanged(final NotificationStates notificationState) {
        KandyLog.d("SpidrRegistrationCoreService",
                "notificationStateChanged: state: " + notificationState);

        super.onConnectionStateChanged(StateMapper.toConnectionState(notificationState));

        // Any state other than CONNECTED, null included, is reported as SPIDR_DISCONNECTED.
        final ClientAction action = NotificationStates
                .CONNECTED == notificationState ?
                ClientAction.SPIDR_CONNECTED : ClientAction.SPIDR_DISCONNECTED;
        final Report report = new Report(ReportType.REGISTRATION, action);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    @Override
    public final void onInternalError(final MobileError mobileError) {
        KandyLog.e("SpidrRegistrationCoreService",
                "onInternalError: mobileError: " + mobileError.getErrorMessage());
        // Check for authentication error
        if ((mobileError.getErrorCode() == 403 || mobileError.getErrorCode() == 419) &&
                mobileError.getErrorMessage().contains("is not a valid key.")) {
            // Reached only when the code is 403 or 419 and the message contains "is not a valid
            // key.". For example, 419 with that text raises session expiry, while 403 with other
            // text is only logged. The message must not be null when the code matches. The access
            // module is cast to KandyConnectServiceNotificationListener, which throws
            // ClassCastException if it is not one.
            KandyLog.e("SpidrRegistrationCoreService",
                    "onInternalError: the access token you used for this API call has expired");
            ((KandyConnectServiceNotificationListener)
                    KandyCore.getInstance().getModules().getAccessModule()).
                    onSessionExpired("Key is not valid");
        }
    }

    @Override
    public final void onInvalidUser(final String reason) {
        // Each of these three callbacks logs the reason at error level, then leaves the
        // notification to the ConnectServiceNotifier superclass.
        KandyLog.e("SpidrRegistrationCoreService", "onGotInvalidUser: error: " + reason);
        super.onInvalidUser(reason);
    }

    @Override
    public final void onSessionExpired(final String reason) {
        KandyLog.e("SpidrRegistrationCoreService", "onSessionExpired: error: " + reason);
        super.onSessionExpired(reason);
    }

    @Override
    public final void onSDKNotSupported(final String reason) {
        KandyLog.e("SpidrRegistrationCoreService", "onSDKNotSupported: error: " + reason);
        super.onSDKNotSupported(reason);
    }
}
