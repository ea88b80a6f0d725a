package com.ixroto.kandy.api.services.calls;

/**
 * Kandy outgoing audio/video call
 */
public interface IKandyOutgoingCall extends IKandyCall {

    /**
     * Establish the call.
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void establish(KandyCallResponseListener listener);

}
