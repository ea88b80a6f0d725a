package com.ixroto.kandy.events.api;

/**
 * Wakeup types, each identified by a string label.
 *
 */
public enum WakeupType {

    /**
     * Returned by fromString for null or unmatched input, so callers never get null.
     */
    UNKNOWN("unknown"),

    WAKEUP("wakeup");

    private static final String TAG = WakeupType.class.getSimpleName();

    private final String label;

    private WakeupType(final String label) {
        this.label = label;
    }

    /**
     * Gets the WakeupType instance that corresponds to the specified String value. Please note, if
     * no matching instance is found, the UNKNOWN instance will be return by default, there for this
     * method will never return a null value.
     *
     * @param value The String value used to find the matching instance of WakeupType.
     * @return The WakeupType instance that corresponds to the specified String value. If a match
     *         was NOT found, the UNKNOWN instance will be return by default.
     */
    public static WakeupType fromString(final String value) {
        // A null value falls through to UNKNOWN without being compared.
        if (value != null) {
            for (WakeupType app : WakeupType.values()) {
                // Matching ignores case, so "WAKEUP" and "Wakeup" both give WAKEUP.
                if (app.label.equalsIgnoreCase(value)) {
                    return app;
                }
            }
        }

        return UNKNOWN;
    }

    /**
     * Returns the label, so fromString(type.toString()) gives back the same constant.
     */
    @Override
    public String toString() {
        return label;
    }
}
