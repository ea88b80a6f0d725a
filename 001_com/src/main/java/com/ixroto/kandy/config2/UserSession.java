/*
 * Groups what is known about the current session in one mutable object: the domain, the selected
 * user, the server configuration, that user's call settings, the JSON the session was built from
 * and its state flags. Every field starts null, and every setter stores the given reference
 * without checking it, so changing a returned object also changes what the session sees.
 */
package com.ixroto.kandy.config2;

import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;

import org.json.JSONObject;

public class UserSession {

    // Current configuration
    // The domain info
    private KandyDomain domain;
    //  The selected user
    private KandyUser user;
    // The Server Configuration
    private ServerConfig serverConfig;
    // The actual Call Settings for current selected user
    private CallSettings callSettings;
    // The original JSONObject
    private JSONObject json;

    // State flags representing the session flags:
    private StateFlags flags;

    public KandyDomain getDomain() {
        return domain;
    }

    public void setDomain(KandyDomain domain) {
        this.domain = domain;
    }

    public KandyUser getUser() {
        return user;
    }

    public void setUser(KandyUser user) {
        this.user = user;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    public CallSettings getCallSettings() {
        return callSettings;
    }

    public void setCallSettings(CallSettings callSettings) {
        this.callSettings = callSettings;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public StateFlags getFlags() {
        return flags;
    }

    public void setFlags(StateFlags flags) {
        this.flags = flags;
    }
}
