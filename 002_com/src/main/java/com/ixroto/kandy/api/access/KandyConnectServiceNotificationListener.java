package com.ixroto.kandy.api.access;

import org.json.JSONObject;

/**
 * The interface which the application layer must implement to get notifications/updates
 * on connection status, registration status and error status (e.g. session expried).
 */
public interface KandyConnectServiceNotificationListener {

    /**
     * Called when the registration state of the client to the kandy service has changed.<br>
     * Register response callback is triggered using this method.
     *
     * @param newState The new registration state
     */
    void onRegistrationStateChanged(KandyRegistrationState newState);

    /**
     * Called when the connection state of the client to the kandy service has changed.<br>
     * Connect response callback is triggered using this method.
     *
     * @param newState The new connection state
     */
    void onConnectionStateChanged(KandyConnectionState newState);

    /**
     * Invalid user callback.
     */
    void onInvalidUser(String reason);

    /**
     * Session has expired.
     */
    void onSessionExpired(String reason);

    /**
     * Invalid SDK version
     */
    void onSDKNotSupported(String reason);

    /**
     * Certificate error callback.
     */
    void onCertificateError(String reason);

    /**
     * Server configuration received
     * @param serverConfig
     */
    void onServerConfigurationReceived(JSONObject serverConfig);

}
