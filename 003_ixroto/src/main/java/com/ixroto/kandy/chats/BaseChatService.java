/*
 * Fans out each batch of chat events, first to the installed event handler and then to every
 * registered callback; either step is skipped while its holder is null.
 */
package com.ixroto.kandy.chats;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.core.model.ChatEventsHandler;
import com.ixroto.kandy.chats.response.ChatMessagesCallback;
import com.ixroto.kandy.chats.service.ChatService;

import java.util.ArrayList;
import java.util.Set;

public abstract class BaseChatService implements ChatService, ChatMessagesCallback {

    protected Set<ChatMessagesCallback> listeners;
    protected ChatEventsHandler eventHandler;

    @Override
    public void setEventHandler(ChatEventsHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void onEventsReceived(ArrayList<IKandyEvent> events) {
        // Unset until setEventHandler runs; the listeners set is never created in this class, so
        // it stays null unless a subclass assigns it.
        if (eventHandler != null  ) {
             eventHandler.deliverEvents(events, null);
        }
        if (listeners != null) {
            for (ChatMessagesCallback callback : listeners) {
                callback.onEventsReceived(events);
            }
        }
    }
}
