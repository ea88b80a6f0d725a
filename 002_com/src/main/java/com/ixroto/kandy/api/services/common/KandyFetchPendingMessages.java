package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;

/**
 * Event signalling that pending messages can be fetched.
 */
public class KandyFetchPendingMessages extends KandyEvent {

	/**
	 * This subclass adds no fields; the event type alone distinguishes it.
	 */
	@Override
	public EventType getEventType() {
		return EventType.FETCH_PENDING_MESSAGES;
	}
	
}
