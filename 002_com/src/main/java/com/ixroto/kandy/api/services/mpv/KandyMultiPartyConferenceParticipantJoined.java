package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

/**
 * Kandy MPV Event for participant that is joined to conference room
 */
public class KandyMultiPartyConferenceParticipantJoined extends KandyMultiPartyConferenceEvent
{
    /**
     * Marks this event as a participant joining; it adds nothing to the base event.
     */
    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_PARTICIPANT_JOINED_ROOM;
    }
}
