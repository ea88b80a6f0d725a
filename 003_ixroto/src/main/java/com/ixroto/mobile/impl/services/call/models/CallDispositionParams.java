package com.ixroto.mobile.impl.services.call.models;

/**
 * Class that defines the call disposition parameters
 */
public class CallDispositionParams
{
	/**
	 * Data for the session
	 */
	private String sessionData;
	
	/**
	 * Actions
	 */
	private String actions;
	
	/**
	 * Constructor
	 */
	public CallDispositionParams()
	{
		
	}
	
	/**
	 * Constructor
	 * 
	 * @param sessionData Session data
	 * @param actions Actions
	 */
	public CallDispositionParams(String sessionData, String actions)
	{
		// Both values are stored as given, with no null or empty check. The no-argument
		// constructor leaves both null until the setters are called.
		this.sessionData = sessionData;
		this.actions = actions;
	}

	/**
	 * Getter for sessionData
	 * 
	 * @return Session data
	 */
	public String getSessionData()
	{
		return sessionData;
	}

	/**
	 * Setter for sessionData
	 * 
	 * @param sessionData Session data to set
	 */
	public void setSessionData(String sessionData)
	{
		this.sessionData = sessionData;
	}

	/**
	 * Getter for actions
	 * 
	 * @return actions
	 */
	public String getActions()
	{
		return actions;
	}

	/**
	 * Setter for actions
	 * 
	 * @param actions actions to set
	 */
	public void setActions(String actions)
	{
		this.actions = actions;
	}
}
