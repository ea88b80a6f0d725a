package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Outgoing call interface callback for both success and fail for created outgoing calls
 */
public interface OutgoingCallCreateInterface {

    /**
     * Called when the outgoing call creation is finished successfully.
     *
     * @param outgoingCall OutgoingCallInterface instance for usage.
     */
    void callCreated(OutgoingCallInterface outgoingCall);

    /**
     * Called when the outgoing call can not be created for any reason.
     *
     * @param error Reason why outgoing call can not be created
     */
    void callCreationFailed(MobileError error);
}
