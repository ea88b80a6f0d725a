/*
 * Mutable holder for client connection settings: an enabled flag, a token, a port, a secure flag,
 * timeouts and retry parameters. Each setter stores its value exactly as given.
 */
package com.ixroto.kandy.rest.settings;

public class ClientSettings {
    private boolean enabled;

    private String token;

    private int port;

    private boolean secure;

    /**
     * Until a setter runs, these keep Java defaults of 0, as the other fields start at false or
     * null. No range checks are made.
     */
    private int connectTimeout;
    private int readTimeout;
    private int maxRetries;
    private int retryDelay;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }
}
