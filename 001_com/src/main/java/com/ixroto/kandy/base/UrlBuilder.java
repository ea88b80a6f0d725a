/*
 * Builds request path strings by chaining calls. Each call appends one fixed segment to a shared
 * StringBuilder and returns the same builder. Segments appear in call order, each carrying its own
 * leading slash, with no deduplication. For example, appendBaseUrl().users().calls().build()
 * yields KandyConfig.version followed by "/users/calls". build does not reset the buffer, so
 * reusing an instance keeps extending the earlier path.
 */
package com.ixroto.kandy.base;

import com.ixroto.kandy.config.KandyConfig;

public class UrlBuilder {
    /**
     * These four segments are set in the static block. They are typed Object, which works because
     * StringBuilder.append(Object) uses their toString.
     */
    private static final Object REJECT_PATH;
    private static final Object JOIN_PATH;
    private StringBuilder path;
    private static final Object INVITE_PATH;
    private static final Object LEAVE_PATH;


    static {
        INVITE_PATH = "/invite";
        LEAVE_PATH = "/leave";
        JOIN_PATH = "/join";
        REJECT_PATH = "/reject";
    }

    public UrlBuilder() {
        this.path = new StringBuilder();

    }

    /**
     * Appends KandyConfig.version as-is with no separator added, so the next segment's leading
     * slash is the only divider.
     */
    public UrlBuilder appendBaseUrl() {
        this.path.append(KandyConfig.version);
        return this;
    }

    public UrlBuilder users() {
        this.path.append("/users");
        return this;
    }

    public UrlBuilder calls() {
        this.path.append("/calls");
        return this;
    }

    public UrlBuilder forward() {
        this.path.append("/forward");
        return this;
    }

    public UrlBuilder addressBooks() {
        this.path.append("/addressbooks");
        return this;
    }

    public UrlBuilder personal() {
        this.path.append("/personal");
        return this;
    }


    public UrlBuilder mute() {
        this.path.append("/mute");
        return this;
    }

    public UrlBuilder didUsersLists() {
        this.path.append("/diduserslists");
        return this;
    }

    public UrlBuilder mpv() {
        this.path.append("/mpv");
        return this;
    }

    public UrlBuilder conference() {
        this.path.append("/conference");
        return this;
    }

    public UrlBuilder invite() {
        this.path.append(INVITE_PATH);
        return this;
    }

    public UrlBuilder unmute() {
        this.path.append("/unmute");
        return this;
    }

    public UrlBuilder join() {
        this.path.append(JOIN_PATH);
        return this;
    }

    public UrlBuilder leave() {
        this.path.append(LEAVE_PATH);
        return this;
    }

    public UrlBuilder reject() {
        this.path.append(REJECT_PATH);
        return this;
    }

    /**
     * Returns the path accumulated so far; the builder can keep appending afterwards.
     */
    public String build() {
        return path.toString();
    }

    public UrlBuilder report() {
        this.path.append("/report");
        return this;
    }
}
