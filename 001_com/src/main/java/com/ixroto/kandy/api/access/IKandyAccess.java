package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * {@code IKandyAccess} interface declares methods used for logging in to
 * Kandy platform and logging out.
 */
public interface IKandyAccess {
	/**
	 * Register to listen to {@code KandyConnectServiceNotificationListener}. All application that are
	 * interested in any of the KandyConnectServiceNotificationListener should register their listener here.
	 * <p>
	 * For example Communication Service can use it and
	 * so manage the current state of the current running calls.
	 *
	 * @param listener - the {@code KandyConnectServiceNotificationListener}
	 */
	public void registerNotificationListener(KandyConnectServiceNotificationListener listener);
	/**
	 * Unregister from listen to {@code KandyConnectServiceNotificationListener}.
	 * 
	 * @param listener - the {@code  KandyConnectServiceNotificationListener}
	 */
	public void unregisterNotificationListener(KandyConnectServiceNotificationListener listener);
    /**
     * This method allows a developer starts the login process with the information passed in the parameters.
     *
     * @param user user to login with KandyRecord:{@link KandyRecord {kandyRecord}}
     * @param password the user's password
     * @param loginLisetner {@link KandyLoginResponseListener}
     */
	public void login (KandyRecord user, String password, KandyLoginResponseListener loginLisetner);
    /**
     * This method allows a developer starts the login process with the information passed in the parameters.
     *
     * @param sessionToken
     * @param loginLisetner
     */
	public void login (String sessionToken, KandyLoginResponseListener loginLisetner);

	/**
	 * This method allows a developer starts the logout process with the information passed in the parameters.
	 *
     * @param logoutLisetner {@link KandyLogoutResponseListener}
	 */
	public void logout(KandyLogoutResponseListener logoutLisetner);
	/**
	 * Returns the current Kandy connection state {@link KandyConnectionState}.
	 *
     * @return Current state of the connection
	 */
	public KandyConnectionState getConnectionState();
	/**
	 *  Put the Kandy connection (Signaling, Media and XMPP streams) in sleep mode.
	 *  <pre>
	 *   {@code
	    @Override
		protected void onPause() {
			super.onPause();
			// The users is no longer interact with this activity.
		   // Put the Connection engine in to the idle mode.
			Kandy.access().goToSleep();
		}
		}
		</pre>

	 */
	public void goToSleep( );
}
