/*
 * Gson model that holds the single callControlResponse object of a call control reply.
 */
package com.ixroto.mobile.impl.services.call;

import com.google.gson.annotations.Expose;
import com.ixroto.mobile.impl.services.call.models.CallControlResponse;

public class CallControlWrapper {

    @Expose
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
