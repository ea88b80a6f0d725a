package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

/**
 * Kandy MPV Event for participant is unmuted in a conference room
 */
public class KandyMultiPartyConferenceParticipantUnMute extends KandyMultiPartyConferenceEvent
{
    /**
     * Marks this event as a participant unmute; it adds nothing to the base event.
     */
    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_PARTICIPANT_UNMUTE;
    }
}
