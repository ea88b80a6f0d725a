package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

/**
 * Represents Interface for Events Service.
 * Allows to pull pending and history events/messages, delete them and also provides information about all conversations.
 */
public interface IKandyEventsService 
{
    /**
     * Requests sync from server about missing/pending events and notifies KandyResponseListener upon completion.
     *
     * @param listener
     *            KandyResponseListener to be notified about operation
     *            completion and its result.
     */
    public abstract void pullPendingEvents(KandyResponseListener listener);

	/**
	 * Requests history events of a conversation from server. Also notifies
	 * KandyPullHistoryEventsListner about operation completion and its result.
	 *
	 * @param conversationId
	 *            KandyRecord of conversation to be filtered to get
	 *            history events for
	 * @param count
	 *            Number of events to get
	 * @param beforeTimestamp
	 *            Timestamp to get events before
	 * @param ascending
	 *            false to get newest events first
	 * @param listener
	 *            KandyPullHistoryEventsListner to be notified about operation
	 *            completion and its result.
	 */
    public abstract void pullHistoryEvents(KandyRecord conversationId, int count, long beforeTimestamp, boolean ascending, KandyPullHistoryEventsListner listener);

	/**
	 * If there are valid data from sync
	 * returns all existing conversations to be able to select any of them to pull
	 * history for
	 *
	 * @param listener listener to be notified about completion and result
	 */
    public abstract void getAllConversations(KandyAllConversationsListener listener);

	/**
	 * Requests sync from server and returns all existing conversations with
	 * last messages and current user is member of this conversation
	 *
	 * @param numOflastMessages
	 *            Number of last messages per conversation to get
	 * @param beforetimestamp
	 *            Timestamp to get messages before
	 * @param ascending
	 *            false to get newest last messages first
	 * @param listener
	 *            KandyAllConverstionWithMessagesListener to be notified about operation
	 *            completion and its result.
	 */
    public abstract void pullAllConversationsWithMessages(int numOflastMessages, long beforetimestamp, boolean ascending, KandyAllConverstionWithMessagesListener listener);
    
	/**
	 * Use this method to remove the message or set of messages from the history log
	 *
	 * @param eventsIds
	 *            An events ids to be removed from history
	 * @param conversationId
	 *            KandyRecord of conversation to be filtered to delete
	 *            history events for
	 * @param listener
	 *            KandyResponseListener to be notified about operation
	 *            completion and its result.
	 */
    public abstract void deleteHistoryEvents(List<String> eventsIds, KandyRecord conversationId, KandyResponseListener listener);

	/**
	 * Use this method to remove all the messages for a set of conversations
	 *
	 * @param conversations
	 *            An array of conversations KandyRecord to be removed with ALL
	 *            messages in them
	 * @param listener
	 *            KandyResponseListener to be notified about operation
	 *            completion and its result.
	 */
    public abstract void deleteConversations(List<KandyRecord> conversations, KandyResponseListener listener);

	/**
	 * Use this method to remove all conversations with all messages
	 *
	 * @param listener
	 *            KandyResponseListener to be notified about operation
	 *            completion and its result.
	 */
    public abstract void deleteAllConversations(KandyResponseListener listener);

	/**
	 * Register a {@link KandyEventsServiceNotificationListener} to receive notifications about deletion events from
	 * server.
	 *
	 * @param callback
	 */
    public abstract void registerNotificationListener(KandyEventsServiceNotificationListener callback);

	/**
	 * Unregister a {@link KandyEventsServiceNotificationListener}.
	 *
	 * @param callback
	 */
    public abstract void unregisterNotificationListener(KandyEventsServiceNotificationListener callback);

}
