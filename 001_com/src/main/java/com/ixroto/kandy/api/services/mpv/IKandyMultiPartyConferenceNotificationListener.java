/*
 * Callback interface through which a received conference invitation is handed to the listener.
 */
package com.ixroto.kandy.api.services.mpv;

public interface IKandyMultiPartyConferenceNotificationListener {
  public void onInviteRecieved(KandyMultiPartyConferenceInvite invite);
}
