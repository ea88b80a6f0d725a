package com.ixroto.mobile.implementation.services.call;

/**
 * CallDisposition Params class
 */
public class CallDispositionParams {

	private String sessionData;
	/**
	 * actions is held as a plain string, and nothing here parses it.
	 */
	private String actions;
	/**
	 * Leaves sessionData and actions null until the setters are called.
	 */
	public CallDispositionParams()
	{
		super();
	}
	public CallDispositionParams(String sessionData, String actions) {
		super();
		this.sessionData = sessionData;
		this.actions = actions;
	}
	
	/**
	 * getter for  Session Data
	 * @return
	 */
	public String getSessionData() {
		return sessionData;
	}
	/**
	 * setter for Session Data
	 * @param sessionData
	 */
	public void setSessionData(String sessionData) {
		this.sessionData = sessionData;
	}
	/**
	 * Getter for actions
	 * @return
	 */
	public String getActions() {
		return actions;
	}
	/**
	 * setter for actions
	 * @param actions
	 */
	public void setActions(String actions) {
		this.actions = actions;
	}
}
