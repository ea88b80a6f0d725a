package com.ixroto.kandy.api;

/**
 * Class which represents a Kandy global settings
 */
public interface IKandyGlobalSettings {

    /**
     * Set a custom URL for the kandy server.
     *
     * @param kandyHostURL the custom URL of the kandy server
     */
    void setKandyHostURL(String kandyHostURL);

    /**
     * Get the custom URL of the kandy server
     */
    String getKandyHostURL();

    /**
     * Get the full report of the Kandy settings and current state of Kandy stack.
     */
    String getReport();

    /**
     * Sets the PowerSaver Mode (Enable/Disable) for Android platform
     *
     * Enabled: the SDK background socket connection is not kept
     *
     * @param isPowerSaverEnable true:enable; false:disable
     */
    void setPowerSaverEnable(boolean isPowerSaverEnable);

    /**
     * Return the PowerSaver mode (Enable/Disable) for Android platform
     *
     */
    boolean isPowerSaverEnable();


    /**
     * Set the Kandy domain secret.
     *
     * @param domainSecret the domain secret
     */
    void setKandyDomainSecret(String domainSecret);

    /**
     * Set the Certificate Pinning (Enable/Disable) for Android platform
     *
     * @param enabled true:enable; false:disable
     */
    void setCertificatePinningEnabled(boolean enabled);

    /**
     * Returns the Certificate Pinning mode (Enable/Disable) for Android platform
     */
    boolean isCertificatePinningEnabled();
    /**
     * Enable/Disable webrtc logs (Enable/Disable)
     *
     * @param enabled true:enable; false:disable
     */
    void setWebRTCLogsEnabled(boolean enabled);
    /**
     * Return webrtc logs (Enabled/Disabled) state
     *
     */
    boolean isWebRTCLogsEnabled();

    /**
     * Return true if audio/video call report enabled
     *
     */
    boolean isQualityCallReportEnabled();

    /**
     * Return true if analytics report enabled
     *
     */
    boolean isAnalyticsReportEnabled();

    /**
     * Return true if callee wake up push notification needs to be sent during call establishment to call' participant
     *
     */
    boolean isWakeupDestinationBeforeCallEnabled();
}
