package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

/**
 * Kandy MPV Event for participant video is disabled in a conference room
 */
public class KandyMultiPartyConferenceParticipantVideoDisabled extends KandyMultiPartyConferenceEvent
{
    /**
     * Marks this event as participant video disabled; it adds nothing to the base event.
     */
    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_PARTICIPANT_VIDEO_DISABLED;
    }
}
