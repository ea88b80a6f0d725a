/*
 * Mutable holder for a caller display number, caller name and callee display number, with a
 * no-argument constructor that leaves all three null and one that sets them together.
 */
package com.ixroto.mobile.impl.services.call;

public class CallNotificationParams {

	private String callerDisplayNumber;
	private String callerName;
	private String calleeDisplayNumber;
	
	public CallNotificationParams() {
		super();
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
		// Lists all three fields by name with their current values; fields that were never set
		// appear as null.
		return "CallDispositionParams [callerDisplayNumber="
				+ callerDisplayNumber + ", callerName=" + callerName
				+ ", calleeDisplayNumber=" + calleeDisplayNumber + "]";
	}
	
}
