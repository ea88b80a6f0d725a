/*
 * Enum of chat message kinds, each holding a text name and an integer code. Its two lookups map a
 * name or code back to a constant; on no match they log an error and return INVALID rather than
 * throwing.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.utils.KandyLog;

/**
 * <p>Defines chat message types.</p>
 */
public enum KandyMessageType {
    /**
     * Invalid message.
     */
    INVALID("unknown", -1),
    /**
     * Chat message.
     */
    CHAT("chat", 0),
    /**
     * SMS message.
     */
    SMS("sms", 1);

    private static final String TAG = "KandyMessageType";

    private String mName;
    private int mValue;

    private KandyMessageType(String name, int value) {
        mName = name;
        mValue = value;
    }

    /**
     * Returns message type name.
     * @return message type name
     */
    public final String getName() {
        return mName;
    }

    /**
     * <p>Returns message type value.</p>
     * @return message type value
     */
    public final int getValue() {
        return mValue;
    }

    public static KandyMessageType fromInt(int value) {
        // Scans values() in declared order; for example fromInt(1) returns SMS, while fromInt(5)
        // logs and returns INVALID.
        for (KandyMessageType eventType : values()) {
            if (eventType.mValue == value) {
                return eventType;
            }
        }

        KandyLog.e(TAG, "fromInt:  not found value=" + value);
        return INVALID;
    }

    public static KandyMessageType fromString(String name) {
        for (KandyMessageType eventType : values()) {
            // Calling equals on the stored name means a null argument returns INVALID instead of
            // throwing; matching is case-sensitive, so "Chat" returns INVALID.
            if (eventType.mName.equals(name)) {
                return eventType;
            }
        }
        KandyLog.e(TAG, "fromString:  not found name=" + name);
        return INVALID;
    }
}
