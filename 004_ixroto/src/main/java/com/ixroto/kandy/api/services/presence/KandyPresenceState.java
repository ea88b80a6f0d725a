package com.ixroto.kandy.api.services.presence;

/**
 * Containing all presence states.
 */
public enum KandyPresenceState {
    /**
     * Available.
     */
    CONNECTED("open", "unknown"),
    AWAY("open", "away"),
    OUT_TO_LUNCH("open", "lunch"),
    BE_RIGHT_BACK("open", "other"),
    ON_THE_PHONE("open", "on_the_phone"),

    ACTIVE("open", "unknown"),
    CONNECTED_NOTE("open", "other"),

    /**
     * Unavailable.
     */
    UNAVAILABLE("closed", "unknown"),
    BUSY("closed", "busy"),
    ON_VACATION("closed", "vacation"),

    INACTIVE("closed", "unknown"),
    PENDING("closed", "unknown"),
    OFFLINE("closed", "unknown"),
    UNAVAILABLE_NOTE("closed", "other");

    private String status;
    private String activity;
    private String note;

    /**
     * Internal constructor of this enumerated type.
     */
    private KandyPresenceState(String status, String activity) {
        this.status = status;
        this.activity = activity;
    }

    /**
     * Sets note.
     *
     * @param note - note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Gets status.
     *
     * @return status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets activity.
     *
     * @return activity.
     */
    public String getActivity() {
        return activity;
    }

    /**
     * Gets note.
     *
     * @return note.
     */
    public String getNote() {
        return note;
    }

}
