/*
 * Turns JSON notifications into typed event objects. createPushEvent delegates to createEvent,
 * then stamps the push mode and the receiving channel onto the result. createEvent drops input
 * without a "UUID" key, maps the "messageType" label through EventType.fromLabel to a concrete
 * event class, records whether the event came from history, and lets the event fill itself from
 * the same JSON. createWebSocketEvent reads a different key, "message_type", and accepts only ping
 * and pong frames. Each path that cannot choose an event class returns null, so callers must check
 * the result.
 */
package com.ixroto.kandy.push.factory;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandyReadMessage;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyFetchPendingMessages;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.services.events.KandyConversationsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyHistoryEventsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyHistoryOutgoingMessage;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantHold;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantJoined;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantLeft;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantMute;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantNameChanged;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantRemoved;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantUnHold;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantUnMute;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantVideoDisabled;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantVideoEnabled;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomRemoved;
import com.ixroto.kandy.api.services.profile.KandyAllowSendReadEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;
import com.ixroto.kandy.core.impl.PushMode;
import com.ixroto.kandy.core.impl.PushService;
import com.ixroto.kandy.groups.event.GroupDestroyedMessage;
import com.ixroto.kandy.groups.event.GroupParticipantJoinedMessage;
import com.ixroto.kandy.groups.event.GroupParticipantKickedMessage;
import com.ixroto.kandy.groups.event.GroupParticipantLeftMessage;
import com.ixroto.kandy.groups.event.GroupUpdatedMessage;
import com.ixroto.kandy.privateconversation.PrivateEvent;
import com.ixroto.kandy.websocket.PingMessage;
import com.ixroto.kandy.websocket.PongMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; all three methods are static.
 */
public final class PushEventFactory {

    /**
     * Utility method to generate the correct KandyEvent object
     * 
     * @param dataJsonObject
     * @return KandyEvent - IKandyEvent cast type of the given dataJsonObject
     */
    public final static IKandyEvent createPushEvent(JSONObject dataJsonObject, PushMode pushType,
            PushService returnChannel) {

        // Passes false as the history flag, so events built through this entry point are never
        // marked as history events.
        IKandyEvent kandyEvent = PushEventFactory.createEvent(false, dataJsonObject);
        if (kandyEvent == null) {
            return null;
        }
        // The cast assumes every class that createEvent instantiates extends KandyEvent, because
        // the push mode and receive channel setters live there; a class that only implemented
        // IKandyEvent would throw ClassCastException here.
        KandyEvent baseEvent = (KandyEvent) kandyEvent;
        baseEvent.setPushType(pushType);
        baseEvent.setReceiveMethod(returnChannel);
        return baseEvent;
    }

    /**
     * Builds an event from an inbound notification or a history record. It returns null for null
     * input, for input without "UUID", and for labels that have no case below; otherwise it
     * returns a populated event carrying the given history flag.
     */
    public final static IKandyEvent createEvent(boolean isHistoryEvent, JSONObject dataJsonObject) {
        KandyLog.d("KandyPushMessageFactory", "createEvent: Push message content: " + dataJsonObject);


        // The presence of "UUID" is the only check that the notification comes from Kandy servers;
        // its value is not read here.
        if (dataJsonObject == null || !dataJsonObject.has("UUID")) {
            if (dataJsonObject == null) {
                KandyLog.d("KandyPushMessageFactory", "createEvent:  invalid data: " + dataJsonObject);
            } else {
                KandyLog.w("KandyPushMessageFactory",
                        "createEvent:  UUID not found. this notification isn't from Kandy servers ");
            }

            return null;
        }

        // Starts as null so that a missing "messageType" still reaches the switch, which then
        // decides the event from whatever EventType.fromLabel returns for null.
        String messageType = null;

        try {
            messageType = dataJsonObject.getString("messageType");
        } catch (JSONException e1) {
            KandyLog.w("KandyPushMessageFactory", "createEvent:  message type not found, we just try to ack it "
                    + e1.getLocalizedMessage());
        }

        IKandyEvent theEvent = null;

        switch (EventType.fromLabel(messageType)) {
            case CHAT_MESSAGE:
            case GROUP_CHAT_MESSAGE:
                // One-to-one chats and group chats share the same message class; the placeholder
                // constructor arguments are expected to be replaced when initFromJson runs at the
                // end.
                theEvent = new KandyChatMessage(null, "");
                break;

            case CHAT_MESSAGE_DELIVERED:
                theEvent = new KandyDeliveryAck();
                break;

            case CHAT_MESSAGE_READ:
                theEvent = new KandyReadMessage();
                break;

            case PROFILE_ALLOW_SEND_READ:
                theEvent = new KandyAllowSendReadEvent();
                break;

            case GROUP_CHAT_GROUP_BOOT_MESSAGE:
                theEvent = new GroupParticipantKickedMessage();
                break;

            case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
                theEvent = new GroupDestroyedMessage();
                break;

            case GROUP_CHAT_GROUP_INVITE_MESSAGE:
                theEvent = new GroupParticipantJoinedMessage();
                break;

            case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
                theEvent = new GroupParticipantLeftMessage();
                break;

            case GROUP_CHAT_GROUP_UPDATE_MESSAGE:
                theEvent = new GroupUpdatedMessage();
                break;

            case INCOMING_CALL:
                theEvent = new KandyIncomingCallMessage();
                break;

            case MISSED_CALL:
                theEvent = new KandyMissedCallMessage();
                break;

            case CALL_ANSWERED_FROM_OTHER_DEVICE:
                theEvent = new KandyAnsweredByAnotherDeviceCallMessage();
                break;

            case WAITING_VOICE_MAIL:
                theEvent = new KandyWaitingVoiceMailMessage();
                break;

            // Labels resolved as UNKNOWN still yield an event, a delivery acknowledgement, instead
            // of null, so the caller can acknowledge a message it cannot interpret.
            case UNKNOWN:
                theEvent = new KandyDeliveryAck();
                break;

            case FETCH_PENDING_MESSAGES:
                theEvent = new KandyFetchPendingMessages();
                break;

            case CONFERENCE_INVITE:
                theEvent = new KandyMultiPartyConferenceInvite();
                break;

            case CONFERENCE_PARTICIPANT_MUTE:
                theEvent = new KandyMultiPartyConferenceParticipantMute();
                break;

            case CONFERENCE_PARTICIPANT_UNMUTE:
                theEvent = new KandyMultiPartyConferenceParticipantUnMute();
                break;

            case CONFERENCE_PARTICIPANT_JOINED_ROOM:
                theEvent = new KandyMultiPartyConferenceParticipantJoined();
                break;

            case CONFERENCE_PARTICIPANT_LEFT_ROOM:
                theEvent = new KandyMultiPartyConferenceParticipantLeft();
                break;

            case CONFERENCE_PARTICIPANT_NAME_CHANGE:
                theEvent = new KandyMultiPartyConferenceParticipantNameChanged();
                break;

            case CONFERENCE_PARTICIPANT_VIDEO_ENABLE:
                theEvent = new KandyMultiPartyConferenceParticipantVideoEnabled();
                break;

            case CONFERENCE_PARTICIPANT_VIDEO_DISABLED:
                theEvent = new KandyMultiPartyConferenceParticipantVideoDisabled();
                break;

            case CONFERENCE_PARTICIPANT_HOLD:
                theEvent = new KandyMultiPartyConferenceParticipantHold();
                break;

            case CONFERENCE_PARTICIPANT_UNHOLD:
                theEvent = new KandyMultiPartyConferenceParticipantUnHold();
                break;

            case CONFERENCE_PARTICIPANT_REMOVED:
                theEvent = new KandyMultiPartyConferenceParticipantRemoved();
                break;

            case CONFERENCE_ROOM_REMOVED:
                theEvent = new KandyMultiPartyConferenceRoomRemoved();
                break;
            // Private conversation events are built from a class in a separate package but follow
            // the same initFromJson path as the others.
            case PRIVATE:
                theEvent = new PrivateEvent();
                break;

            case HISTORY_EVENTS_DELETED:
                theEvent = new KandyHistoryEventsDeletedEvent();
                break;

            case CONVERSATION_DELETED_EVENT:
                theEvent = new KandyConversationsDeletedEvent();
                break;

            case HISTORY_OUTGOING_MESSAGE:
                theEvent = new KandyHistoryOutgoingMessage();
                break;

            // Catches every EventType value not listed above. For example, a "messageType" that
            // resolves to PING or PONG lands here and returns null, because those types are only
            // handled by createWebSocketEvent.
            default:
                KandyLog.e("KandyPushMessageFactory", "createEvent:  default fro event type error "
                        + dataJsonObject);
                return null;
        }

        // The history flag is set before the event is populated. Both steps act on the same
        // object, so the returned event carries the flag and the parsed fields together.
        KandyEvent baseEvent = (KandyEvent) theEvent;
        baseEvent.setIsHistoryEvent(isHistoryEvent);
        theEvent.initFromJson(dataJsonObject);
        return theEvent;
    }

    /**
     * Builds WebSocket keep-alive events. Unlike createEvent, it does not require a "UUID" key,
     * and it sets neither the history flag nor the push mode on the result.
     */
    public static IKandyEvent createWebSocketEvent(JSONObject dataJsonObject) {
        KandyLog.d("KandyPushMessageFactory", "createWebSocketManagementEvent: dataJsonObject: " + dataJsonObject);


        String eventTypeString;
        try {
            eventTypeString = dataJsonObject
                    .getString("message_type");
        } catch (JSONException e) {
            KandyLog.e("KandyPushMessageFactory", "createWebSocketManagementEvent:  " + e.getLocalizedMessage(), e);
            return null;
        }

        IKandyEvent theEvent;
        switch (EventType.fromLabel(eventTypeString)) {

            case PING:
                theEvent = new PingMessage();
                break;

            case PONG:
                theEvent = new PongMessage();
                break;

            // Any label other than PING or PONG is rejected here, including chat and call types
            // that createEvent would accept.
            default:
                KandyLog.e("KandyPushMessageFactory", "createWebSocketManagementEvent:  unsupported event type "
                        + dataJsonObject);
                return null;
        }


        // The ping and pong classes read their fields from the same JSON object that supplied the
        // "message_type" label.
        theEvent.initFromJson(dataJsonObject);
        return theEvent;
    }

}
