package com.ixroto.kandy.api.services.events;

/**
 * Represents interface of receiver for service-wide notification events.
 *
 */
public interface KandyEventsServiceNotificationListener {

	/**
	 * Notifies about deleted history events
	 * Implementation of this method should be quick and non-blocking.
	 * More time-consuming operations should be performed in working thread.
	 *
	 * @param event
	 */
	public void onHistoryEventsDeleted(KandyHistoryEventsDeletedEvent event);

	/**
	 * Notifies about deleted conversation
	 * Implementation of this method should be quick and non-blocking.
	 * More time-consuming operations should be performed in working thread.
	 *
	 * @param event
	 */
	public void onConversationsDeleted(KandyConversationsDeletedEvent event);

}
