package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.eventhandling.EventType;

/**
 * Represents ack that message was delivered
 * 
 */
public class KandyDeliveryAck extends BaseKandyEvent{
	
	/**
	 * Get the type of this event
	 */
	public EventType getEventType() {
		// The type is fixed; the ack adds no fields beyond BaseKandyEvent.
		return EventType.CHAT_MESSAGE_DELIVERED;
	}
}
