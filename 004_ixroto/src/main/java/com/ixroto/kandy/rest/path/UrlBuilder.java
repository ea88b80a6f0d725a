package com.ixroto.kandy.rest.path;

import com.ixroto.kandy.config.Settings;

/**
 * Helper class to collect REST API URL
 * Usage example: new UrlBuilder().base().users().calls().forward().build();
 */
public class UrlBuilder {
    /**
     * Segments are concatenated in call order with no separator handling. Each method supplies its
     * own leading slash, so base() goes first. Example: base().users().calls().forward() gives
     * Settings.VERSION + "/users/calls/forward".
     */
    private StringBuilder segments = new StringBuilder();

    public UrlBuilder base() {
        segments.append(Settings.VERSION);
        return this;
    }

    public UrlBuilder users() {
        segments.append("/users");
        return this;
    }

    public UrlBuilder billing() {
        segments.append("/billing");
        return this;
    }

    public UrlBuilder dids() {
        segments.append("/dids");
        return this;
    }

    public UrlBuilder associate() {
        segments.append("/associate");
        return this;
    }

    public UrlBuilder calls() {
        segments.append("/calls");
        return this;
    }

    public UrlBuilder forward() {
        segments.append("/forward");
        return this;
    }

    public UrlBuilder addressbooks() {
        segments.append("/addressbooks");
        return this;
    }

    public UrlBuilder personal() {
        segments.append("/personal");
        return this;
    }

    /**
     * The buffer is not reset, so calling build() again returns the same path and later appends
     * extend it.
     */
    public String build() {
        return segments.toString();
    }
}
