/*
 * A chat event with no data of its own; getEventType always reports FETCH_PENDING_MESSAGES, and
 * parsing comes from AbstractChatEvent.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.core.model.AbstractChatEvent;
import com.ixroto.kandy.core.model.MessageType;

/**
 * Event of the {@link MessageType#FETCH_PENDING_MESSAGES} type
 */
public class KandyFetchPendingMessages extends AbstractChatEvent {

	public MessageType getEventType() {
		return MessageType.FETCH_PENDING_MESSAGES;
	}

}
