package com.ixroto.kandy.analytics.settings;

/**
 * Carries a label and value pair together with a call config and reporting state. All are stored
 * by reference without checks.
 */
public final class ConfigUpdate {
    
    private String label;
    private String value;
    private CallConfig callConfig;
    private ReportingState reportingState;
    
    
    /**
     * Sets the label.
     *
     * @param label the new label
     */
    public final void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public final void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Sets the call config.
     *
     * @param callConfig the new call config
     */
    public final void setCallConfig(CallConfig callConfig) {
        this.callConfig = callConfig;
    }
    
    /**
     * Sets the reporting state.
     *
     * @param reportingState the new reporting state
     */
    public final void setReportingState(ReportingState reportingState) {
        this.reportingState = reportingState;
    }

}
