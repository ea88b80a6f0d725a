/*
 * Lists the message types, each with the wire string that identifies it, and maps an incoming
 * string back to its type.
 */
package com.ixroto.kandy.core.model;

/**
 * {@link MessageType} holds all possible message types.
 * 
 */
public enum MessageType {
    UNKNOWN("unknown"),
    FETCH_PENDING_MESSAGES("goFetch"),
    CHAT_MESSAGE("chat"),
    CHAT_MESSAGE_DELIVERED("chatRemoteAck"),
    GROUP_CHAT_MESSAGE("groupChat"), 
    GROUP_CHAT_GROUP_INVITE_MESSAGE("chatGroupInvite"), 
    GROUP_CHAT_GROUP_BOOT_MESSAGE("chatGroupBoot"), 
    GROUP_CHAT_GROUP_LEAVE_MESSAGE("chatGroupLeave"), 
    GROUP_CHAT_GROUP_UPDATE_MESSAGE("chatGroupUpdate"), 
    GROUP_CHAT_GROUP_DESTROYED_MESSAGE("chatGroupDelete"),
    MISSED_CALL("missedCall"),
    INCOMING_CALL("incomingCall"),
    WAITING_VOICE_MAIL("wmi"),
    PING("ping"),
    PONG("pong");
    
    private String value;
    
    private MessageType(String value) {
        this.value = value;
    }
    
    /**
     * Compares the search text case-insensitively with each constant's string, in declaration
     * order. Null or no match gives UNKNOWN. For example, "CHAT" gives CHAT_MESSAGE and "xyz"
     * gives UNKNOWN.
     */
    public static MessageType fromValue(String search) {
        if (search != null) {
            for (MessageType msgType : MessageType.values()) {
                if (msgType.value.equalsIgnoreCase(search)) {
                    return msgType;
                }
            }
        }
        return UNKNOWN;
    }
}
