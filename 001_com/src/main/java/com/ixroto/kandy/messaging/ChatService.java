/*
 * Serves the chat API as a lazily created singleton with no state beyond its instance. Sending,
 * settings, media transfer and listener registration go to the chat module, while receipt marking
 * and event pulling go to the events module; both modules are obtained from KandyCore on each
 * call. Only the two markAsReceived overloads inspect their input. They reject a null event, or a
 * null or empty list, by reporting code 400 to the listener before any module is reached. The list
 * form converts events to their UUID strings first.
 */
package com.ixroto.kandy.messaging;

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
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;

public class ChatService implements IKandyChatService {

    private static final String TAG = ChatService.class.getSimpleName();

    private static ChatService instance = null;

    /**
     * Synchronized so the lazy creation happens once even under concurrent first calls.
     */
    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }

        return instance;
    }

    private ChatService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    @Override
    public void registerNotificationListener(KandyChatServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getChatModule().registerNotificationListener(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyChatServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getChatModule().unregisterNotificationListener(listener);
    }

    @Override
    public void sendChat(KandyChatMessage kandyChatMessage, KandyResponseListener responseListener) {
        KandyCore.getInstance().getModules().getChatModule().sendChat(kandyChatMessage, responseListener);
    }

    @Override
    public void sendSMS(KandySMSMessage message, KandyResponseListener responseListener) {
        KandyCore.getInstance().getModules().getChatModule().sendSMS(message, responseListener);
    }

    @Override
    public void markAsReceived(IKandyEvent event, KandyResponseListener listener) {

        // The listener is used without a check of its own, so callers must pass a non-null
        // listener for the failure report to be delivered.
        if (event == null) {
            KandyLog.e(TAG, "markAsReceived:  invalid event (null)");
            // Failure goes to the listener with code 400 and the method returns at once, so the
            // events module never receives a null event.
            listener.onRequestFailed(400, "invalid event (null)");
            return;
        }

        KandyCore.getInstance().getModules().getEventsModule().markAsReceived(event.getUUID(), listener);
    }

    @Override
    public void markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener listener) {

        // Null and empty lists both take the failure path; for example, a list of zero events
        // yields onRequestFailed(400, "invalid events") and nothing is sent.
        if (events == null || events.isEmpty()) {
            KandyLog.e(TAG, "markAsReceived: invalid events ");
            listener.onRequestFailed(400, "invalid events");
            return;
        }

        // Presized to the event count. The IDs keep the list's iteration order, so events [a, b]
        // become [a.getUUID(), b.getUUID()]. A null element inside a non-empty list is not
        // filtered and throws NullPointerException on getUUID.
        ArrayList<String> ids = new ArrayList<String>(events.size());
        for (IKandyEvent event : events) {
            ids.add(event.getUUID());
        }

        // The events module receives only the UUID strings, not the event objects.
        KandyCore.getInstance().getModules().getEventsModule().markAsReceived(ids, listener);
    }

    @Override
    public void pullEvents(KandyResponseListener responseListener) {
        // Pending events are fetched through the events module even though this is the chat
        // service.
        KandyCore.getInstance().getModules().getEventsModule().pullPendingEvents(responseListener);
    }

    @Override
    public KandyChatSettings getSettings() {
        return KandyCore.getInstance().getModules().getChatModule().getSettings();
    }

    /*
     * ( non-Javadoc)
     * @see com.ixroto.kandy.api.services.chats.IKandyChatService#downloadMedia( com.ixroto.kandy.api.services.chats.IKandyMessage, com.ixroto.kandy.api.services.common.KandyResponseProgressListener)
     */
    @Override
    public void downloadMedia(IKandyMessage message, KandyResponseProgressListener progressListener) {
        // The extra true argument is fixed by this method; callers of downloadMedia have no way to
        // change it.
        KandyCore.getInstance().getModules().getChatModule().downloadMedia(message, true, progressListener);

    }

    /*
     * ( non-Javadoc)
     * @see com.ixroto.kandy.api.services.chats.IKandyChatService#downloadMediaThumbnail( com.ixroto.kandy.api.services.chats.IKandyMessage,
     *      com.ixroto.kandy.api.services.chats.KandyThumbnailSize,
     *      com.ixroto.kandy.api.services.common.KandyResponseProgressListener)
     */
    @Override
    public void downloadMediaThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize,
            KandyResponseProgressListener progressListener) {
        // The caller's thumbnail size is passed straight through; no default is applied here.
        KandyCore.getInstance().getModules().getChatModule().downloadMediaThumbnail(message, thumbnailSize, progressListener);

    }

    /*
     * ( non-Javadoc)
     * @see com.ixroto.kandy.api.services.chats.IKandyChatService#cancelMediaTransfer( com.ixroto.kandy.api.services.chats.IKandyMessage,
     *      com.ixroto.kandy.api.services.common.KandyResponseCancelListener)
     */
    @Override
    public void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
        // Cancellation is reported through the cancel-specific listener type, distinct from the
        // progress listener used by the downloads.
        KandyCore.getInstance().getModules().getChatModule().cancelMediaTransfer(message, listener);
    }
}
