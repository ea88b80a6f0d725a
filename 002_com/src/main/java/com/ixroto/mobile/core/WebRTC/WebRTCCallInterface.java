/*
 * Callbacks a WebRTC call uses to report media, ICE and connection state to its owner.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;

import org.json.JSONObject;

public interface WebRTCCallInterface {
    /**
     * Kept in the same order as PeerConnection.IceConnectionState, since the observer converts
     * between them by ordinal.
     */
    enum WRTCConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    void webRTCMediaStateChanged(WebRTCMediaState mediaState);

    void additionalInfo(String purpose, String status, long tempTime);

    void onIceCandidate(JSONObject sdp);

    void didChangeIceConnectionState(WRTCConnectionState newState);

}
