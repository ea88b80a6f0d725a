package com.ixroto.kandy.events.api;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.services.events.KandyAllConverstionWithMessagesListener;
import com.ixroto.kandy.api.services.events.KandyEventsServiceNotificationListener;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.core.impl.EventsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Service for retrieving events and conversations and for managing events on the server.
 */
public interface EventsService {

	/**
	 * Adds events notification listener. The listener can be removed using the
	 * removeNotificationListener method.
	 *
	 * @see #removeNotificationListener(com.ixroto.kandy.api.services.events.KandyEventsServiceNotificationListener)
	 *
	 * @param listener Used for the listener callback
	 */
	void addNotificationListener(KandyEventsServiceNotificationListener listener);


	/**
	 * Removes the events notification listener.
	 *
	 * @see #addNotificationListener(com.ixroto.kandy.api.services.events.KandyEventsServiceNotificationListener)
	 *
	 * @param listener - The listener that was previously added
	 */
    void removeNotificationListener(KandyEventsServiceNotificationListener listener);

	/** Pulls the pending events of this device and dispatches them to the events handler.
	 * @param	listener		Used for the listener callback.
	 */
	void resetEvents(KandyResponseListener listener);

	/**
	 * Deletes the specified event from the server.
	 *
	 * @param eventId		The id for the event to be deleted.
	 * @param listener	Used for the listener callback.
	 */
	void deleteEvent(UUID eventId, KandyResponseListener listener);

	/**
	 * Deletes the specified events from the server.
	 *
	 * @param eventIds		The ids for the events to be deleted.
	 * @param listener	Used for the listener callback.
	 */
	 void deleteEvents(ArrayList<UUID> eventIds, KandyResponseListener listener);

	/**
	 * Marks the events as read.
	 *
	 * @param eventIds		The events ids to be marked as read.
	 * @param listener	Used for the listener callback.
	 */
	 void markEventsAsRead(ArrayList<UUID> eventIds, KandyResponseListener listener);

	/**
	 * Starts events sync.
	 *
	 * @param eventshandler		Used for events handler callback.
	 */
	void startEventsSync(EventsHandler eventshandler);


	 /**
		  * Gets the history events between the user and the given record.
		  * @param record	The record (contact or group) whose events are fetched.
		  * @param batchSize	Number of events to fetch from the server.
		  * @param timeStamp	The timestamp to fetch events from.
		  * @param ascending 	false - get events in descending order (from new to old)
		  *                     true - get events in ascending order (from old to new).
		  * @param listener	Used for the listener callback.
	  	*/
		 void pullHistoryEvents(KandyRecord record, int batchSize, long timeStamp, boolean ascending, KandyPullHistoryEventsListner listener);

		  /**
		   * Gets all recent conversations.
		   *
		   * @param listener				Used for the listener callback.
		   */
		void getAllConversations(KandyAllConversationsListener listener);


		 /**
			  * Gets messages events and conversations data (number of conversations and their types).
			  *
			  * @param batchSize             The number of messages to fetch from the server.
			  * @param timeStamp             The timestamp to fetch messages from.
			  * @param ascending 	 false - get events in descending order (from new to old)
			  *                              true - get events in ascending order (from old to new).
			  * @param listener              Used for the listener callback.
		   	  */
		void getConversationsWithMessages(int batchSize, long timeStamp, boolean ascending, KandyAllConverstionWithMessagesListener listener);


			    /**
		   		 * Deletes history events of a conversation.
		   		 *
		   		 * @param eventIds          The list of IDs for the events to delete.
		   		 * @param record            The conversation (contact or group) holding them.
		   		 * @param listener          Used for the listener callback.
		   		 */
		    void sendReadReceipts(List<String> eventIds, KandyRecord record, KandyResponseListener listener);


      		/**
	   		* Sends a typing indication.
	   		*
	   		* @param indication             KandyTypingIndicationItem instance.
	   		* @param record            		The destination of the typing indication.
	   		* @param listener				Used for the listener callback.
	   	    */
		 void sendTypingIndication(KandyTypingIndicationItem indication, KandyRecord record, KandyResponseListener listener);


		 /**
   	  		* Deletes the conversations between the user and the given records.
   	  		*
   	   	   * @param record                 List of KandyRecord instances.
   	       * @param listener 			    Used for the listener callback.
   	   */
		 void getEventsForRecords(List<KandyRecord> record, KandyResponseListener listener);

		 /**
		 * Deletes all conversations of the user.
		 *
		 * @param l Used for the listener callback.
 		*/
		void stopEventsSync(KandyResponseListener l);

}
