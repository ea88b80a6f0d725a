package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;

/**
 * <p>Describes read message acknowledgment.</p>
 */
public class KandyReadMessage extends KandyEvent {

    /**
     * <p>Returns event type.</p>
     * @return event type
     */
    @Override
    public EventType getEventType() {
        // Fixed type lets listeners tell read acknowledgments apart from delivery acknowledgments.
        return EventType.CHAT_MESSAGE_READ;
    }
}
