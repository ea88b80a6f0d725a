package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

/**
 * Kandy MPV Event for participant is muted in a conference room
 */
public class KandyMultiPartyConferenceParticipantMute extends KandyMultiPartyConferenceEvent
{
    /**
     * Marks this event as a participant mute; it adds nothing to the base event.
     */
    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_PARTICIPANT_MUTE;
    }
}
