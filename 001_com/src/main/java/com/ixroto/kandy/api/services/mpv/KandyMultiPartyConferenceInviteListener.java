/*
 * Result callback for inviting people to an existing room; on success it receives both the
 * successful and the failed invitees.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

public abstract class KandyMultiPartyConferenceInviteListener extends KandyBaseResponseListener {
  public abstract void onRequestSuceeded(KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees, KandyMultiPartyConferenceFailedInvitees failedInvitees);
}
