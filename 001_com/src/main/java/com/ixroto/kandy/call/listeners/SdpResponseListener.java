package com.ixroto.kandy.call.listeners;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * This callback will be invoked after sending an SDP offer request
 */
public abstract class SdpResponseListener extends KandyBaseResponseListener {
    /**
     * This method will be called upon receiving an SDP response
     * @param useSDP Should the SDP response be used
     * @param sdpResponse SDP response
     */
    public abstract void onSdpReceived(boolean useSDP, String sdpResponse);
}
