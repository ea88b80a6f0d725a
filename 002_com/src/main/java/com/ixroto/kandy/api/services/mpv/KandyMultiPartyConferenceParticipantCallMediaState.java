package com.ixroto.kandy.api.services.mpv;

/**
 * MPV call media states
 * <p>
 * @see KandyMultiPartyConferenceParticipantCallMediaState#NONE
 * @see KandyMultiPartyConferenceParticipantCallMediaState#INCOMING_AND_OUTGOING
 * @see KandyMultiPartyConferenceParticipantCallMediaState#INCOMING
 * @see KandyMultiPartyConferenceParticipantCallMediaState#OUTGOING
 */
public enum KandyMultiPartyConferenceParticipantCallMediaState
{
    /**
     * Participant has no Call media on this conference room
     */
    NONE("none"),
    /**
     * Participant is sending call media to all conference room 
     * participants
     */
    INCOMING("incoming"),
    /**
     * Participant is receiving call media from all conference room 
     * participants
     */
    OUTGOING("outgoing"),
    /**
     * Participant is sending and receiving call media with all 
     * conference room participants
     */
    INCOMING_AND_OUTGOING("incoming_outgoing");

    /**
     * Value exchanged with the server, which differs from the constant name, for example
     * "incoming_outgoing" for INCOMING_AND_OUTGOING.
     */
    private String name;

    private KandyMultiPartyConferenceParticipantCallMediaState(String name)
    {
        this.name = name;
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Returns the server value rather than the constant name, so fromString(state.toString())
     * gives back the same state.
     */
    @Override
    public final String toString()
    {
        return name;
    }

    /**
     * Returns the KandyMultiPartyConferenceParticipantCallMediaState matching the string value
     * 
     * @param value string value of the state, matched ignoring case
     * @return the matching state, or NONE if there is no match
     */
    public static KandyMultiPartyConferenceParticipantCallMediaState fromString(String value)
    {
        // Matching is against the server value, not name(): "INCOMING_AND_OUTGOING" matches
        // nothing and yields NONE.
        if (value != null)
        {
            for (KandyMultiPartyConferenceParticipantCallMediaState mediaState : KandyMultiPartyConferenceParticipantCallMediaState.values())
            {
                if (value.equalsIgnoreCase(mediaState.name))
                {
                    return mediaState;
                }
            }
        }
        // Null and unknown values both fall back to NONE, so they look the same as an explicit
        // "none".
        return NONE;
    }
}
