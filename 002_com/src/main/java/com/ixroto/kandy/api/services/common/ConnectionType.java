package com.ixroto.kandy.api.services.common;

/**
 * Connection Type For Call I/O or settings configuration.
 */
public enum ConnectionType
{
    /** No connection is allowed - Connection is disabled.<br>
     *  Also returned by {@link #fromValue(int)} for values that match no other item. */
    NONE (-1),
    /** Use the Mobile connection through the Device. */
    MOBILE (0),
    /** Use The WIFI connection through the Device.*/
    WIFI (1),
    /** Use All connection that are attached to the Device - Usually the MOBILE + WIFI. */
    ALL (15);
    private int value;
    /**
     * Constructor for the enum item.
     * @param value - The value to be assign to the item.
     */
    private ConnectionType (int value)
    {
        this.value = value;
    }

    /**
     * Get the value associate with the item.
     */
    public final int getValue(){return value;}

    /**
     * Get the {@link ConnectionType} enum item for an int value.
     */
    public static ConnectionType fromValue(int value)
    {
        // Only MOBILE, WIFI and ALL are matched. Any other int, such as 2 or -1, maps to NONE, so
        // fromValue(getValue()) returns the same item for every item.
        if (value == MOBILE.getValue()) return MOBILE;
        if (value == WIFI.getValue()) return WIFI;
        if (value == ALL.getValue()) return ALL;
        return NONE;
    }
}
