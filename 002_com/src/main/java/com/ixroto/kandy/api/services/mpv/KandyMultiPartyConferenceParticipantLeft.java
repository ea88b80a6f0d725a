package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

/**
 * Kandy MPV Event for participant that is left a conference room 
 */
public class KandyMultiPartyConferenceParticipantLeft extends KandyMultiPartyConferenceEvent
{

    /**
     * Marks this event as a participant leaving; it adds nothing to the base event.
     */
    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_PARTICIPANT_LEFT_ROOM;
    }
}
