package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.core.model.AbstractChatEvent;
import com.ixroto.kandy.core.model.MessageType;

/**
 * KandyDeliveryAck represents the delivery acknowledgment the user gets for the
 * IM.
 * <p>
 * NOTE - this is a delivery notification and not a read notification.
 * </p>
 */
public class KandyDeliveryAck extends  AbstractChatEvent {

	/**
	 * Always CHAT_MESSAGE_DELIVERED. This reports delivery only, not that the message was read.
	 */
	@Override
	public MessageType getEventType() {
		return MessageType.CHAT_MESSAGE_DELIVERED;
	}

}
