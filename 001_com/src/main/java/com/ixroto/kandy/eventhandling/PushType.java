package com.ixroto.kandy.eventhandling;

/**
 * Represents the push type of an event - indicates if the push is normal push, passive push, or not a push
 *
 */
public enum PushType {

    NON_PUSH(-1),
    NORMAL_PUSH(2),
    PASSIVE_PUSH(1);

    private int pushValue;

    private PushType(int pushValue) {
        this.pushValue = pushValue;
    }

    /**
     * Values with no match, such as 0 or 3, map to NON_PUSH.
     */
    public static PushType fromValue(int pushValue) {
        for (PushType type : PushType.values()) {
            if (type.pushValue == pushValue) {
                return type;
            }
        }
        return NON_PUSH; // default
    }

}
