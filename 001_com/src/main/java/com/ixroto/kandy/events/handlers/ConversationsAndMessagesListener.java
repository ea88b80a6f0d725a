/*
 * Callback contract for a response that carries message events, conversations and a conversation
 * summary together. PendingConversationsHandler calls onResult only when all three parsed.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.privateconversation.ConversationSummary;

import java.util.ArrayList;

public abstract class ConversationsAndMessagesListener extends KandyBaseResponseListener {

    /**
     * As called by PendingConversationsHandler, events are sorted by ascending timestamp, and
     * endOfEvents is false when end_of_events is missing or unreadable.
     */
    public abstract void onResult(
        boolean endOfEvents,
        ArrayList<IKandyEvent> events,
        ConversationSummary conversationSummary,
        ArrayList<IKandyConversation> conversations);
    }
