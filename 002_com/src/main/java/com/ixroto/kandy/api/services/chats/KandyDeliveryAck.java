package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;

/**
 * <p>Describes message delivery acknowledgment.</p>
 */
public class KandyDeliveryAck  extends KandyEvent {

    /**
     * <p>Returns event type.</p>
     * @return event type
     */
    @Override
    public EventType getEventType() {
        // Fixed type lets listeners tell delivery acknowledgments apart from read acknowledgments.
        return EventType.CHAT_MESSAGE_DELIVERED;
    }
}
