package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Every call delivers its result through the listener, never as a return value. Paged calls take a
 * page size and a millisecond timestamp, and isAfter picks which side of that timestamp to return.
 * Their listeners report hasMore so the caller knows whether another page exists beyond the one
 * delivered.
 */
public interface IKandyEventsService {

	/**
	 * Get pending events for the current user.
	 *
	 * @param  kandyGetUserPendingEventsListener response listener
     */
	void pullPendingEvents(KandyResponseListener kandyGetUserPendingEventsListener);

    /**
     * Pull the history events of the given record
     * <p/>
     * @param record            the record whose history events are pulled
     * @param pageSize          limit the amount of events
     * @param timestampInMill   timestamp, the response get the events before or after this timestamp
     * @param isAfter if <code>true</code>, the response will bring the events after the given timestamp,
     *                else the response will bring the events before the given timestamp
     * @param kandyAllConverstionWithMessagesListener response listener
     */
	void pullHistoryEvents(KandyRecord record, int pageSize, long timestampInMill,boolean isAfter, KandyPullHistoryEventsListner kandyAllConverstionWithMessagesListener);

    /**
     * Get all conversations
     * <p/>
     *
     * @param kandyAllConversationsListener response listener
     */
	void getAllConversations(KandyAllConversationsListener kandyAllConversationsListener);

    /**
     * Get all conversations with attached messages
     * <p/>
     * @param pageSize          limit the amount of conversations
     * @param timestampInMill   timestamp, the response get the conversations before or after this timestamp
     * @param isAfter if <code>true</code>, the response will bring the conversations after the given timestamp,
     *                else the response will bring the conversations before the given timestamp
     * @param kandyAllConverstionWithMessagesListener response listener
     */
	void pullAllConversationsWithMessages(int pageSize, long timestampInMill, boolean isAfter, KandyAllConverstionWithMessagesListener kandyAllConverstionWithMessagesListener);
}
