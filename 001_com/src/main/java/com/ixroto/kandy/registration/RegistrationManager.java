/*
 * Drives login to the server through the mobile registration service and turns the service's
 * callbacks into connection notifications and analytics reports. login stores the caller's
 * listener, writes the username and password into the ClientConfigurator, and starts
 * registerToServer with this object as the callback target. registerSucceeded or registerFailed
 * later answers that listener once and clears it. State and socket callbacks go up to the base
 * notifier, with registration states first mapped through ConnectionStateMapper. When analytics is
 * enabled in the global settings, registration and socket events also produce reports, whose type
 * and call id come from the session key or a pending event.
 */
package com.ixroto.kandy.registration;

import com.ixroto.kandy.analytics.AnalyticsReport;
import com.ixroto.kandy.analytics.AnalyticsReportFactory;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.eventhandling.KandyEventDispatcher;
import com.ixroto.kandy.c.c.connection.AbstractConnectionNotifier;
import com.ixroto.kandy.config2.ClientConfigurator;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;

public class RegistrationManager extends AbstractConnectionNotifier implements
		RegistrationApplicationListener {

	private static final String logTag = RegistrationManager.class
			.getSimpleName();

	private static RegistrationManager instance;

	private static final String baseUrl = KandyConfig.version
			+ "/domains/configurations/communications/spidr";

	private RegistrationServiceInterface registrationService;
	private ClientConfigurator        registrationConfig;

	private KandyLoginResponseListener  loginListener;
	private KandyLogoutResponseListener logoutListener;

	/**
	 * Fetches the registration service with the application context, so that context must be
	 * available before the first getInstance call.
	 */
	private RegistrationManager() {

		super();
		KandyLog.d(logTag, "initialize " + logTag);

		registrationService =
				ServiceProvider.getInstance
						(Kandy.getApplicationContext()).getRegistrationService();

		registrationConfig = new ClientConfigurator();
	}

	public static synchronized RegistrationManager getInstance() {
		if (instance == null) {
			instance = new RegistrationManager();
		}
		return instance;
	}

	/**
	 * Unlike getInstance, returns null when no instance exists yet and never creates one.
	 */
	public static synchronized RegistrationManager peekInstance() {
		return instance;
	}

	/**
	 * Reads the service's current state on every call instead of caching it. A null state from the
	 * service would make the mapper throw IllegalArgumentException.
	 */
	public KandyConnectionState getConnectionState() {
		// mapping from spider state to kandy state.
		Constants.RegistrationStates spiderState = registrationService
				.getRegistrationState();
		ConnectionStateMapper mapper = new ConnectionStateMapper(spiderState);
		KandyConnectionState state = mapper.toConnectionState();
		return state;
	}

	@Override
	public void deregister(KandyResponseListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect() {
		// Passing null means no one is told when the forced unregistration has been issued.
		logout(null);
	}

	public void login(KandyRecord userUri, String password, String sessionKey,
			final KandyLoginResponseListener listener) {
		KandyLog.d(logTag, "register: username: " + userUri);

		// When already registered, the listener hears of success at once and nothing else happens:
		// no credentials are written and no report is sent. The listener must therefore be
		// non-null on this path.
		if (Constants.RegistrationStates.REGISTERED.equals(registrationService
				.getRegistrationState())) {
			KandyLog.d(logTag, "register:  already registed");
			listener.onLoginSucceeded();
		} else {
			// Stored before registerToServer so that registerSucceeded or registerFailed can find
			// it when they arrive later.
			loginListener = listener;

			getConnectionManager().getConfiguration().setUsername(
					userUri.getUri());
			getConnectionManager().getConfiguration().setPassword(password);

			SubscriptionParametersInterface subsciptionParameters =
					getConnectionManager().getSubscriptionParameters();
			// A non-null session key marks the registration as CALL-related and also becomes the
			// report's unique id. Without it the report is of type USER with no id.
			AnalyticsReport.ReportType type = AnalyticsReport.ReportType.USER;
			if (sessionKey != null) {
				type = AnalyticsReport.ReportType.CALL;
			}

			try {
				registrationService.registerToServer(subsciptionParameters, this);

				// The REGISTER_SPIDR report is sent only after registerToServer has returned
				// without throwing.
				if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
					AnalyticsReport alalyticsReport = AnalyticsReportFactory.createReport(
							type,
							AnalyticsReport.ClientAction.REGISTER_SPIDR,
							sessionKey);
					sendAnalyticsReport(alalyticsReport);
				}
			} catch (MobileException e) {
				KandyLog.e(logTag, "register:  " + e.getLocalizedMessage(), e);
				// The failure report and the listener callback both depend on a non-null listener;
				// with a null listener the exception is only logged. The listener gets the fixed
				// code 501 with the exception's message. The stored field is then cleared, so a
				// later registerFailed callback cannot notify it a second time.
				if (listener != null) {

					if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {AnalyticsReport alalyticsReport = AnalyticsReportFactory.createReport(
							type,
							AnalyticsReport.ClientAction.REGISTER_SPIDR_FAIL,
							sessionKey);
						sendAnalyticsReport(alalyticsReport);
					}
					listener.onRequestFailed(501,
							e.getLocalizedMessage());
					loginListener = null;
				}
			}
		}
	}

	@Override
	public void loginWithSession(KandyRecord uri, String password, String sessoinKey,
								 KandyLoginResponseListener loginListener) {

		throw new UnsupportedOperationException();
	}

	@Override
	public void loginWithToken(String token, KandyLoginResponseListener listener) {

		throw new UnsupportedOperationException();
	}

	public void logout(final KandyLogoutResponseListener listener) {
		KandyLog.d(logTag, "forceUnregister: ");
        // Success is reported right after the force-unregister call, without waiting for
        // unregisterSucceeded. logoutListener is not set here, so those callbacks do not reach
        // this listener.
        registrationService.forceUnregisterFromServer();
		if (listener != null) {
			listener.onLogoutSucceeded();
		}
	}

	public void registrationStateChanged(Constants.RegistrationStates state) {
		KandyLog.d(logTag, "registrationStateChanged: state: " + state);

		// A null state would make the mapper throw IllegalArgumentException before any
		// notification goes out.
		ConnectionStateMapper stateMapper = new ConnectionStateMapper(state);
		KandyConnectionState kandyConnectionState = stateMapper
				.toConnectionState();
		super.onConnectionStateChanged(kandyConnectionState);
	}

	@Override
	public ClientConfigurator getConnectionManager() {
		return registrationConfig;
	}

	public void registerSucceeded() {
		KandyLog.d(logTag, "registerSucceeded: ");

		// The listener is answered once and cleared, so a repeated success callback only sends
		// another analytics report.
		if (loginListener != null) {
			loginListener.onLoginSucceeded();
			loginListener = null;
		}
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			AnalyticsReport alalyticsReport = buildAnalyticsReport(AnalyticsReport.ClientAction.REGISTER_SPIDR_SUCCESS);
			sendAnalyticsReport(alalyticsReport);
		}
	}

	public void registerFailed(MobileError errType) {
		KandyLog.e(logTag, "registerFailed: error: " + errType);

		// Error codes 4001 and 4002 also raise the invalid-user notification, ahead of the login
		// listener's failure callback.
		if (errType.getErrorCode() == 4002 || errType.getErrorCode() == 4001) {
			super.onInvalidUser(errType.getErrorMessage());
		}
		if (loginListener != null) {
			loginListener.onRequestFailed(errType.getErrorCode(),
					errType.getErrorMessage());
			loginListener = null;
		}
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			AnalyticsReport alalyticsReport = buildAnalyticsReport(AnalyticsReport.ClientAction.REGISTER_SPIDR_FAIL);
			sendAnalyticsReport(alalyticsReport);
		}
	}

	public void unregisterSucceeded() {
		KandyLog.d(logTag, "unregisterSucceeded: ");

		if (logoutListener != null) {
			logoutListener.onLogoutSucceeded();
			logoutListener = null;
		}
	}

	public void unregisterFailed(MobileError errType) {
		KandyLog.e(logTag, "unregisterFailed: error: " + errType);
		if (logoutListener != null) {
			logoutListener.onRequestFailed(errType.getErrorCode(),
					errType.getErrorMessage());
			logoutListener = null;
		}
	}

	/**
	 * Only logged: no listener is notified and no report is sent.
	 */
	public void renewRegistrationFailed(MobileError errType) {
		KandyLog.e(logTag, "renewRegistrationFailed: error: " + errType);
	}

	public void notificationSocketConnected() {
		KandyLog.d(logTag, "notificationSocketConnected: ");

		// The base notifier is informed first, and the report follows only if analytics is
		// enabled.
		super.onSocketConnected();
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			AnalyticsReport alalyticsReport = buildAnalyticsReport(AnalyticsReport.ClientAction.SPIDR_CONNECTED);
			sendAnalyticsReport(alalyticsReport);
		}
	}

	public void notificationSocketConnecting() {
		KandyLog.d(logTag, "notificationSocketConnecting: ");

		// Unlike the connected, disconnected and failure cases, no analytics report is made for
		// connecting.
		super.onSocketConnecting();
	}

	public void notificationSocketDisconnected() {
		KandyLog.d(logTag, "notificationSocketDisconnected: ");
		super.onSocketDisconnected();
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			// This report is added to the core helper's pending-report list rather than sent right
			// away.
			AnalyticsReport alalyticsReport = buildAnalyticsReport(AnalyticsReport.ClientAction.SPIDR_DISCONNECTED);
			KandyCore.getInstance().getHelper()
					.getPendingReports().add(alalyticsReport);
		}
	}

	public void notificationSocketFailedWithError(MobileError errType) {
		KandyLog.e(logTag, "notificationSocketFailedWithError: " + errType);
		super.onSocketFailedWithError(errType.getErrorMessage());
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			AnalyticsReport alalyticsReport = buildAnalyticsReport(AnalyticsReport.ClientAction.SPIDR_CONNECTION_FAILED);
			sendAnalyticsReport(alalyticsReport);
		}
	}

   @Override
	public void onInvalidUser(String errorMsg) {
		KandyLog.e(logTag, "onGotInvalidUser: error: " + errorMsg);
		super.onInvalidUser(errorMsg);
	}

   @Override
	public void onSessionExpired(String errorMsg) {
		KandyLog.e(logTag, "onSessionExpired: error: " + errorMsg);
		super.onSessionExpired(errorMsg);
	}

   @Override
	public void onSDKNotSupported(String errorMsg) {
		KandyLog.e(logTag, "onSDKNotSupported: error: " + errorMsg);
		super.onSDKNotSupported(errorMsg);
	}

	/**
	 * Sends the report without telling any caller how it went; the outcome is only logged.
	 */
	private void sendAnalyticsReport(AnalyticsReport analyticsReport) {

		AnalyticsReporter.getInstance().sendAnalyticsReport(analyticsReport,
				new KandyResponseListener() {

					@Override
					public void onRequestSucceded() {
						KandyLog.d(logTag,
								"prepareAndSendReportData:sendAnalyticsReport:onRequestSucceded:  ");
					}

					@Override
					public void onRequestFailed(int responseCode, String err) {
						KandyLog.e(logTag,
								"prepareAndSendReportData:sendAnalyticsReport:onRequestFailed:  error: "
								+ err + " responseCode: " + responseCode);
					}
				});
	}

	/**
	 * Defaults to a USER report with no call id. If AnalyticsReporter holds any pending event, its
	 * event type picks the report type through ReportType.fromEventType, and the dispatcher's
	 * session id becomes the call id. For example, a pending INCOMING_CALL event yields a CALL
	 * report.
	 */
	private AnalyticsReport buildAnalyticsReport(AnalyticsReport.ClientAction clientAction) {
		AnalyticsReport.ReportType reportType = AnalyticsReport.ReportType.USER;
		String callId = null;
		IKandyEvent event = AnalyticsReporter.getInstance().findAnyPendingEvent();

		if (event != null) {
			reportType = AnalyticsReport.ReportType.fromEventType(event.getEventType());
			callId = KandyEventDispatcher.getSessionId(event);
		}
		AnalyticsReport alalyticsReport = AnalyticsReportFactory.createReport(reportType, clientAction, callId);
		return alalyticsReport;
	}

}
