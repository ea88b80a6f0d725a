package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.eventhandling.EventType;

/**
 * Fetch event - fetch pending messages from the server.
 */
public class KandyFetchPendingMessages extends BaseKandyEvent {


    public EventType getEventType() {
        // Carries no payload; the event type alone signals the fetch.
        return EventType.FETCH_PENDING_MESSAGES;
    }
}
