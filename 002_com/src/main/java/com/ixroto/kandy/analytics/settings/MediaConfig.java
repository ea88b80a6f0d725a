package com.ixroto.kandy.analytics.settings;

/**
 * Plain mutable holder with no validation. Fields start at Java defaults (false, null, 0), so an
 * int left at 0 cannot be told apart from one explicitly set to 0.
 */
public final class MediaConfig {

    private boolean active;
    private String label;
    private int priority;
    private boolean secure;
    private int retries;
    private int timeout;
    private int bufferSize;
    /**
     * Stored exactly as given. No range check is made on the port here.
     */
    private int port;

    /**
     * Checks if is active.
     *
     * @return true, if is active
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Sets the active.
     *
     * @param active the new active
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Gets the label.
     *
     * @return the label
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Sets the label.
     *
     * @param label the new label
     */
    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the priority.
     *
     * @return the priority
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * Sets the priority.
     *
     * @param priority the new priority
     */
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Checks if is secure.
     *
     * @return true, if is secure
     */
    public final boolean isSecure() {
        return secure;
    }

    /**
     * Sets the secure.
     *
     * @param secure the new secure
     */
    public final void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Gets the retries.
     *
     * @return the retries
     */
    public final int getRetries() {
        return retries;
    }

    /**
     * Sets the retries.
     *
     * @param retries the new retries
     */
    public final void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * Gets the timeout.
     *
     * @return the timeout
     */
    public final int getTimeout() {
        return timeout;
    }

    /**
     * Sets the timeout.
     *
     * @param timeout the new timeout
     */
    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets the buffer size.
     *
     * @param bufferSize the new buffer size
     */
    public final void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Sets the port.
     *
     * @param port the new port
     */
    public final void setPort(int port) {
        this.port = port;
    }

}
