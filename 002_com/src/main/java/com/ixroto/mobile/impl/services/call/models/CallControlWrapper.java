/*
 * Holds one CallControlResponse behind a plain getter and setter, and toString prints that
 * response's own string form inside a bracketed label.
 */
package com.ixroto.mobile.impl.services.call.models;

public class CallControlWrapper {

	private CallControlResponse callControlResponse;

	public CallControlResponse getCallControlResponse() {
		return callControlResponse;
	}

	public void setCallControlResponse(CallControlResponse callControlResponse) {
		this.callControlResponse = callControlResponse;
	}

	@Override
	public String toString() {
		return "CallControlWrapper [callControlResponse=" + callControlResponse
				+ "]";
	}

}
