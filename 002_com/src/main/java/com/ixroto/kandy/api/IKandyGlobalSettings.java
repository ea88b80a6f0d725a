package com.ixroto.kandy.api;

/**
 * Settings that apply to the whole SDK, reached through Kandy.getGlobalSettings(). Set the host
 * URL before any request goes to the Gateway center. Kandy.init() reads the power saver flag once.
 * If it is enabled at that point, the websocket event listener is not attached during
 * initialization.
 */
public interface IKandyGlobalSettings {
    /**
     * This method allows to set the Domain Secret
     *
     * @param domainSecret String
     */
    void setKandyDomainSecret(String domainSecret);

    /**
     * This method allows to set custom URL for connecting to the appropriate Gateway center.<br>
     * The method should be called before sending any SDK requests to Gateway center.
     *
     * @param hostUrl String
     *
     * @see #getKandyHostURL
     */
    void setKandyHostURL(String hostUrl);

    /**
     * Returns the URL used for connecting to the Gateway center
     *
     * @return String
     *
     * @see #setKandyHostURL(String)
     */
    String getKandyHostURL();

    /**
     * Return the current kandy SDK settings and current status
     *
     * @return String
     */
    String getReport();

    /**
     * To avoid keeping all websockets opened while background mode to the cloud services
     * We give an ability to hibernate sdk, using this API.
     *
     * @param powerSaverEnable
     */
    void setPowerSaverEnable(boolean powerSaverEnable);

    /**
     * Shows if ConnectionManager is in hibernating state or not
     *
     * @return - true if ConnectionManager is in power saving mode(So all events don't stream into the client),
     *         - false instead
     */
    boolean isPowerSaverEnable();

    /**
     * Indicate if certificate pinning enabled in Kandy SDK
     *
     * @return true if enabled , false otherwise
     */
    boolean isCertificatePinningEnabled();

    /**
     * Set certificate pinning in SDK
     *
     * @param certificatePinning
     */
    void setCertificatePinningEnabled(boolean certificatePinning);

    /**
     * Indicate if WebRTC message logs are enabled.
     *
     * @return true if enabled , false otherwise
     */
    boolean isWebRTCLogsEnabled();

    /**
     * Set WebRTC message logs.
     *
     * @param WebRTCLogsEnabled
     */
    void setWebRTCLogsEnabled(boolean WebRTCLogsEnabled);

    /**
     * Indicate if server handshake before call enabled in Kandy SDK
     *
     * @return true if enabled , false otherwise
     */
    boolean isWakeupDestinationBeforeCallEnabled();

    /**
     * Indicate if events are acknowledged automatically
     *
     * @return true if enabled , false otherwise
     */
    boolean isEnableEventsAutomaticAck();

    /**
     * Set automatic acknowledgement of events
     *
     * @param enableEventsAutomaticAck
     */
    void setEnableEventsAutomaticAck(boolean enableEventsAutomaticAck);
}
