/*
 * Turns incoming JSON payloads into typed event objects. A type label is resolved through
 * EventType, a blank instance of the matching class is created, and that instance fills itself
 * from the same JSON through initFromJson. createEvent handles pushed and history notifications,
 * and createPushEvent wraps it to stamp the push channel. createWebSocketManagementEvent handles
 * only ping and pong frames, which use a different key. Rejected input is reported by returning
 * null, so callers must check the result.
 */
package com.ixroto.kandy.c.c.message.parser;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyFetchPendingMessages;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.eventhandling.PushType;
import com.ixroto.kandy.groupchat.event.GroupBootMessage;
import com.ixroto.kandy.groupchat.event.GroupDestroyedMessage;
import com.ixroto.kandy.groupchat.event.GroupInviteMessage;
import com.ixroto.kandy.groupchat.event.GroupLeaveMessage;
import com.ixroto.kandy.groupchat.event.GroupUpdateMessage;
import com.ixroto.kandy.c.c.g.event.PrivateEvent;
import com.ixroto.kandy.realtime.PingMessage;
import com.ixroto.kandy.realtime.PongMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory that knows all types of events.
 */
public class MessageEventFactory {

    private static final String LOG_TAG = MessageEventFactory.class.getSimpleName();

    /**
     * Delegates with isHistoryEvent false, then records on the result which push channel delivered
     * it. A null from createEvent is passed straight back without touching pushType.
     */
    public static final IKandyEvent createPushEvent(JSONObject dataJsonObject, PushType pushType) {
        // The cast holds because every object createEvent returns has already been cast to
        // BaseKandyEvent there.
        BaseKandyEvent baseKandyEvent = (BaseKandyEvent) createEvent(false, dataJsonObject);
        if (baseKandyEvent == null) {
            return null;
        }
        baseKandyEvent.setPushType(pushType);
        return baseKandyEvent;
    }

    /**
     * Builds an event from the "messageType" field. It returns null for null input or when there
     * is no "UUID" key. A missing messageType is not fatal. It stays null and is still passed to
     * EventType.fromLabel.
     */
    public static final IKandyEvent createEvent(boolean isHistoryEvent, JSONObject dataJsonObject) {
        KandyLog.d(LOG_TAG, "createEvent: dataJsonObject: " + dataJsonObject);
        if (dataJsonObject == null) {
            KandyLog.d(LOG_TAG, "createEvent:  invalid data: " + dataJsonObject);
            return null;
        }

        // notifications without a UUID are not from Kandy servers
        if (!dataJsonObject.has("UUID")) {
            KandyLog.w(LOG_TAG, "createEvent:  UUID not found. this notification isn't from Kandy servers ");
            return null;
        }

        String messageType = null;

        IKandyEvent item = null;
        //get event type from incoming json.
        try {
            messageType = dataJsonObject.getString("messageType");
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "createEvent:  message type not found, we just try to ack it " + e.getLocalizedMessage());
        }

        // solve message type
        EventType type = EventType.fromLabel(messageType);

        // init item
        switch (type) {
            // Both one-to-one and group chat messages become a KandyChatMessage created with
            // placeholder arguments. The real content comes from initFromJson further down.
            case CHAT_MESSAGE: //1-to-1 chat event
            case GROUP_CHAT_MESSAGE:  //group chat event
                item = new KandyChatMessage(null, "");
                break;
            case CHAT_MESSAGE_DELIVERED:
                item = new KandyDeliveryAck();
                break;
            case MISSED_CALL:
                item = new KandyMissedCallMessage();
                break;
            case INCOMING_CALL: //incoming call push notification
                item = new KandyIncomingCallMessage();
                break;
            case WAITING_VOICE_MAIL:
                item = new KandyWaitingVoiceMailMessage();
                break;
            case FETCH_PENDING_MESSAGES:
                item = new KandyFetchPendingMessages();
                break;
            case GROUP_CHAT_GROUP_BOOT_MESSAGE: //group chat group boot event
                item = new GroupBootMessage();
                break;
            case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:  //group chat group destroy event
                item = new GroupDestroyedMessage();
                break;
            case GROUP_CHAT_GROUP_INVITE_MESSAGE: //group chat group invite event
                item = new GroupInviteMessage();
                break;
            case GROUP_CHAT_GROUP_LEAVE_MESSAGE:  //group chat group leave event
                item = new GroupLeaveMessage();
                break;
            case GROUP_CHAT_GROUP_UPDATE_MESSAGE: //group chat group update event
                item = new GroupUpdateMessage();
                break;
            // UNKNOWN is built as a KandyDeliveryAck, the same class as CHAT_MESSAGE_DELIVERED, so
            // such a payload still yields an acknowledgement-type event rather than null.
            case UNKNOWN:
                item = new KandyDeliveryAck();
                break;
            case CALL_ANSWERED_FROM_OTHER_DEVICE:
                item = new KandyAnsweredByAnotherDeviceCallMessage();
                break;
            case CONFERENCE_INVITE:
                item = new KandyMultiPartyConferenceInvite();
                break;
            case PRIVATE:
                item = new PrivateEvent();
                break;
            // Any EventType not listed here, such as PING or PONG, which
            // createWebSocketManagementEvent handles, makes createEvent log the payload and return
            // null.
            default:
                KandyLog.e(LOG_TAG, "createEvent:  default fro event type error " + dataJsonObject);
                return null;
        }

        // Every class created in the switch must extend BaseKandyEvent, otherwise this cast throws
        // ClassCastException. Any new case needs a class that does.
        BaseKandyEvent baseKandyEvent = (BaseKandyEvent) item;
        // The history flag is set before initFromJson runs, so it is already on the object while
        // it parses. createPushEvent always passes false here.
        baseKandyEvent.setIsHistoryEvent(isHistoryEvent);

        //convert to appropriate object type.
        item.initFromJson(dataJsonObject);


        return item;
    }

    /**
     * Receives JSON regarding web socket events ( i.e. ping and pong )
     *
     * @param dataJsonObject
     *         the json object
     */
    public static IKandyEvent createWebSocketManagementEvent(JSONObject dataJsonObject) {
        // Unlike createEvent, this path requires no UUID key and reads the type from message_type
        // rather than messageType.
        KandyLog.d(LOG_TAG, "createWebSocketManagementEvent: dataJsonObject: " + dataJsonObject);
        if (dataJsonObject == null) {
            KandyLog.d(LOG_TAG, "createWebSocketManagementEvent:  invalid data: " + dataJsonObject);
            return null;

        }

        String messageType = null;
        try {
            messageType = dataJsonObject.getString("message_type");
        } catch (JSONException e) {
            KandyLog.e(LOG_TAG, "createWebSocketManagementEvent:  " + e.getLocalizedMessage(), e);
            return null;
        }
        EventType type = EventType.fromLabel(messageType);
        IKandyEvent item = null;
        // Only PING and PONG are accepted; chat, call and group types fall to default and yield
        // null. These events get no history flag and are never cast to BaseKandyEvent.
        switch (type) {

            case PING:
                item = new PingMessage();
                break;
            case PONG:
                item = new PongMessage();
                break;

            default:
                KandyLog.e(LOG_TAG, "createWebSocketManagementEvent:  unsupported event type " + dataJsonObject);
                return null;
        }

        // This uses the same two-step build as createEvent: create an empty instance, then hand it
        // the whole payload to read.
        item.initFromJson(dataJsonObject);

        return item;
    }
}
