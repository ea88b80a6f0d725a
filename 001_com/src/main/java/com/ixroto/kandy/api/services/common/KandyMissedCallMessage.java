package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.eventhandling.EventType;

/**
 * Represent missed call message information, that is received from Kandy.
 */
public class KandyMissedCallMessage extends KandyCallEvent {

    public EventType getEventType() {
        // Only the type differs; source, destination and flags are parsed in KandyCallEvent.
        return EventType.MISSED_CALL;
    }
}
