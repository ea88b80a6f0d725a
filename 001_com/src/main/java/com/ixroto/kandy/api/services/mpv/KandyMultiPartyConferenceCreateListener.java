/*
 * Result callback for room creation; on success it receives the created room.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

public abstract class KandyMultiPartyConferenceCreateListener extends KandyBaseResponseListener {
  public abstract void onRequestSuceeded(KandyMultiPartyConferenceRoom room);
}
