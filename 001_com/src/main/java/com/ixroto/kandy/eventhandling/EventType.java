package com.ixroto.kandy.eventhandling;

/*
 * Types of the events we may receive from the server.
 */
public enum EventType {

    /*
     * Default handling
     */
    UNKNOWN("unknown"),

    FETCH_PENDING_MESSAGES("goFetch"),

    /*
    *
    * Chat Messages
    * 
    */
    CHAT_MESSAGE("chat"),

    CHAT_MESSAGE_DELIVERED("chatRemoteAck"),

    /*
     * Group Chat Messages
     */
    GROUP_CHAT_MESSAGE("groupChat"),

    GROUP_CHAT_GROUP_INVITE_MESSAGE("chatGroupInvite"),

    GROUP_CHAT_GROUP_BOOT_MESSAGE("chatGroupBoot"),

    GROUP_CHAT_GROUP_LEAVE_MESSAGE("chatGroupLeave"),

    GROUP_CHAT_GROUP_UPDATE_MESSAGE("chatGroupUpdate"),

    GROUP_CHAT_GROUP_DESTROYED_MESSAGE("chatGroupDelete"),

    /*
     * Call Event
     */
    MISSED_CALL("missedCall"),

    INCOMING_CALL("incomingCall"),

    WAITING_VOICE_MAIL("wmi"),

    /*
     * Socket heartbeat ping pong Event
     */
    PING("ping"),

    PONG("pong"),

    /*
     * Conference events
     */
    CONFERENCE_INVITE("conferenceInvite"),

    /*
     * Mobile Call Update Event
     */
    CALL_ANSWERED_FROM_OTHER_DEVICE("answeredCall"),

    /*
     * Private Event
     */
    PRIVATE("private");


    /**
     * The wire name matched by fromString. Names must stay unique ignoring case, or the first
     * declared constant wins.
     */
    private String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Case-insensitive linear scan, so "CHAT" and "chat" both give CHAT_MESSAGE. Null or an
     * unmatched name gives UNKNOWN.
     */
    public static EventType fromString(String eventName) {
        if (null != eventName) {
            for (EventType type : EventType.values()) {
                if (type.eventName.equalsIgnoreCase(eventName)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
