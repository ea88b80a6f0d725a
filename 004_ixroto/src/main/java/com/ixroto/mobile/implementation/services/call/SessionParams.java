/*
 * Holds the actions, session data, SDP and reason text of a call session as plain values.
 */
package com.ixroto.mobile.implementation.services.call;

/**
 * JavaBean class for SessionParams.
 *
 */
public class SessionParams {

	private String actions;
	private String sessionData;
	private String sdp;
	private String reasonText;

	public SessionParams()
	{
	}

	public SessionParams(String actions,String sessionData,String sdp,String reasonText) 
	{
		this.actions = actions;
		this.sessionData = sessionData;
		this.sdp=sdp;
		// A null reason text is stored as an empty string, so objects built by this constructor
		// never return null from getReasonText; the no-argument constructor leaves every field
		// null, and there is no setter for reasonText.
		this.reasonText = reasonText == null ? "" : reasonText;
	}

	public String getActions() 
	{
		return actions;
	}

	public void setActions(String actions) 
	{
		this.actions=actions;
	}

	public String getSessionData() {
		return sessionData;
	}
	public void setSessionData(String sessionData) 
	{
		this.sessionData=sessionData;
	}

	public String getSdp() 
	{
		return sdp;
	}
	public String getReasonText()
    {
        return reasonText;
    }
	public void setSdp(String sdp) 
	{
		this.sdp=sdp;
	}


}
