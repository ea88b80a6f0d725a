package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;

/**
 * Delegate to notify WebRTC call specific methods
 */
public interface WebRTCCallInterface {
    /**
     * Notifies {@link WebRTCMediaState} state change during a WebRTC call
     *
     * @param        mediaState The param to define the state of the WebRTC call
     */

    void webRTCMediaStateChanged(WebRTCMediaState mediaState);
}
