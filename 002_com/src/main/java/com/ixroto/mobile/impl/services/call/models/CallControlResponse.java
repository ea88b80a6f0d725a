/*
 * Holds a control reply's status code and session data. There are no setters, so both fields keep
 * their defaults, 0 and null, unless they are filled by reflection.
 */
package com.ixroto.mobile.impl.services.call.models;

/**
 * Body of a "callControlResponse" reply: the status code and, for a started call, the session
 * (call) id. Filled by Gson.
 */
public class CallControlResponse {

	private int statusCode;
	private String sessionData;

	public int getStatusCode() {
		return statusCode;
	}

	public String getSessionData() {
		return sessionData;
	}

	@Override
	public String toString() {
		return "CallControlResponse [statusCode=" + statusCode + ", sessionData=" + sessionData + "]";
	}
}
