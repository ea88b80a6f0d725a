package com.ixroto.mobile.impl.services.call;

import com.google.a.a.a;

/**
 * Holds a single CallControlResponse. toString includes it for logging.
 */
public class CallControlWrapper {

    @a
    private CallControlResponse callControlResponse;

    /**
     * @return The callControlResponse
     */
    public CallControlResponse getCallControlResponse() {
        return callControlResponse;
    }

    /**
     * @param callControlResponse The callControlResponse
     */
    public void setCallControlResponse(CallControlResponse callControlResponse) {
        this.callControlResponse = callControlResponse;
    }

    @Override
    public String toString() {
        return "CallControlWrapper [callControlResponse=" + callControlResponse + "]";
    }
}
