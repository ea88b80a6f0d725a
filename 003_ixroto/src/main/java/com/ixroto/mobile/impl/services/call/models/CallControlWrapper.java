package com.ixroto.mobile.impl.services.call.models;

import com.a.a.a.a;

/**
 * Class that wraps the call control response
 */
public class CallControlWrapper {
	/**
	 * Call control response
	 */
	@a
	private CallControlResponse callControlResponse;
	
	/**
	 * Gets call control response
	 * 
	 * @return the call control response
	 */
	public CallControlResponse getCallControlResponse() {
		return callControlResponse;
	}

	/**
	 * Sets call control response
	 * 
	 * @param callControlResponse call control response 
	 * to set
	 */
	public void setCallControlResponse(
			CallControlResponse callControlResponse) {
		this.callControlResponse = callControlResponse;
	}

	/**
	 * Embeds the nested response through its own toString. String concatenation prints a null
	 * response as "null" rather than throwing.
	 */
	@Override
	public String toString() {
		return "CallControlWrapper [callControlResponse="
				+ callControlResponse + "]";
	}
}
