/*
 * Result callback for creating a room and inviting to it in one request; on success it gets the
 * new room, the invitees that succeeded and those that failed.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

public abstract class KandyMultiPartyConferenceCreateAndInviteListener extends KandyBaseResponseListener {
  public abstract void onRequestSuceeded(KandyMultiPartyConferenceRoom room, KandyMultiPartyConferenceSuccessfullInvitees successInvitees, KandyMultiPartyConferenceFailedInvitees failInvitees);
}
