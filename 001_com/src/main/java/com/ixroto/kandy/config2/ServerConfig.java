/*
 * Plain holder for the parameters returned by the server, filled through setters and read by
 * ClientConfigurator.applyConfiguration, which copies them into the shared Configuration. Unset
 * numeric fields hold -1 or zero and unset objects hold null. That reader treats these defaults as
 * "not given" for some fields and passes them through for others, so the defaults are part of what
 * it expects.
 */
package com.ixroto.kandy.config2;

import android.text.TextUtils;

import com.ixroto.mobile.api.utilities.CodecSet;

import java.util.List;

/**
 * Server Configuration Structure that holds all parameters that
 * come back from Server
 * (Still holds some irrelevant parameters).
 */
public class ServerConfig {

    private String restServerIp;

    /**
     * -1 marks a port that was never set; applyConfiguration copies it to the configuration
     * unchanged, and reset writes the same -1, so both paths agree on "no port".
     */
    private int restServerPort = -1;

    // Kandy Version
    private String kandyVersion;

    private String webSocketServerIp;

    private int webSocketServerPort = -1;

    private boolean securedWSProtocol = false;

    private String relayServerIp;

    /**
     * May stay null; applyConfiguration then sets an empty ICE server list, as it does for an
     * empty list.
     */
    private List<String> iceServerList;

    private int iceAgentPort = -1;

    private int signalingPort = -1;

    private String httpProtocol;

    private String sipDomain;

    private boolean dtls = false;

    private boolean auditEnabled = false;

    /**
     * Only copied into the configuration when auditEnabled is true, so with auditing off the -1
     * default never reaches it.
     */
    private int auditFrequence = -1;

    /**
     * Null keeps the configuration's current codec set, because applyConfiguration skips the
     * setter when this is null.
     */
    private CodecSet preferredCodecSet;

    private boolean iceCollectionEnabled = false;

    private int iceCandidateCount;

    /**
     * Entries are matched by substring: any entry containing EARLY_MEDIA turns on that one
     * feature, and applyConfiguration ignores other entries.
     */
    private List<String> supportedCallFeatures;

    /**
     * Zero by default; only values above zero are applied, so 0 or a negative number leaves the
     * configuration's existing timeout untouched.
     */
    private int iceCollectionTimeout;

    /**
     * Boxed so that null can mean "not given": applyConfiguration sets RTCP mux only when this is
     * non-null. The setter autoboxes its primitive argument, so once set this never returns to
     * null.
     */
    private Boolean rtcpMuxEnabled;

    // setters:
    public void setRestServerIp(String restServerIp) {
        this.restServerIp = restServerIp;
    }

    public void setRestServerPort(int restServerPort) {
        this.restServerPort = restServerPort;
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so both are stored as null
     * and getKandyVersion returns either null or a non-empty version.
     */
    public void setKandyVersion(String kandyVersion) {
        if (TextUtils.isEmpty(kandyVersion)) {
            this.kandyVersion = null;
        } else {
            this.kandyVersion = kandyVersion;
        }
    }

    public void setWebSocketServerIp(String webSocketServerIp) {
        this.webSocketServerIp = webSocketServerIp;
    }

    public void setWebSocketServerPort(int webSocketServerPort) {
        this.webSocketServerPort = webSocketServerPort;
    }

    public boolean isSecuredWSProtocol() {
        return securedWSProtocol;
    }

    public void setSecuredWSProtocol(boolean securedWSProtocol) {
        this.securedWSProtocol = securedWSProtocol;
    }

    public void setRelayServerIp(String relayServerIp) {
        this.relayServerIp = relayServerIp;
    }

    public List<String> getIceServerList() {
        return iceServerList;
    }

    public void setIceServerList(List<String> iceServerList) {
        this.iceServerList = iceServerList;
    }

    public void setIceAgentPort(int iceAgentPort) {
        this.iceAgentPort = iceAgentPort;
    }

    public void setSignalingPort(int signalingPort) {
        this.signalingPort = signalingPort;
    }

    public void setHttpProtocol(String httpProtocol) {
        this.httpProtocol = httpProtocol;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public void setDTLS(boolean dtls) {
        this.dtls = dtls;
    }

    public void setAuditEnabled(boolean auditEnabled) {
        this.auditEnabled = auditEnabled;
    }

    public void setAuditFrequence(int auditFrequence) {
        this.auditFrequence = auditFrequence;
    }

    // gettters:
    public String getRestServerIp() {
        return restServerIp;
    }

    public int getRestServerPort() {
        return restServerPort;
    }

    public String getKandyVersion() {
        return kandyVersion;
    }

    public String getWebSocketServerIp() {
        return webSocketServerIp;
    }

    public int getWebSocketServerPort() {
        return webSocketServerPort;
    }

    public String getRelayServerIp() {
        return relayServerIp;
    }

    public int getIceAgentPort() {
        return iceAgentPort;
    }

    public int getSignalingPort() {
        return signalingPort;
    }

    public String getHttpProtocol() {
        return httpProtocol;
    }

    public boolean isDTLS() {
        return dtls;
    }

    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    public int getAuditFrequence() {
        return auditFrequence;
    }

    public CodecSet getPreferredCodecSet() {
        return preferredCodecSet;
    }

    public void setPreferredCodecSet(CodecSet preferredCodecSet) {
        this.preferredCodecSet = preferredCodecSet;
    }


    public void setIceCollectionEnabled(boolean iceCollectionEnabled) {
        this.iceCollectionEnabled = iceCollectionEnabled;
    }

    public void setIceCandidateCount(int iceCandidateCount) {
        this.iceCandidateCount = iceCandidateCount;
    }

    public List<String> getSupportedCallFeatures() {
        return supportedCallFeatures;
    }

    public void setSupportedCallFeatures(List<String> supportedCallFeatures) {
        this.supportedCallFeatures = supportedCallFeatures;
    }

    public int getIceCollectionTimeout() {
        return iceCollectionTimeout;
    }

    public void setIceCollectionTimeout(int iceCollectionTimeout) {
        this.iceCollectionTimeout = iceCollectionTimeout;
    }

    public Boolean getRtcpMuxEnabled() {
        return rtcpMuxEnabled;
    }

    public void setRtcpMuxEnabled(boolean rtcpMuxEnabled) {
        this.rtcpMuxEnabled = rtcpMuxEnabled;
    }
}
