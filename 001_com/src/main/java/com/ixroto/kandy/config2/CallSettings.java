/*
 * Mutable holder for the call settings of the currently selected user, read and written through
 * plain accessors with no checks, so any int, including a negative one, and any label, including
 * null, is stored as given.
 */
package com.ixroto.kandy.config2;

/**
 * Call Settings Structure that holds call settings
 * for current selected User;
 */
public class CallSettings {

    private boolean enabled;

    private String label;

    private int timeout;

    private boolean active;

    private int priority;

    private int bitrate;

    private int width;

    private int height;

    /**
     * Leaves every field at its Java default of false, null or zero, so a caller must set each
     * value it relies on.
     */
    public CallSettings() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
