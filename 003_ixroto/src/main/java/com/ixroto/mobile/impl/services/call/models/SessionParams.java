package com.ixroto.mobile.impl.services.call.models;

/**
 * Class that defines the session parameters
 */
public class SessionParams
{
	/**
	 * Actions
	 */
	private String actions;
	
	/**
	 * Data for the session
	 */
	private String sessionData;
	
	/**
	 * SDP for the session
	 */
	private String sdp;
	
	/**
	 * Reason for the event
	 */
	private String reasonText;
	
	/**
	 * Status code
	 */
	private String statusCode;
	
	/**
	 * Constructor
	 * 
	 * @param actions Actions
	 * @param sessionData Session data
	 * @param sdp SDP for the session
	 * @param reasonText Reason for the event, empty if null
	 * @param statusCode Status code, empty if null
	 */
	public SessionParams(String actions, String sessionData, String sdp, String reasonText, String statusCode)
	{
		this.actions = actions;
		this.sessionData = sessionData;
		this.sdp = sdp;
		// reasonText and statusCode have no setters, so after this mapping their getters never
		// return null. The other three fields are stored as given and may be null.
		this.reasonText = reasonText == null ? "" : reasonText;
		this.statusCode = statusCode == null ? "" : statusCode;
	}

	/**
	 * Gets actions
	 * 
	 * @return Actions
	 */
	public String getActions()
	{
		return actions;
	}

	/**
	 * Sets actions
	 * 
	 * @param actions Actions to set
	 */
	public void setActions(String actions)
	{
		this.actions = actions;
	}

	/**
	 * Gets session data
	 * 
	 * @return Session data
	 */
	public String getSessionData()
	{
		return sessionData;
	}

	/**
	 * Sets session data
	 * 
	 * @param sessionData Session data to set
	 */
	public void setSessionData(String sessionData)
	{
		this.sessionData = sessionData;
	}

	/**
	 * Gets Session Description Protocol (SDP)
	 * 
	 * @return SDP
	 */
	public String getSdp()
	{
		return sdp;
	}

	/**
	 * Sets session description protocol
	 * 
	 * @param sdp SDP to set
	 */
	public void setSdp(String sdp)
	{
		this.sdp = sdp;
	}

	/**
	 * Gets the reason text
	 * 
	 * @return reason text
	 */
	public String getReasonText()
	{
		return reasonText;
	}
	
	/**
	 * Gets status code
	 * 
	 * @return status code
	 */
	public String getStatusCode() 
	{
		// Held as a string, unlike the int status codes in the notification classes; an absent
		// value reads as an empty string.
		return statusCode;
	}
}
