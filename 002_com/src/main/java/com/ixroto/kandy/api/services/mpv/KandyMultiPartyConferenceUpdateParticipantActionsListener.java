/*
 * Callback for a batch of participant actions, receiving the succeeded actions and, separately,
 * each failed action paired with its error.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

public abstract class KandyMultiPartyConferenceUpdateParticipantActionsListener extends KandyBaseResponseListener
{
    public abstract void onRequestSuceeded(List<KandyMultiPartyConferenceParticipantActionParmas> succeededActions, List<KandyMultiPartyConferenceParticipantFailedActionParmas> failedActions);
}
