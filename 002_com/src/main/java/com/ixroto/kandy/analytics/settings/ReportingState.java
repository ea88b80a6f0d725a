package com.ixroto.kandy.analytics.settings;

/**
 * Holds the reporting flags and the settings object they apply to. The three flags are
 * independent, and this class gives none of them precedence.
 */
public final class ReportingState {
    
    private boolean enabled;
    private boolean debugMode;
    private boolean sendingAllowed;
    private AnalyticsReportingSettings settings;
    
    
    /**
     * enabled is left at the Java default false. Each instance gets its own settings object with
     * the constructor defaults.
     */
    public ReportingState() {
        this.debugMode = false;
        this.sendingAllowed = false;
        this.settings = new AnalyticsReportingSettings();
    }


    /**
     * Checks if is enabled.
     *
     * @return true, if is enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }


    /**
     * Sets the enabled.
     *
     * @param enabled the new enabled
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Sets the debug mode.
     *
     * @param debugMode the new debug mode
     */
    public final void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }


    /**
     * Checks if is debug mode.
     *
     * @return true, if is debug mode
     */
    public final boolean isDebugMode() {
        return debugMode;
    }


    /**
     * Sets the settings.
     *
     * @param settings the new settings
     */
    public final void setSettings(AnalyticsReportingSettings settings) {
        // Replaces the settings by reference. Later changes to that object are seen through
        // getSettings.
        this.settings = settings;
    }


    /**
     * Gets the settings.
     *
     * @return the settings
     */
    public final AnalyticsReportingSettings getSettings() {
        return settings;
    }


    /**
     * Sets the sending allowed.
     *
     * @param sendingAllowed the new sending allowed
     */
    public final void setSendingAllowed(boolean sendingAllowed) {
        this.sendingAllowed = sendingAllowed;
    }


    /**
     * Checks if is sending allowed.
     *
     * @return true, if is sending allowed
     */
    public final boolean isSendingAllowed() {
        return sendingAllowed;
    }

}
