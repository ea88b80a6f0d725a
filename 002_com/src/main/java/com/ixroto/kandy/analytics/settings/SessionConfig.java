package com.ixroto.kandy.analytics.settings;

import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;

import org.json.JSONObject;

/**
 * Plain holder for one session's configuration. Every field starts null and is only filled by its
 * setter, so any getter may return null until set.
 */
public final class SessionConfig {

    private KandyDomain domain;
    private KandyUser user;
    private CallConfig callConfig;
    private MediaConfig mediaConfig;
    /**
     * Kept as the given JSONObject reference. Nothing here parses it or copies it.
     */
    private JSONObject settingsJson;
    /**
     * Null until set. A new ReportingState is never created here, unlike the settings object that
     * ReportingState builds for itself.
     */
    private ReportingState reportingState;
    
    /**
     * Gets the domain.
     *
     * @return the domain
     */
    public final KandyDomain getDomain() {
        return domain;
    }

    /**
     * Sets the domain.
     *
     * @param domain the new domain
     */
    public final void setDomain(KandyDomain domain) {
        this.domain = domain;
    }

    /**
     * Gets the user.
     *
     * @return the user
     */
    public final KandyUser getUser() {
        return user;
    }

    /**
     * Sets the user.
     *
     * @param user the new user
     */
    public final void setUser(KandyUser user) {
        this.user = user;
    }

    /**
     * Gets the call config.
     *
     * @return the call config
     */
    public final CallConfig getCallConfig() {
        return callConfig;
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
     * Gets the media config.
     *
     * @return the media config
     */
    public final MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    /**
     * Sets the media config.
     *
     * @param mediaConfig the new media config
     */
    public final void setMediaConfig(MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    /**
     * Gets the settings json.
     *
     * @return the settings json
     */
    public final JSONObject getSettingsJson() {
        return settingsJson;
    }

    /**
     * Sets the settings json.
     *
     * @param settingsJson the new settings json
     */
    public final void setSettingsJson(JSONObject settingsJson) {
        this.settingsJson = settingsJson;
    }

    /**
     * Gets the reporting state.
     *
     * @return the reporting state
     */
    public final ReportingState getReportingState() {
        return reportingState;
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
