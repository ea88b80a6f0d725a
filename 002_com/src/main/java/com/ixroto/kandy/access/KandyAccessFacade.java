package com.ixroto.kandy.access;

import android.text.TextUtils;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Entry point for connection related operations in Kandy; delegates to the access module.
 *
 */
public final class KandyAccessFacade implements IKandyAccess {

	/**
	 * Created lazily by getInstance and then kept for the life of the process; nothing resets it.
	 */
	private static KandyAccessFacade instance = null;

	private KandyAccessFacade() {
		KandyLog.d("KandyAccess", "initialize KandyAccess");
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized KandyAccessFacade getInstance() {
		if (instance == null) {
			instance = new KandyAccessFacade();
		}
		return instance;
	}

	/**
	 * This method will register listener to {@link KandyAccessFacade} and receive
	 * update in connection.
	 *
	 * @param notificationListener
	 *            A listener will receive updates in connection status
	 */
	public final void registerNotificationListener(KandyConnectServiceNotificationListener notificationListener) {
		// The facade holds no state; every call looks up the access module through KandyCore at
		// call time, so KandyCore must be ready before any method here is used.
		KandyCore.getInstance().getModules().getAccessModule().addConnectionListener(notificationListener);
	}

	/**
	 * This method will unregister listener from {@link KandyAccessFacade}
	 *
	 * @param notificationListener
	 *            A listener will receive updates in connection status
	 */
	public final void unregisterNotificationListener(KandyConnectServiceNotificationListener notificationListener) {
		KandyCore.getInstance().getModules().getAccessModule().removeConnectionListener(notificationListener);
	}

	/**
	 * Logs in the user described by the given record with a password.
	 *
	 * @param kandyRecord object contains user information
	 * @param password    user password
	 * @param listener    response listener object
	 */
	public final void login(KandyRecord kandyRecord, String password, KandyLoginResponseListener listener) {
		KandyCore.getInstance().getModules().getAccessModule().reconnect(kandyRecord, password, listener);
	}

	/**
	 * Logs in using only a password.
	 *
	 * @param password The password of the user
	 * @param listener This listener will update you about the result of login
	 */
	public final void login(String password, KandyLoginResponseListener listener) {
		KandyCore.getInstance().getModules().getAccessModule().loginWithToken(password, listener);
	}

	/**
	 * This method will logout user from Kandy
	 *
	 * @param listener
	 *            the response listener
	 */
	public final void logout(KandyLogoutResponseListener listener) {
		KandyCore.getInstance().getModules().getAccessModule().logout(listener);
	}

	/**
	 * This method will return the registration state. Without a user access token
	 * the state is always unregistered.
	 *
	 * @return {@link KandyRegistrationState}
	 */
	public final KandyRegistrationState getRegistrationState() {
		// A missing user access token decides the state locally, so a stale state held by the
		// access module is never reported after the token is gone.
		String token = KandyCore.getInstance().getSessionManager().getUser().getAccessToken();

		// TextUtils.isEmpty is true for both null and "", so either one gives UNREGISTERED without
		// asking the module.
		if (TextUtils.isEmpty(token)) {
			return (KandyRegistrationState.UNREGISTERED);
		}

		return (KandyCore.getInstance().getModules().getAccessModule().getRegistrationState());
	}

	/**
	 * This method will return a state of connection. the state indicate if API is connected to Kandy cloud,
	 * or still no.
	 *
	 * @return {@link KandyConnectionState}
	 */
	public final KandyConnectionState getConnectionState() {
		return (KandyCore.getInstance().getModules().getAccessModule().getConnectionState());
	}

	/**
	 * Puts the access module to sleep.
	 *
	 */
	@Override
	public final void goToSleep() {
		KandyCore.getInstance().getModules().getAccessModule().release();
	}
}
