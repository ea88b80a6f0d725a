/*
 * Maps each moderator action to the lower-case string the server uses, in both directions:
 * toString gives the server value and fromString parses it back.
 */
package com.ixroto.kandy.api.services.mpv;

/**
 * Actions a conference moderator can apply to a participant. The server value is what toString
 * returns, so the enum goes into a JSON body as that value.
 */
public enum KandyMultiPartyConferenceActionType {
    MUTE("mute"),
    UNMUTE("unmute"),
    HOLD("hold"),
    UNHOLD("unhold"),
    ENABLE_VIDEO("enable_video"),
    DISABLE_VIDEO("disable_video"),
    REMOVE("remove");

    /**
     * Server value; name() still returns the constant's Java name (for example "ENABLE_VIDEO")
     * while toString returns "enable_video", so use toString when building a request.
     */
    private String name;

    private KandyMultiPartyConferenceActionType(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * Matches the server value, ignoring case; an unknown or null value throws
     * IllegalArgumentException.
     */
    public static KandyMultiPartyConferenceActionType fromString(String value) {
        for (KandyMultiPartyConferenceActionType action : values()) {
            // Linear search over all seven constants. For example, "Enable_Video" matches
            // ENABLE_VIDEO because case is ignored. A null value never matches, since
            // equalsIgnoreCase(null) is false.
            if (action.name.equalsIgnoreCase(value)) {
                return action;
            }
        }
        throw new IllegalArgumentException("Unknown action: " + value);
    }
}
