package com.ixroto.kandy.c.c.connection.api;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.config2.ClientConfigurator;

/**
 * Connection handling: login, logout, connection state and connection listeners.
 */
public interface ConnectionApi {

    /**
     * Login.
     */
    public void login(final KandyRecord userRecord, final String userName, final String password,
        final KandyLoginResponseListener responseListener);

    /**
     * Login with token.
     */
    public void loginWithToken(final String token, final KandyLoginResponseListener responseListener);

    /**
     * Login with session.
     */
    public void loginWithSession(final KandyRecord userRecord, final String userName, final String password,
        final KandyLoginResponseListener responseListener);

    /**
     * Logout.
     */
    public void logout(final KandyLogoutResponseListener responseListener);

    /**
     * De-Register from server push service for events/notifications.
     */
    public void deregister(final KandyResponseListener responseListener);

    /**
     * Gets the connection state.
     *
     * @return the connection state
     */
    public KandyConnectionState getConnectionState();

    /**
     * Adds the listener.
     *
     * @param listener
     *         the listener
     */
    public void addListener(final KandyConnectServiceNotificationListener listener);

    /**
     * Removes the listener.
     *
     * @param listener
     *         the listener
     */
    public void removeListener(final KandyConnectServiceNotificationListener listener);

    /**
     * Returns a ClientConfigurator, even though the method name says connection manager.
     */
    public ClientConfigurator getConnectionManager();

    /**
     * Disconnect.
     */
    public void disconnect();

}
