package com.ixroto.mobile.api.services.call;

/**
 * Object of this class is created while making an outgoing call via {@link CallServiceInterface}
 */
public interface OutgoingCallInterface extends CallInterface {
    /**
     * Moves a call created in CALLING state forward; pass true to request video.
     */
    void establishCall(boolean video);

    void establishAudioCall();
}
