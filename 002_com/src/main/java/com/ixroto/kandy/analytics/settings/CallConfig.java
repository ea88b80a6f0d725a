package com.ixroto.kandy.analytics.settings;

import android.text.TextUtils;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.ICEOptions;

import java.util.List;

import org.json.JSONObject;

/**
 * Mutable holder for call settings. Setters store values as given, except displayName, which maps
 * empty to null, and iceMode, which is resolved from a key.
 */
public final class CallConfig {
    
    private String sessionId;
    /**
     * maxRate, retryCount, startPort, endPort and maxCalls start at -1, so they can be told apart
     * from an explicit 0. maxPayload, rtpTimeout and maxSessions start at 0 instead.
     */
    private int maxRate = -1;
    private String displayName;
    private String token;
    private int retryCount = -1;
    private int maxPayload;
    private boolean enabled = false;
    private String region;
    private List<String> codecNames;
    private int startPort = -1;
    private int endPort = -1;
    private String serverUrl;
    private String realm;
    private boolean videoEnabled = false;
    private boolean audioEnabled = false;
    private int maxCalls = -1;
    private CodecSet codecSet;
    private boolean dtlsEnabled = false;
    private int rtpTimeout;
    private List<String> iceServers;
    private int maxSessions;
    /**
     * Defaults to vanilla, so getIceOptions has a mode to read even if setIceMode is never called.
     */
    private IceMode iceMode = IceMode.ICE_VANILLA;
    private JSONObject extraConfig;

    /**
     * Sets the session id.
     *
     * @param sessionId the new session id
     */
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Sets the max rate.
     *
     * @param maxRate the new max rate
     */
    public final void setMaxRate(int maxRate) {
        this.maxRate = maxRate;
    }

    /**
     * Sets the display name.
     *
     * @param displayName the new display name
     */
    public final void setDisplayName(String displayName) {
        // Null and "" are both stored as null, so getDisplayName returns either null or a
        // non-empty string. Whitespace-only names are kept.
        if (TextUtils.isEmpty(displayName)) {
            this.displayName = null;
        } else {
            this.displayName = displayName;
        }
    }

    /**
     * Sets the token.
     *
     * @param token the new token
     */
    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * Sets the retry count.
     *
     * @param retryCount the new retry count
     */
    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Sets the max payload.
     *
     * @param maxPayload the new max payload
     */
    public final void setMaxPayload(int maxPayload) {
        this.maxPayload = maxPayload;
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
     * Sets the region.
     *
     * @param region the new region
     */
    public final void setRegion(String region) {
        this.region = region;
    }

    /**
     * Gets the codec names.
     *
     * @return the codec names
     */
    public final List<String> getCodecNames() {
        return codecNames;
    }

    /**
     * Sets the codec names.
     *
     * @param codecNames the new codec names
     */
    public final void setCodecNames(List<String> codecNames) {
        // The list is stored by reference, not copied. Later changes by the caller show through
        // getCodecNames.
        this.codecNames = codecNames;
    }

    /**
     * Sets the start port.
     *
     * @param startPort the new start port
     */
    public final void setStartPort(int startPort) {
        // Stored without checking it against endPort. Both ends of the port range start at -1.
        this.startPort = startPort;
    }

    /**
     * Sets the end port.
     *
     * @param endPort the new end port
     */
    public final void setEndPort(int endPort) {
        this.endPort = endPort;
    }

    /**
     * Sets the server url.
     *
     * @param serverUrl the new server url
     */
    public final void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Sets the realm.
     *
     * @param realm the new realm
     */
    public final void setRealm(String realm) {
        this.realm = realm;
    }

    /**
     * Sets the video enabled.
     *
     * @param videoEnabled the new video enabled
     */
    public final void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /**
     * Sets the audio enabled.
     *
     * @param audioEnabled the new audio enabled
     */
    public final void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /**
     * Sets the max calls.
     *
     * @param maxCalls the new max calls
     */
    public final void setMaxCalls(int maxCalls) {
        this.maxCalls = maxCalls;
    }

    /**
     * Gets the session id.
     *
     * @return the session id
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Gets the max rate.
     *
     * @return the max rate
     */
    public final int getMaxRate() {
        return maxRate;
    }

    /**
     * Gets the display name.
     *
     * @return the display name
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the token.
     *
     * @return the token
     */
    public final String getToken() {
        return token;
    }

    /**
     * Gets the retry count.
     *
     * @return the retry count
     */
    public final int getRetryCount() {
        return retryCount;
    }

    /**
     * Gets the max payload.
     *
     * @return the max payload
     */
    public final int getMaxPayload() {
        return maxPayload;
    }

    /**
     * Gets the end port.
     *
     * @return the end port
     */
    public final int getEndPort() {
        return endPort;
    }

    /**
     * Gets the server url.
     *
     * @return the server url
     */
    public final String getServerUrl() {
        return serverUrl;
    }

    /**
     * Checks if is video enabled.
     *
     * @return true, if is video enabled
     */
    public final boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Checks if is audio enabled.
     *
     * @return true, if is audio enabled
     */
    public final boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Gets the max calls.
     *
     * @return the max calls
     */
    public final int getMaxCalls() {
        return maxCalls;
    }

    /**
     * Gets the codec set.
     *
     * @return the codec set
     */
    public final CodecSet getCodecSet() {
        return codecSet;
    }

    /**
     * Sets the codec set.
     *
     * @param codecSet the new codec set
     */
    public final void setCodecSet(CodecSet codecSet) {
        this.codecSet = codecSet;
    }

    /**
     * Sets the dtls enabled.
     *
     * @param dtlsEnabled the new dtls enabled
     */
    public final void setDtlsEnabled(boolean dtlsEnabled) {
        this.dtlsEnabled = dtlsEnabled;
    }

    /**
     * Sets the rtp timeout.
     *
     * @param rtpTimeout the new rtp timeout
     */
    public final void setRtpTimeout(int rtpTimeout) {
        this.rtpTimeout = rtpTimeout;
    }

    /**
     * Gets the ice servers.
     *
     * @return the ice servers
     */
    public final List<String> getIceServers() {
        return iceServers;
    }

    /**
     * Sets the ice servers.
     *
     * @param iceServers the new ice servers
     */
    public final void setIceServers(List<String> iceServers) {
        // Stored by reference, like the codec names.
        this.iceServers = iceServers;
    }

    /**
     * Gets the max sessions.
     *
     * @return the max sessions
     */
    public final int getMaxSessions() {
        return maxSessions;
    }

    /**
     * Sets the max sessions.
     *
     * @param maxSessions the new max sessions
     */
    public final void setMaxSessions(int maxSessions) {
        this.maxSessions = maxSessions;
    }

    /**
     * Gets the ice options.
     *
     * @return the ice options
     */
    public final ICEOptions getIceOptions() {
        // Delegates to the current mode, which is ICE_VANILLA unless setIceMode picked another.
        return iceMode.getIceOptions();
    }

    /**
     * Sets the ice mode.
     *
     * @param iceModeKey the new ice mode
     */
    public final void setIceMode(String iceModeKey) {
        // A null or unknown key resets the mode to vanilla rather than keeping the previous one.
        iceMode = IceMode.fromKey(iceModeKey);
    }

    /**
     * Gets the extra config.
     *
     * @return the extra config
     */
    public final JSONObject getExtraConfig() {
        return extraConfig;
    }

    /**
     * Sets the extra config.
     *
     * @param extraConfig the new extra config
     */
    public final void setExtraConfig(JSONObject extraConfig) {
        // Stored by reference. Nothing here reads or validates its contents.
        this.extraConfig = extraConfig;
    }

}
