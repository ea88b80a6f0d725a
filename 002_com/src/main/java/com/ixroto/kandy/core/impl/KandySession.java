package com.ixroto.kandy.core.impl;

import com.ixroto.kandy.api.services.common.IKandyDomain;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;

import org.json.JSONObject;

/**
 * Represents session essential information of current logged in user (KandyUser) and current domainName (KandyDomain)
 */
public final class KandySession implements IKandySession {

    private KandyUser user;

    private KandyDomain domain;

    /**
     * Timestamp correction between client and service
     */
    private long timestampCorrection;

    /**
     * Server configuration
     */
    private JSONObject serverConfiguration;

    /**
     * user and domain start as fresh objects, so their getters return non-null values. Only
     * setDomain can later replace one, and it accepts null.
     */
    public KandySession() {
        user = new KandyUser();
        domain = new KandyDomain();
    }

    /**
     * Returns user representation
     *
     * @return logged in user
     */
    public KandyUser getUser() {
        return user;
    }

    /**
     * Returns Kandy domain representation
     *
     * @return KandyDomain
     */
    public KandyDomain getDomain() {
        return domain;
    }

    public void setDomain(KandyDomain domain) {
        this.domain = domain;
    }

    /**
     * Returns timestamp correction between client and service.
     *
     * @return timestamp correction
     */
    @Override
    public long getUTCTimestampCorrection() {
        // Stays 0 until setTimestampCorrection is called.
        return timestampCorrection;
    }

    /**
     * Sets timestamp correction between client and service
     *
     * @param timestampCorrection
     */
    public void setTimestampCorrection(long timestampCorrection) {
        this.timestampCorrection = timestampCorrection;
    }

    /**
     * Returns the server configuration
     *
     * @return JSON configuration object
     */
    public JSONObject getServerConfiguration() {
        // Null until setServerConfiguration is called.
        return serverConfiguration;
    }

    @Override
    public void setServerConfiguration(JSONObject serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }

    @Override
    public IKandyDomain getKandyDomain() {
        // The same object that getDomain returns, typed as the interface.
        return domain;
    }

    @Override
    public IKandyUser getKandyUser() {
        // The same object that getUser returns, typed as the interface.
        return user;
    }
}
