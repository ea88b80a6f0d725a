package com.ixroto.mobile.api.services.im;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Results for outgoing messages are matched to the request through OutgoingImInterface.getId.
 */
public interface ImApplicationListener {

    public void incomingIM(IncomingImInterface im);

    /**
     * Provides the IM sending succeeded info.
     *
     * @param im - {@link OutgoingImInterface} outgoingIm
     */
    public void sendSucceeded(OutgoingImInterface im);

    /**
     * Provides the IM sending failed info.
     *
     * @param im    - {@link OutgoingImInterface} outgoingIm
     * @param error - {@link MobileError} Mobile error with error code and
     *              reason
     */
    public void sendFailure(OutgoingImInterface im, MobileError error);


}
