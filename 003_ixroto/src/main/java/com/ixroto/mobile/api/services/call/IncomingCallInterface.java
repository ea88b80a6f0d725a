package com.ixroto.mobile.api.services.call;

/**
 * Interface for incoming client side calls.
 */
public interface IncomingCallInterface extends CallInterface 
{
    /**
     * Accept the incoming call with media.
     * 
     * @param incomingVideoEnabled
     *            Boolean, When set to true video session is established.
     */
    void acceptCall(boolean incomingVideoEnabled);

    /**
     * Reject the incoming call.
     * 
     */
    void rejectCall();

    /**
     * Ignore the incoming call.
     * 
     */
    void ignoreCall();

    /**
     * Method for the caller name.
     * 
     * @return CallName as String
     */
    String getCallerName();
}
