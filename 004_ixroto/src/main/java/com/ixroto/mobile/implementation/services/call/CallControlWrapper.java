package com.ixroto.mobile.implementation.services.call;

import com.google.gson.annotations.Expose;
import com.ixroto.mobile.impl.services.call.models.CallControlResponse;

/**
 * Wrapper class for CallControlResponse JSON String
 */
public class CallControlWrapper { 

	/**
	 * This is the only field, so the wrapper carries this one response object and nothing else.
	 */
	@Expose
    private CallControlResponse callControlResponse;

	 /**
     * 
     * Gets the Callcontrolresponse object
     *
     * @return The CallControlResponse
     */
    public CallControlResponse getCallControlResponse() {
        return callControlResponse;
    }

    /**
     * 
     * Sets the callControlResponse object
     *
     * @param callControlResponse The callcontrolresponse
     */
    public void setCallControlResponse(CallControlResponse callControlResponse) {
        this.callControlResponse = callControlResponse;
    }
    
	@Override
	public String toString() {
		// The output embeds callControlResponse's own toString, or "null" when it is unset.
		return "CallControlWrapper [callControlResponse=" + callControlResponse + "]";
	}
}
