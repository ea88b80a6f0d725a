package com.ixroto.kandy.connect.service;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;

/**
 * This interface provides methods for managing the connection to the Kandy service.
 */
public interface ConnectService {

    /**
     * Add a listener to know when there's a change in the connection/registration.
     * @param connectionListener A listener to add.
     */
    void addConnectionListener(KandyConnectServiceNotificationListener connectionListener);

    /**
     * Remove the given connection status listener.
     * @param connectionListener The listener to remove.
     */
    void removeConnectionListener(KandyConnectServiceNotificationListener connectionListener);

    /**
     * To establish and initiate connection to the Kandy server.
     *
     * @param username      The username to connect with.
     * @param token         The application token.
     * @param responseListener Callback listener to notify the response of this action.
     */
    void connect(KandyRecord username, String token, KandyLoginResponseListener responseListener);

    /**
     * To reconnect an existing session.
     *
     * @param username          The username to connect with.
     * @param token             The application token.
     * @param responseListener  Callback listener to notify the response of this action.
     */
    void reconnect(KandyRecord username, String token, KandyLoginResponseListener responseListener);

    /**
     * Use this if you'd like to connect using access token without authentication the user
     * @param token the access token to be used to connect on sdk
     * @param responseListener  Callback listener to notify the response of this action.
     */
    void loginWithToken(String token, KandyLoginResponseListener responseListener);

    /**
     * To logout from Kandy server.
     * @param responseListener Callback listener to notify the response of this action.
     */
    void logout(KandyLogoutResponseListener responseListener);

    /**
     * To unregister from Kandy server.
     *
     * @param responseListener Callback to notify the response of this action.
     */
    void unregister(KandyResponseListener responseListener);

    /**
     * Obtain the current connection state.
     *
     * @return KandyConnectionState The state from {@link KandyConnectionState}
     */
    KandyConnectionState getConnectionState();

    /**
     * Obtain the current Registration state.
     *
     * @return KandyRegistrationState The state from {@link KandyRegistrationState}
     */
    KandyRegistrationState getRegistrationState();

    /**
     * Get the settings of the current session.
     *
     * @return {@link KandyAccessSettings}
     */
    KandyAccessSettings getSession();

    /**
     * Releases the connect service.
     */
    void release();
}
