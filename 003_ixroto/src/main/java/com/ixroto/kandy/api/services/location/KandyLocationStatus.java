package com.ixroto.kandy.api.services.location;

/**
 * The enum for user's location status:
 * <ul>
 * <li><b>active:</b> The user is currently active
 * <li><b>unknown:</b> The user status is unknown
 * <li><b>blocked:</b> The user is blocked 
 * <li><b>UPDATING:</b> The status is being updated
 * </ul>
 */
public enum KandyLocationStatus {
    /**
     * toString gives the lowercase value sent as location_status. toInt gives the numeric code.
     */
    ACTIVE(0) {

        @Override
        public String toString() {
            return "active";
        }
    },
    UNKNOWN(1) {

        @Override
        public String toString() {
            return "unknown";
        }
    },
    BLOCKED(2) {

        @Override
        public String toString() {
            return "blocked";
        }
    },
    /**
     * This has no toString override, so it prints as "UPDATING", unlike the lowercase values
     * above.
     */
    UPDATING(3);

    private int mValue;

    KandyLocationStatus(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }
}
