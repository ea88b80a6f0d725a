package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Session access. Both login variants and logout are non-blocking, and their results arrive only
 * through the listener passed in. State changes are pushed to listeners added with
 * registerNotificationListener. goToSleep ends all internal connections to the cloud services.
 */
public interface IKandyAccess {

    /**
     * Registers a notification listener for various Connect service events and states
     * @param listener - KandyConnectServiceNotificationListener to be registered
     */
    void registerNotificationListener(KandyConnectServiceNotificationListener listener);
    
    /**
     * Unregisters a notification listener for various Connect service events and states
     * @param listener - KandyConnectServiceNotificationListener to be unregistered
     */
    void unregisterNotificationListener(KandyConnectServiceNotificationListener listener);
    
    /**
     * Logs in to KandyConnect service using a User ID and password.<br>
     * This method is non-blocking, listener callbacks are issued upon completion.
     * @param kandyRecord - user to login
     * @param password - encrypted password, in case user has encryption
     * @param loginListener The login response listener
     */
	void login(KandyRecord kandyRecord, String password, KandyLoginResponseListener loginListener);

    /**
     * Logs in to KandyConnect service using a token and listener.<br>
     * This method is non-blocking, listener callbacks are issued upon completion.
     * @param token the login token
     * @param loginListener The login response listener
     */
    void login(String token, KandyLoginResponseListener loginListener);

    /**
     * Logs out from KandyConnect service.<br>
     * This method is non-blocking, listener callbacks are issued upon completion.
     * @param listener
     */
    void logout(KandyLogoutResponseListener listener);

    /**
     * Retrieves the current registration state
     */
    KandyRegistrationState getRegistrationState();

    /**
     * Retrieves the current connection state
     */
    KandyConnectionState getConnectionState();


    /**
     * Puts the sdk to idle state, all internal connections with Cloud services terminated
     */

    void goToSleep();
}
