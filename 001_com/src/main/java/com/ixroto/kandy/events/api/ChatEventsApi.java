package com.ixroto.kandy.events.api;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.services.events.KandyAllConverstionWithMessagesListener;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.core.impl.EventsHandler;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Kandy events API interface
 *
 */
public interface ChatEventsApi {
    /**
     * Method to set response listener asynchronous callback
     * @param responseHandler listener to get async server response result
     */
    void setResponseListener(EventsHandler responseHandler);

    /**
     * Method to fetch history from the server, by a specific record, starting point and page size
     * @param record record to get history history for
     * @param numOfEventsPerPage number of messages per page
     * @param startingIndex starting index to load from server
     * @param sortFromOldest true is load events from oldest to latest, false for reverse
     * @param listener listener to get async server response result
     */
    void pullHistoryEvents(KandyRecord record, int numOfEventsPerPage, long startingIndex,
                       boolean sortFromOldest, KandyPullHistoryEventsListner listener);

    /**
     * Method to fetch single message
     * @param messageId message's UID
     * @param listener listener to get async server response result
     */
    void fetchMessage(UUID messageId, KandyResponseListener listener);

    /**
     * Method to fetch multiple messages
     * @param messageIds message's UIDs
     * @param listener listener to get async server response result
     */
    void fetchMessages(ArrayList<UUID> messageIds, KandyResponseListener listener);

    /**
     * Method to fetch conversations summary. The summary includes the total number of conversations, total number
     * of group conversations and total number of contact conversations
     * @param listener listener to get async server response result
     */
    void getConversationsSummary(KandyResponseListener listener);

    /**
     * Method to fetch all user's conversations
     * @param listener listener to get async server response result
     */
    void fetchAllConversations(KandyAllConversationsListener listener);

    /**
     * Method to fetch messages of all conversations, by page index and size
     * @param numOfEventsPerConversation messages for conversation
     * @param startingIndex starting index to load from server
     * @param sortFromOldest true is load events from oldest to latest, false for reverse
     * @param listener listener to get async server response result
     */
    void fetchConversationsWithMessages(int numOfEventsPerConversation, long startingIndex,
                                      boolean sortFromOldest, KandyAllConverstionWithMessagesListener listener);
}
