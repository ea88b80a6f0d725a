package com.ixroto.kandy.chats.service;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.model.ChatEventsHandler;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Chat operations against the server. Results and errors come back through the listener passed to
 * each call, not as return values.
 */
public interface ChatService {
    /**
     * Fetch the pending messages of the logged in Kandy user.
     *
     * @param responseListener a callback for the response or the error
     */
    void fetchMessages(KandyResponseListener responseListener);

    /**
     *Delete a message from the server for a given message ID
     *
     * @param messageID the ID of the message we would like to delete
     * @param responseListener a callback for the response or the error
     */
    void deleteMessage(UUID messageID, KandyResponseListener responseListener);

    /**
     *Delete messages from the server for a given list of messages IDs
     *
     * @param messageIDs list of message IDs
     * @param responseListener a callback for the response or the error
     */
    void deleteMessages(ArrayList<UUID> messageIDs, KandyResponseListener responseListener);

    /**
     * The handler may be null. BaseChatService then skips it and delivers events only to its
     * listeners.
     */
    void setEventHandler(ChatEventsHandler eventsHandler);
}
