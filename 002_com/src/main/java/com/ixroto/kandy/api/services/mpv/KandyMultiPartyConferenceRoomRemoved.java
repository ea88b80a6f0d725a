package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

/**
 * Kandy MPV Event for removed conference room
 */
public class KandyMultiPartyConferenceRoomRemoved extends KandyMultiPartyConferenceEvent
{
    /**
     * Marks this event as a room removal; it adds nothing to the base event.
     */
    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_ROOM_REMOVED;
    }
}
