/*
 * Routes a batch of push events to the chat, group, events and call modules held by KandyCore, one
 * at a time in list order. Once the batch is done, it signals success to an optional
 * acknowledgement listener. The single shared instance is created lazily and keeps no state of its
 * own; the modules are looked up again on every call. ConnectionManager hands it socket events
 * with a null listener. Two event types end the batch early, which also skips the acknowledgement.
 */
package com.ixroto.kandy.events;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.impl.EventsHandler;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;
import com.ixroto.kandy.websocket.WebSocketConnectionManager;
import com.ixroto.kandy.route.call.RouteCallCoreService;
import com.ixroto.kandy.core.services.ChatCoreService;
import com.ixroto.kandy.core.services.EventsCoreService;
import com.ixroto.kandy.core.services.GroupCoreService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Parses the list of IKandyEvent objects and publishes them separately
 * to the appropriate handlers.
 */
public class EventDispatcher implements EventsHandler{

    private static final String TAG = EventDispatcher.class.getSimpleName();

    private static EventDispatcher instance = null;

    private EventDispatcher() {
        KandyLog.d(TAG, "initialize " + EventDispatcher.class.getSimpleName());
    }

    /**
     * Gets the single dispatcher instance, creating it on first use.
     * @return {@link EventDispatcher} instance
     */
    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * You can use this decorator to parse the list of IKandyEvent objects and separate
     * them publish to the appropriate listeners. Can be helpful, to isolate developers
     * of the implementation of the Push Events.
     *
     * @param events is list of objects {@link IKandyEvent} delivered from cloud using Push Events
     */
    @Override
    public void handleEvents(ArrayList<IKandyEvent> events, KandyResponseListener needAckListener) {
        KandyLog.d(TAG, "handleEvent: events: " + events);

        // Each module must be the concrete core service named in its cast; any other type throws
        // ClassCastException before a single event is dispatched.
        ChatCoreService chatHandler= (ChatCoreService)KandyCore.getInstance().getModules().getChatModule();
        GroupCoreService groupEventHandler = (GroupCoreService) KandyCore.getInstance()
                .getModules().getGroupModule();
        EventsCoreService fetchHandler = (EventsCoreService)KandyCore.getInstance().getModules().getEventsModule();
        RouteCallCoreService callEventHandler = (RouteCallCoreService)KandyCore.getInstance()
                .getModules().getCallModule();
        // A null list throws NullPointerException. An empty list dispatches nothing but still
        // reaches the acknowledgement below.
        for (IKandyEvent event : events) {

            // get type of event and notify the relevant handler

            switch(event.getEventType()){

                // UNKNOWN is marked as received and skipped; later events are still dispatched.
                case UNKNOWN:
                    event.markAsReceived(null);

                    break;
                case CHAT_MESSAGE:
                case GROUP_CHAT_MESSAGE:
                    // Direct and group chat messages share one handler, so both must be
                    // ChatMessage instances.
                    chatHandler.handleIncomingMessage((ChatMessage) event);
                    break;
                case CHAT_MESSAGE_DELIVERED: // Acknowledge type
                    // The chat handler takes a list of acks, so the single delivery ack is wrapped
                    // in a one-element immutable list.
                    chatHandler.onChatDelivered(Collections.singletonList((KandyDeliveryAck) event));
                    break;
                case FETCH_PENDING_MESSAGES:
                    // A fetch request resets pending events and returns at once. Events after it
                    // in the same batch are not dispatched, and needAckListener is not called.
                    fetchHandler.resetEvents(null);
                    return;
                case GROUP_CHAT_GROUP_BOOT_MESSAGE:
                    groupEventHandler.onParticipantKicked((IKandyGroupParticipantKicked)event);
                    break;

                case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
                    groupEventHandler.onGroupDestroyed((IKandyGroupDestroyed)event);
                    break;

                case GROUP_CHAT_GROUP_INVITE_MESSAGE:
                    groupEventHandler.onParticipantJoined((IKandyGroupParticipantJoined)event);
                    break;

                case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
                    groupEventHandler.onParticipantLeft((IKandyGroupParticipantLeft)event);
                    break;

                case GROUP_CHAT_GROUP_UPDATE_MESSAGE:
                    groupEventHandler.onGroupUpdated((IKandyGroupUpdated)event);
                    break;

                case INCOMING_CALL:
                    // Only answerCall receives the ack listener, and the method then returns.
                    // Later events are dropped, and onRequestSucceded is not called here.
                    callEventHandler.answerCall((KandyIncomingCallMessage) event, needAckListener);
                    return;

                case MISSED_CALL:
                    callEventHandler.onMissedCall((KandyMissedCallMessage) event);
                    break;

                case WAITING_VOICE_MAIL:
                    callEventHandler.onWaitingVoiceMailCall((KandyWaitingVoiceMailMessage)event);
                    break;

                case PONG:
                    // Ping replies go to the keep-alive watchdog of WebSocketConnectionManager,
                    // not to the one ConnectionManager keeps.
                    WebSocketConnectionManager.getInstance().getKeepAlive().onPingReply();
                    break;

                default: // this shouldn't be happen
                    // Types without a case are logged and skipped, and the loop goes on to the
                    // next event.
                    KandyLog.e(TAG, "handleEvent: should be handled. somthing went wrong for event type: " + event.getEventType());
                    break;
            }
        }
        // This is reached only when no event returned early. With a null listener, as from
        // ConnectionManager, the batch ends without an acknowledgement.
        if(needAckListener != null) {
            needAckListener.onRequestSucceded();
        }
    }
}
