package com.ixroto.kandy.api;

/**
 * Sets SDK-wide configurations.
 * <p>
 * <b>Example 1:</b><br>
 * </p>
 * 
 * <pre>
 * <code>
 * Kandy.getGlobalSettings().setPowerSaverEnable(true);
 * </code>
 * </pre>
 */
public interface IKandyGlobalSettings {

    /**
     * Sets the Kandy report API host URL.
     * 
     * @param hostURL The host URL - value is needed
     */
    void setKandyHostURL(String hostURL);

    /**
     * Get the SDK report API host URL.
     * 
     * @return The kandy crash report API host URL.
     */
    String getKandyHostURL();

    /**
     * Sets the domain secret.
     * 
     * @param secret The domain secret - value is needed
     */
    void setKandyDomainSecret(String secret);

    /**
     * Sets the Power Saver mode state.
     * 
     * @param isEnable - true/false - value is needed
     */
    void setPowerSaverEnable(boolean isEnable);

    /**
     * Gets the report.
     * 
     * @return the report
     */
    String getReport();
}
