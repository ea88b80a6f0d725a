package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

/**
 * Kandy MPV Event for participant that was removed from a conference room
 */
public class KandyMultiPartyConferenceParticipantRemoved extends KandyMultiPartyConferenceEvent
{

    /**
     * Marks this event as a participant removal; it adds nothing to the base event.
     */
    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_PARTICIPANT_REMOVED;
    }
}
