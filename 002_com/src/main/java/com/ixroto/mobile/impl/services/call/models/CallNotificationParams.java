/*
 * Mutable holder for the caller's display number and name and the callee's display number, filled
 * all at once through the three-argument constructor or field by field after the no-argument one.
 */
package com.ixroto.mobile.impl.services.call.models;

public class CallNotificationParams {

	private String callerDisplayNumber;
	private String callerName;
	private String calleeDisplayNumber;

	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public CallNotificationParams() {

	}

	public CallNotificationParams(String callerDisplayNumber,
			String callerName, String calleeDisplayNumber) {
		super();
		this.callerDisplayNumber = callerDisplayNumber;
		this.callerName = callerName;
		this.calleeDisplayNumber = calleeDisplayNumber;
	}

	public String getCallerDisplayNumber() {
		return callerDisplayNumber;
	}

	public void setCallerDisplayNumber(String callerDisplayNumber) {
		this.callerDisplayNumber = callerDisplayNumber;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getCalleeDisplayNumber() {
		return calleeDisplayNumber;
	}

	public void setCalleeDisplayNumber(String calleeDisplayNumber) {
		this.calleeDisplayNumber = calleeDisplayNumber;
	}

	@Override
	public String toString() {
		// The printed label reads CallDispositionParams rather than this class's name, so log
		// searches must use that text.
		return "CallDispositionParams [callerDisplayNumber="
				+ callerDisplayNumber + ", callerName=" + callerName
				+ ", calleeDisplayNumber=" + calleeDisplayNumber + "]";
	}

}
