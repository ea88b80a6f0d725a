/*
 * Pairs one participant action with the KandyError explaining why it failed, as a mutable holder
 * with getters, setters and a toString. Lists of these reach the update-participant-actions
 * listener alongside the actions that succeeded.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyError;

/**
 * This class represents a participant action on a MPV Room(Conference) that failed, together with its error
 */
public class KandyMultiPartyConferenceParticipantFailedActionParmas
{
    /**
     * Package-private, so code in this package can read or replace both fields without the
     * setters; neither field is checked for null.
     */
    KandyMultiPartyConferenceParticipantActionParmas mParticipantAction;
    KandyError mError;

    public KandyMultiPartyConferenceParticipantFailedActionParmas(
            KandyMultiPartyConferenceParticipantActionParmas participantAction, KandyError error)
    {
        super();
        mParticipantAction = participantAction;
        mError = error;
    }

    public KandyMultiPartyConferenceParticipantActionParmas getParticipantAction()
    {
        return mParticipantAction;
    }

    public KandyError getError()
    {
        return mError;
    }

    public void setParticipantAction(KandyMultiPartyConferenceParticipantActionParmas participantAction)
    {
        mParticipantAction = participantAction;
    }

    public void setError(KandyError error)
    {
        mError = error;
    }

    @Override
    public String toString()
    {
        return "FailedActionParmas [ParticipantAction=" + mParticipantAction + ", Error=" + mError + "]";
    }
}
