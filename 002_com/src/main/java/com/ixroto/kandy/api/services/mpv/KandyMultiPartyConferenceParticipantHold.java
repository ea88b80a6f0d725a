package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

/**
 * Kandy MPV Event for participant in a conference room hold
 */
public class KandyMultiPartyConferenceParticipantHold extends KandyMultiPartyConferenceEvent
{
    /**
     * Marks this event as a participant hold; it adds nothing to the base event.
     */
    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_PARTICIPANT_HOLD;
    }
}
