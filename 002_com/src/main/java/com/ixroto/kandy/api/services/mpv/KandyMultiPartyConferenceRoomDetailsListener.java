package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for a room details request; on success it receives the parsed details.
 */
public abstract class KandyMultiPartyConferenceRoomDetailsListener extends KandyBaseResponseListener
{
    /**
     * Callback when the request succeed
     * @param roomDetails Kandy MPV Rooms details
     */
    public abstract void onRequestSuceeded(IKandyMultiPartyConferenceRoomDetails roomDetails);
}
