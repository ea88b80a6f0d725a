package com.ixroto.mobile.api.services.call;

import java.util.Map;

/**
 * Interface for outgoing client side call.
 */
public interface OutgoingCallInterface extends CallInterface 
{
    /**
     * Establish the call with media.
     * 
     * @param videoEnabled
     *            Boolean, If this flag is true video media will be created.
     */
    void establishCall(boolean videoEnabled);

    /**
     * Establish the call with media.
     * 
     * @param videoEnabled
     *            Boolean, If this flag is true video media will be created.
     * @param customHeader headers of the call
     *            
     */
    void establishCall(boolean videoEnabled, Map<String, String> customHeader);

    /**
     * Establish audio call.
     */
    void establishAudioCall();

    /**
     * Establish audio call.
     * 
     * @param customHeader headers of the call
     */
    void establishAudioCall(Map<String, String> customHeader);

}
