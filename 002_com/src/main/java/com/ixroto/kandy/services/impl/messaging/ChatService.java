/*
 * Provides one lazily created chat service, with both modules looked up through the core on each
 * call. Sending, media transfer, settings and listener calls go to the chat module. Receipt,
 * read-marking, typing-indication and pull calls go to the events module. The two markAsReceived
 * overloads and markMessagesAsRead are the only methods that check their input: on a null or empty
 * argument they log an error and report failure code 2003 to the listener without contacting any
 * module. Otherwise outcomes reach the caller through the listener it supplies.
 */
package com.ixroto.kandy.services.impl.messaging;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;
import java.util.UUID;

public final class ChatService implements IKandyChatService {

    /**
     * Singleton instance
     */
    private static ChatService instance = null;

    /**
     * Private constructor
     */
    private ChatService() {
        KandyLog.d("KandyChatService", "initialize KandyChatService");
    }

    /**
     * @return <code>ChatService</code> singleton instance.
     */
    public synchronized static ChatService getInstance() {
        // Synchronization makes the null check and construction atomic, so all callers share one
        // instance.
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

	@Override
    public final void registerNotificationListener(KandyChatServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getChatModule().addListener(listener);
    }

	@Override
    public final void unregisterNotificationListener(KandyChatServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getChatModule().removeListener(listener);
    }

	@Override
    public final void sendChat(KandyChatMessage chatMessage, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getChatModule().sendChatMessage(chatMessage, listener);
    }

	@Override
    public final void sendSMS(KandySMSMessage smsMessage, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getChatModule().sendSmsMessage(smsMessage, listener);
    }

	@Override
    public final void sendInvite(KandySMSMessage smsMessage, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getChatModule().resendSmsMessage(smsMessage , listener);
    }

	@Override
    public final void markAsReceived(IKandyEvent event, KandyResponseListener listener) {

        // A null event is rejected before its UUID is read, which would otherwise throw; the
        // failure goes to the listener with code 2003 instead.
        if (event == null) {
            KandyLog.e("KandyChatService", "markAsReceived:  invalid event (null)");
            listener.onRequestFailed(2003, "invalid event (null)");
            // Returning here keeps the events module from being called after the failure has been
            // reported.
            return;
        }
        KandyCore.getInstance().getModules().getEventsModule().deleteEvent(event.getUUID(), listener);
    }

	@Override
    public final void markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener listener) {
        // Both null and an empty list count as invalid, so the events module never receives an
        // empty batch from this method.
        if (events == null || events.isEmpty()) {
            KandyLog.e("KandyChatService", "markAsReceived: invalid events ");
            listener.onRequestFailed(2003, "invalid events");
        } else {
            // Sizing the list to events.size() avoids regrowth; for three events it ends up
            // holding three UUIDs in the same order as the events.
            final ArrayList<UUID> uuidList = new ArrayList<UUID>(events.size());
            // Each event contributes exactly one UUID, so duplicate events yield duplicate UUIDs
            // in the batch.
            for (IKandyEvent event : events) {
                uuidList.add(event.getUUID());
            }
            KandyCore.getInstance().getModules().getEventsModule().deleteEvents(uuidList, listener);
        }
    }

	@Override
    public final void markMessagesAsRead(ArrayList<UUID> messageUUIDs, KandyResponseListener listener) {
        // This uses the same guard as the batch markAsReceived: a null or empty list fails with
        // code 2003 and nothing is sent.
        if (messageUUIDs == null || messageUUIDs.isEmpty()) {
            KandyLog.e("KandyChatService", "markMessagesAsRead: invalid message UUIDs or conversation ");
            listener.onRequestFailed(2003, "message UUIDs or conversation");
        } else {
            KandyCore.getInstance().getModules().getEventsModule().markEventsAsRead(messageUUIDs, listener);
        }
    }

	@Override
    public final void pullEvents(KandyResponseListener listener) {
        // This reaches the same events-module call as EventsService.pullPendingEvents.
        KandyCore.getInstance().getModules().getEventsModule().resetEvents(listener);
    }

	@Override
    public final KandyChatSettings getSettings() {
        return KandyCore.getInstance().getModules().getChatModule().getSettings();
    }

	@Override
    public final void downloadMedia(IKandyMessage message, KandyResponseProgressListener listener) {
        // The full download always passes true as the module's second argument, while the
        // thumbnail variant below takes a size instead.
        KandyCore.getInstance().getModules().getChatModule().downloadMessageMedia(message, true, listener);
    }

	@Override
    public final void downloadMediaThumbnail(IKandyMessage message, KandyThumbnailSize size, KandyResponseProgressListener listener) {
        KandyCore.getInstance().getModules().getChatModule().downloadThumbnail(message, size, listener);
    }

	@Override
    public final void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
        KandyCore.getInstance().getModules().getChatModule().cancelTransfer(message, listener);
    }

	@Override
    public final void sendUserTypingIndication(KandyTypingIndicationItem typingIndicationItem, KandyRecord participantRecord, KandyResponseListener listener) {
        // Typing indications go through the events module, not the chat module, together with the
        // participant record.
        KandyCore.getInstance().getModules().getEventsModule().sendTypingIndication(typingIndicationItem , participantRecord, listener);
    }
}
