/*
 * Maps the string labels carried by incoming push events to enum constants. Each constant keeps
 * its label, and fromLabel matches a label to a constant without regard to case. A null label or
 * one that matches no constant gives UNKNOWN instead of an exception, so callers never receive
 * null.
 */
package com.ixroto.kandy.core.impl;

/**
 * The Enum EventType.
 */
public enum EventType {
	/**
	 * Fallback returned by fromLabel for null or unmatched labels; its own label "unknown" also
	 * maps here.
	 */
	UNKNOWN("unknown"),
	
	//Events types
	FETCH_PENDING_MESSAGES ("goFetch"),
	CHAT_MESSAGE ("chat"),
	CHAT_MESSAGE_DELIVERED ("chatRemoteAck"),

	//Group Events
	GROUP_CHAT_MESSAGE ("groupChat"),
	GROUP_CHAT_GROUP_INVITE_MESSAGE ("chatGroupInvite"),
	GROUP_CHAT_GROUP_BOOT_MESSAGE ("chatGroupBoot"),
	GROUP_CHAT_GROUP_LEAVE_MESSAGE ("chatGroupLeave"),
	GROUP_CHAT_GROUP_UPDATE_MESSAGE ("chatGroupUpdate"),
	GROUP_CHAT_GROUP_DESTROYED_MESSAGE ("chatGroupDelete"),


	MISSED_CALL ("missedCall"),
	INCOMING_CALL ("incomingCall"),
	WAITING_VOICE_MAIL ("wmi"),

	PING ("ping"),
	PONG ("pong"),

	CONFERENCE_INVITE("conferenceInvite"), 
	CONFERENCE_PARTICIPANT_MUTE("participantMuted"), 
	CONFERENCE_PARTICIPANT_UNMUTE("participantUnmuted"), 
	CONFERENCE_PARTICIPANT_JOINED_ROOM("participantJoinedConference"), 
	CONFERENCE_PARTICIPANT_LEFT_ROOM("participantLeftConference"), 
	CONFERENCE_PARTICIPANT_NAME_CHANGE("participantNameChanged"), 
	CONFERENCE_PARTICIPANT_VIDEO_ENABLE("participantVideoEnabled"), 
	CONFERENCE_PARTICIPANT_VIDEO_DISABLED("participantVideoDisabled"), 
	CONFERENCE_PARTICIPANT_HOLD("participantPutOnHold"), 
	CONFERENCE_PARTICIPANT_UNHOLD("participantJoinedAfterHold"), 
	CONFERENCE_PARTICIPANT_REMOVED("participantDropped"), 
	CONFERENCE_ROOM_REMOVED("roomRemoved"),

    CALL_ANSWERED_FROM_OTHER_DEVICE ("answeredCall"),

	PRIVATE ("private"),
	
	HISTORY_EVENTS_DELETED ("deleteEvents"),
	CONVERSATION_DELETED_EVENT ("deleteConversations"),
    HISTORY_OUTGOING_MESSAGE ("outgoingEvent"),
	CHAT_MESSAGE_READ ("chatRead"),
	PROFILE_ALLOW_SEND_READ ("allowSendRead");


	/**
	 * Wire label compared by fromLabel; all labels in this enum differ even ignoring case, so at
	 * most one constant can match.
	 */
	private String label;
	/**
	 * Instantiates a new event type.
	 *
	 * @param label the label
	 */
	private EventType(String label) {
		this.label = label;
	}

	/**
	 * From label.
	 *
	 * @param label the label
	 * @return the event type
	 */
	public static EventType fromLabel(String label){
		// Null is checked first because equalsIgnoreCase is called on the constant's label and
		// only tolerates a null argument by returning false; the guard just skips the scan.
		if (label != null){
			for (EventType eventType : values()) {
				// Case-insensitive: "CHAT" and "chat" both give CHAT_MESSAGE, while "chatX"
				// matches nothing and falls through to UNKNOWN.
				if (eventType.label.equalsIgnoreCase(label)){
					return eventType;
				}
			}
		}
		return UNKNOWN;
	}
}
