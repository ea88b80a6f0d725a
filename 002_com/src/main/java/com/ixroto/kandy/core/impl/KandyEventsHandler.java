/*
 * Dispatches a batch of incoming push events to the core service modules, choosing the handler by
 * event type. A single pass casts each event to the concrete type its handler expects; delivery
 * acks and read receipts are only gathered during the pass. After the pass it reports deliveries,
 * asks the events module to delete the UUIDs of every non-history event when automatic ack is
 * enabled, and reports reads. Last, it completes the caller's listener unless an incoming-call or
 * private event was given that listener. One lazily created instance is shared.
 */
package com.ixroto.kandy.core.impl;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandyReadMessage;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.services.events.KandyConversationsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyHistoryEventsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyHistoryOutgoingMessage;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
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
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;
import com.ixroto.kandy.privateconversation.PrivateEvent;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.core.services.ChatCoreService;
import com.ixroto.kandy.core.services.EventsCoreService;
import com.ixroto.kandy.core.services.GroupCoreService;
import com.ixroto.kandy.core.services.MultiPartyConferenceCoreService;
import com.ixroto.kandy.core.services.ProfileCoreService;
import com.ixroto.kandy.route.call.RouteCallCoreService;
import com.ixroto.kandy.websocket.WebSocketConnectionManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * This class is the default EventsHandler
 */
public final class KandyEventsHandler implements EventsHandler {

    private static final String TAG = "KandyEventsHandler";

    /**
     * Created on the first getInstance call and then reused; the constructor does nothing but log.
     */
    private static KandyEventsHandler instance = null;

    private KandyEventsHandler() {
        KandyLog.d(TAG, "initialize KandyEventsHandler");
    }

    /**
     * Synchronized so that concurrent first calls cannot each create an instance.
     */
    public static synchronized KandyEventsHandler getInstance() {
        if (instance == null)
            instance = new KandyEventsHandler();

        return instance;
    }

    /**
     * Events are handled in list order, and the batched notifications run only after the whole
     * list has been dispatched. If a cast below does not match the event's actual class, a
     * ClassCastException ends the call before any batched step or listener call.
     */
    @Override
    public final void handleEvents(ArrayList<IKandyEvent> events, KandyResponseListener listener) {
        KandyLog.d(TAG, "handleEvent: events: " + events);

        // Each module is cast to its concrete core service type, since the handlers used below
        // live on those classes rather than on the module interfaces.
        ChatCoreService chatCoreService = (ChatCoreService) KandyCore.getInstance().getModules().getChatModule();
        GroupCoreService groupCoreService = (GroupCoreService) KandyCore.getInstance().getModules().getGroupModule();
        EventsCoreService eventsCoreService = (EventsCoreService) KandyCore.getInstance().getModules().getEventsModule();
        RouteCallCoreService callCoreService = (RouteCallCoreService) KandyCore.getInstance().getModules().getCallModule();
        ProfileCoreService profileService = (ProfileCoreService) KandyCore.getInstance().getModules().getProfileModule();

        // Delivery acks, event UUIDs to acknowledge and read receipts are gathered here so that
        // each kind is sent once per batch instead of once per event.
        List<KandyDeliveryAck> ackEvents = new LinkedList<>();
        ArrayList<UUID> eventUuids = new ArrayList<>();
        List<KandyReadMessage> readEvents = new LinkedList<>();

        for (IKandyEvent kandyEvent : events) {
            // History events are dispatched like any other but are never acknowledged. For
            // example, with live chat A, delivery ack B and history chat C, the UUID list ends as
            // [A, B].
            if (kandyEvent.isHistoryEvent() == false) {
                eventUuids.add(kandyEvent.getUUID());
            }
            switch (kandyEvent.getEventType()) {
                case UNKNOWN:
                    // An unrecognised event is acknowledged on its own with no listener. Because
                    // it is not a history event, its UUID is also already in the batch ack list.
                    kandyEvent.markAsReceived(null);
                    break;

                case FETCH_PENDING_MESSAGES:
                    // Only resets the events module; nothing from this event is passed on.
                    eventsCoreService.resetEvents(null);
                    break;

                case CHAT_MESSAGE:
                // Direct and group chat messages go to the same chat handler, so both must be
                // ChatMessage instances.
                case GROUP_CHAT_MESSAGE:
                    chatCoreService.handleIncomingMessage((ChatMessage) kandyEvent);
                    break;

                case CHAT_MESSAGE_DELIVERED:
                    // Only collected here; reported together after the loop via onChatDelivered.
                    ackEvents.add((KandyDeliveryAck) kandyEvent);
                    break;

                case CHAT_MESSAGE_READ:
                    // Only collected here; reported after the loop and after the batch ack, via
                    // onChatRead.
                    readEvents.add((KandyReadMessage) kandyEvent);
                    break;

                case PROFILE_ALLOW_SEND_READ:
                    profileService.onAllowSendReadChanged((KandyAllowSendReadEvent) kandyEvent);
                    break;

                case GROUP_CHAT_GROUP_INVITE_MESSAGE:
                    // Group notices each go to their own group service callback, and each needs
                    // the event to implement the matching group interface.
                    groupCoreService.onParticipantJoined((IKandyGroupParticipantJoined) kandyEvent);
                    break;
                case GROUP_CHAT_GROUP_BOOT_MESSAGE:
                    groupCoreService.onParticipantKicked((IKandyGroupParticipantKicked) kandyEvent);
                    break;
                case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
                    groupCoreService.onParticipantLeft((IKandyGroupParticipantLeft) kandyEvent);
                    break;
                case GROUP_CHAT_GROUP_UPDATE_MESSAGE:
                    groupCoreService.onGroupUpdated((IKandyGroupUpdated) kandyEvent);
                    break;
                case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
                    groupCoreService.onGroupDestroyed((IKandyGroupDestroyed) kandyEvent);
                    break;

                case INCOMING_CALL:
                    // The caller's listener is handed over to answerCall. If a batch held two
                    // incoming calls, the second would receive null, because the first clears the
                    // variable.
                    callCoreService.answerCall((KandyIncomingCallMessage) kandyEvent, listener);
                    // Later events and the batched notifications are still handled. Only
                    // answerCall receives the listener, so the final listener call is skipped.
                    listener = null; // will be completed within answerCall
                    break;

                case MISSED_CALL:
                    callCoreService.onMissedCall((KandyMissedCallMessage) kandyEvent);
                    break;

                case CALL_ANSWERED_FROM_OTHER_DEVICE:
                    // A static call, so it does not use the callCoreService instance fetched
                    // above.
                    RouteCallCoreService.notifyCallAnsweredByAnotherDevice((KandyAnsweredByAnotherDeviceCallMessage) kandyEvent);
                    break;

                case WAITING_VOICE_MAIL:
                    callCoreService.onWaitingVoiceMailCall((KandyWaitingVoiceMailMessage) kandyEvent);
                    break;

                case PONG:
                    // A pong reply is passed to the WebSocket keep-alive; it needs no payload from
                    // the event.
                    WebSocketConnectionManager.getInstance().getKeepAlive().onPingReply();
                    break;

                case CONFERENCE_INVITE:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onInviteRecieved((KandyMultiPartyConferenceInvite) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_MUTE:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantMute((KandyMultiPartyConferenceParticipantMute) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_UNMUTE:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantUnMute((KandyMultiPartyConferenceParticipantUnMute) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_JOINED_ROOM:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantJoinedRoom((KandyMultiPartyConferenceParticipantJoined) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_LEFT_ROOM:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantLeftRoom((KandyMultiPartyConferenceParticipantLeft) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_NAME_CHANGE:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantNameChanged((KandyMultiPartyConferenceParticipantNameChanged) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_VIDEO_ENABLE:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantVideoEnabled((KandyMultiPartyConferenceParticipantVideoEnabled) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_VIDEO_DISABLED:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantVideoDisabled((KandyMultiPartyConferenceParticipantVideoDisabled) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_HOLD:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantHold((KandyMultiPartyConferenceParticipantHold) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_UNHOLD:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantUnHold((KandyMultiPartyConferenceParticipantUnHold) kandyEvent);
                    break;

                case CONFERENCE_PARTICIPANT_REMOVED:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onParticipantRemoved((KandyMultiPartyConferenceParticipantRemoved) kandyEvent);
                    break;

                case CONFERENCE_ROOM_REMOVED:
                    ((MultiPartyConferenceCoreService) KandyCore.getInstance().getModules().getMultiPartyConferenceModule()).onConferenceRoomRemoved((KandyMultiPartyConferenceRoomRemoved) kandyEvent);
                    break;

                case PRIVATE:
                    // Receives the current listener, which is null if an earlier incoming call or
                    // private event in this batch already took it.
                    eventsCoreService.handlePrivateEvent((PrivateEvent) kandyEvent, listener);
                    // Same as INCOMING_CALL. Later events, batched notifications and the ack are
                    // still handled, and the listener goes to handlePrivateEvent.
                    listener = null; // will be completed within handlePrivateEvent
                    break;

                case CONVERSATION_DELETED_EVENT:
                    eventsCoreService.handleConversationsDeleted((KandyConversationsDeletedEvent) kandyEvent);
                    break;

                case HISTORY_EVENTS_DELETED:
                    eventsCoreService.handleHistoryEventsDeleted((KandyHistoryEventsDeletedEvent) kandyEvent);
                    break;
                case HISTORY_OUTGOING_MESSAGE:
                    // Unwraps the original message and runs it through a nested handleEvents with
                    // a null listener. That nested call acknowledges and reports it in its own
                    // small batch, separately from this batch, and cannot complete the outer
                    // listener.
                    ArrayList<IKandyEvent> newEvents = new ArrayList<>(1);
                    newEvents.add(((KandyHistoryOutgoingMessage) kandyEvent).getOriginalMessage());
                    handleEvents(newEvents, null);
                    break;

                default:
                    // Reached by any type without a case above, such as PING. The event is only
                    // logged, though its UUID may already be queued for ack.
                    KandyLog.e(TAG, "handleEvent: should be handled. somthing went wrong for event type: " + kandyEvent.getEventType());
                    break;
            }
        }

        // Notify if message was delivered
        if (!ackEvents.isEmpty()) {
            // Deliveries are reported before the ack request is sent.
            KandyLog.d(TAG, "handleEvent: ackEvents count = " + ackEvents.size());
            chatCoreService.onChatDelivered(ackEvents);
        }

        // Ack all received events except history events
        if (!eventUuids.isEmpty() && KandyGlobalSettingsImpl.getInstance().isEnableEventsAutomaticAck()) {
            // The ack is fire-and-forget: its listener only logs, so a failed delete neither
            // changes the outcome reported to the caller nor retries.
            eventsCoreService.deleteEvents(eventUuids, new KandyResponseListener() {

                @Override
                public void onRequestSucceded() {
                    KandyLog.d(TAG, "handleEvent: ackEvents onRequestSucceded");
                }

                @Override
                public void onRequestFailed(int errorCode, String err) {
                    KandyLog.d(TAG, "handleEvent: ackEvents onRequestFailed error = " + err);
                }
            });
        }

        // Notify if message was marked read
        if (!readEvents.isEmpty()) {
            KandyLog.d(TAG, "handleEvent: readEvents count = " + readEvents.size());
            // Reads are reported last among the batched steps, after the ack request has been
            // issued.
            chatCoreService.onChatRead(readEvents);
        }

        // Notify caller that event processing is complete
        if (listener != null) {
            // Runs only when no INCOMING_CALL or PRIVATE event took the listener. For an empty
            // list, the listener succeeds at once with no other work done.
            listener.onRequestSucceded();
        }
    }

}
