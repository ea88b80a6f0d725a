/*
 * Callback contract for AllConversationsWithMessagesHandler. onConversationsReceived is called
 * once per successful response with the raw end_of_events flag, the timestamp-sorted events, the
 * summary counts and the parsed conversations.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.privateconversation.ConversationSummary;

import java.util.ArrayList;

public abstract class ConversationsListenerBase extends KandyBaseResponseListener {
    public abstract void onConversationsReceived(boolean moreItems,
                                                 ArrayList<IKandyEvent> events,
                                                 ConversationSummary conversationSummary,
                                                 ArrayList<IKandyConversation> conversations);
}
