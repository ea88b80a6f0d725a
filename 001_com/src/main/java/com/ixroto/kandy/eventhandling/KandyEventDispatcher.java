/*
 * Routes a batch of server events, pushed or from history, to the chat, group, call, conference
 * and event-manager services that act on them. handleEvents first filters each event through
 * isEventAccepted, which drops live events addressed to a different user. It then switches on the
 * event type and casts the event to the interface its service expects. The optional response
 * listener is normally notified once after the whole batch; incoming-call and private events
 * instead hand the listener to their service and end the batch there. getSessionId extracts a
 * session id, reading it from the wakeup item for wakeup private events.
 */
package com.ixroto.kandy.eventhandling;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.realtime.SocketConnectionManager;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.events.api.EventServiceProvider;
import com.ixroto.kandy.events.api.WakeupType;
import com.ixroto.kandy.c.c.g.event.PrivateEvent;
import com.ixroto.kandy.c.c.g.event.WakeupItem;
import com.ixroto.kandy.connection.service.CallServiceManager;
import com.ixroto.kandy.modules.messaging.impl.ChatService;
import com.ixroto.kandy.account.ConferenceService;
import com.ixroto.kandy.account.EventManager;
import com.ixroto.kandy.modules.messaging.impl.GroupService;

import java.util.ArrayList;

/**
 * Kandy Event dispatcher for supported events.
 * This is a singleton class.
 */
public class KandyEventDispatcher implements EventHandler {

    private static final String TAG = KandyEventDispatcher.class.getSimpleName();

    /**
     * Created lazily by getInstance; the synchronized accessor makes concurrent first calls share
     * one instance.
     */
    private static KandyEventDispatcher instance = null;

    private KandyEventDispatcher() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public static synchronized KandyEventDispatcher getInstance() {
        if (instance == null) {
            instance = new KandyEventDispatcher();
        }
        return instance;
    }

    /*
     * This method receives events PUSH/HISTORY and perform the specific actions
     * 
     * @param events: list of events
     * 
     * @param responseListener: notified when all events were handled, may be null
     */
    public void handleEvents(ArrayList<IKandyEvent> events, KandyResponseListener responseListener) {
        KandyLog.d(TAG, "handleEvent: events: " + events);

        // The services are fetched once per batch, before the loop, and cast to their
        // implementation classes. The conference service is fetched only when an invite arrives.
        ChatService chatService = (ChatService) KandyCore.getInstance().getModules().getChatService();
        GroupService groupService = (GroupService) KandyCore.getInstance().getModules().getGroupService();
        EventManager eventManager = (EventManager) KandyCore.getInstance().getModules().getEventManager();
        CallServiceManager callServiceManager = (CallServiceManager) KandyCore
                .getInstance().getModules().getCallService();

        // Iterate all received events
        for (IKandyEvent event : events) {

            // check if event can be handled
            if (!isEventAccepted(event)) {
                // Skipped events are not acknowledged to the server here.
                KandyLog.w(TAG, "handleEvent: skip event: " + event);
                continue;
            }

            // Each case casts the event to the class its handler takes, so an event's getEventType
            // value must agree with its concrete class.
            switch (event.getEventType()) {
            case UNKNOWN:
                // nothing to do, just respond to the server
                event.markAsReceived(null);
                // Breaks, so later events in the list are still handled, and
                // responseListener is notified by this method.
                break;

                //
            // CHAT
            case CHAT_MESSAGE: {
                ChatMessage message = (ChatMessage) event;
                chatService.handleReceivedMessage(message);
                break;
            }
            
            // Group chat messages go through the same chat-service handler as one-to-one chats.
            case GROUP_CHAT_MESSAGE: {
                ChatMessage message = (ChatMessage) event;
                chatService.handleReceivedMessage(message);
                break;
            }

            case CHAT_MESSAGE_DELIVERED: {
                KandyDeliveryAck deliveredMessage = (KandyDeliveryAck) event;
                chatService.onChatDelivered(deliveredMessage);
                break;
            }

            //
            // GROUP CHAT
            case GROUP_CHAT_GROUP_INVITE_MESSAGE: {
                IKandyGroupParticipantJoined groupInviteMessage = (IKandyGroupParticipantJoined) event;
                groupService.onParticipantJoined(groupInviteMessage);
                break;
            }
            case GROUP_CHAT_GROUP_BOOT_MESSAGE: {
                IKandyGroupParticipantKicked groupBootMessage = (IKandyGroupParticipantKicked) event;
                groupService.onParticipantKicked(groupBootMessage);
                break;
            }
            case GROUP_CHAT_GROUP_LEAVE_MESSAGE: {
                IKandyGroupParticipantLeft groupLeaveMessage = (IKandyGroupParticipantLeft) event;
                groupService.onParticipantLeft(groupLeaveMessage);
                break;
            }
            case GROUP_CHAT_GROUP_UPDATE_MESSAGE: {
                IKandyGroupUpdated groupUpdateMessage = (IKandyGroupUpdated) event;
                groupService.onGroupUpdated(groupUpdateMessage);
                break;
            }
            case GROUP_CHAT_GROUP_DESTROYED_MESSAGE: {
                IKandyGroupDestroyed groupDestroyedMessage = (IKandyGroupDestroyed) event;
                groupService.onGroupDestroyed(groupDestroyedMessage);
                break;
            }

            //
            // CALLS
            case INCOMING_CALL: {
                // Returns without handling the remaining events, and the success notification
                // after the loop is skipped; the listener is passed to the call service instead.
                // For example, in a batch [CHAT_MESSAGE, INCOMING_CALL, MISSED_CALL] the chat
                // message is handled but the missed call is never dispatched.
                callServiceManager.handleIncomingPush(
                        (KandyIncomingCallMessage) event, responseListener);
                return;
            }
            case MISSED_CALL: {
                callServiceManager.onMissedCall((KandyMissedCallMessage) event);
                break;
            }
            case WAITING_VOICE_MAIL: {
                callServiceManager.onWaitingVoiceMailCall(
                        (KandyWaitingVoiceMailMessage) event);
                break;
            }
            case CALL_ANSWERED_FROM_OTHER_DEVICE: {
                callServiceManager.handleAnsweredElsewhere(
                        (KandyAnsweredByAnotherDeviceCallMessage) event);
                break;
            }

            //
            // PING-PONG
            case PONG: {
                // A pong is the server's heartbeat reply; it goes to the session handler of the
                // socket connection manager.
                SocketConnectionManager.getInstance().getSessionHandler().onPongReceived();
                break;
            }
            case FETCH_PENDING_MESSAGES: {
                // Go fetch the pending messages
                eventManager.getConversationsSummary(null);
                // Breaks, so later events in the list are handled and responseListener is
                // notified after the loop.
                break;
            }
           
            case PRIVATE: {
                // Like an incoming call, a private event ends the batch and takes the response
                // listener with it.
                eventManager.handlePrivateEvent((PrivateEvent) event, responseListener);
                return;
            }

            // CONFERENCING
            case CONFERENCE_INVITE: {
                ConferenceService cs = (ConferenceService) KandyCore.getInstance()
                        .getModules().getConferenceService();
                KandyMultiPartyConferenceInvite inv = (KandyMultiPartyConferenceInvite) event;
                cs.onInviteRecieved(inv);
                break;
            }

            //
            // should be handled
            default: {
                // Of the EventType values, only PING has no case above and lands here; it is
                // logged and the loop continues.
                KandyLog.e(TAG, "handleEvent: should be handled. somthing went wrong for event type: "
                        + event.getEventType());
                break;
            }
            } // switch: event type

        } // for loop

        // Reached only when no INCOMING_CALL or PRIVATE event ended the loop early. The listener
        // is told the batch succeeded even if some events were skipped or hit the default case.
        if(null != responseListener) {
            responseListener.onRequestSucceded();
        }
    }

    /**
     * History events are accepted first, before any ownership check. Live events must be
     * BaseKandyEvent instances so their destination can be read. With no signed-in user id, or no
     * destination, the event is accepted; otherwise the destination must equal the user id
     * exactly, case included. Example: user id "u1" with destination "u2" returns false, and with
     * destination "u1" returns true.
     */
    private boolean isEventAccepted(IKandyEvent currentEvent) {
        if (currentEvent.isHistoryEvent()) {
            KandyLog.d(TAG, "Handle history event: " + currentEvent);
            return true;
        }

        if (!(currentEvent instanceof BaseKandyEvent)) {
            KandyLog.d(TAG, "Unhandled event implementation: " + currentEvent);
            return false;
        }

        IKandyUser currentUser = Kandy.getSession().getKandyUser();
        if (currentUser == null || currentUser.getUserId() == null) {
            return true;
        }
        String destination = ((BaseKandyEvent) currentEvent).getDestinationUser();

        if (destination == null) {
            return true;
        }
        // if user and destination are not identical, ignore the event
        String userId = currentUser.getUserId();
        if (!userId.equals(destination)) {
            KandyLog.e(TAG, "currentUserEvent: destination " + destination + " differs from current user " + userId + " ignore event");
            return false;
        }
        return true;
    }

    /**
     * Only PRIVATE events whose item reason is WAKEUP take the session id from the WakeupItem.
     * Every other event, including other private events, uses its own getSessionId, which
     * BaseKandyEvent returns as null unless a subclass overrides it.
     */
    public static String getSessionId(IKandyEvent event) {
        String sessionId;
        switch (event.getEventType()) {
        case PRIVATE:
            EventServiceProvider item = ((PrivateEvent) event).getItem();
            if (WakeupType.WAKEUP == item.getReason()) {
                sessionId = ((WakeupItem) item).getSessionId();
            } else {
                sessionId = event.getSessionId();
            }
            break;
        default:
            sessionId = event.getSessionId();
            break;
        }
        return sessionId;
    }
}
