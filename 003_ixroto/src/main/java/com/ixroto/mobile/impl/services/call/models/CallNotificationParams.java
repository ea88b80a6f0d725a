package com.ixroto.mobile.impl.services.call.models;

/**
 * Class that defines the call notification parameters
 */
public class CallNotificationParams
{
	/**
	 * Display number of the caller party
	 */
	private String callerDisplayNumber;
	
	/**
	 * Name of the caller party
	 */
	private String callerName;
	
	/**
	 * Display number of the callee party
	 */
	private String calleeDisplayNumber;
	
	/**
     * Constructor
     */
	public CallNotificationParams()
	{
		
	}
	
	/**
     * Constructor
     * 
     * @param callerDisplayNumber Display number of the caller party
     * @param callerName Name of the caller party
     * @param calleeDisplayNumber Display number of the callee party
     */
	public CallNotificationParams(String callerDisplayNumber, String callerName,
                                  String calleeDisplayNumber)
	{
		// Values are stored as given, null included. Unlike SessionParams there is no change to
		// empty strings, so every getter may return null.
		this.callerDisplayNumber = callerDisplayNumber;
		this.callerName = callerName;
		this.calleeDisplayNumber = calleeDisplayNumber;
	}

    /**
     * Getter for callerDisplayNumber
     * 
     * @return Display number of the caller
     */
	public String getCallerDisplayNumber()
	{
		return callerDisplayNumber;
	}

    /**
     * Setter for callerDisplayNumber
     * 
     * @param callerDisplayNumber Caller display number to set
     */
	public void setCallerDisplayNumber(String callerDisplayNumber)
	{
		this.callerDisplayNumber = callerDisplayNumber;
	}

	/**
     * Getter for callerName
     * 
     * @return Name of the caller
     */
	public String getCallerName()
	{
		return callerName;
	}

    /**
     * Setter for callerName
     * 
     * @param callerName Caller name to set
     */
	public void setCallerName(String callerName)
	{
		this.callerName = callerName;
	}
	
	/**
     * Getter for calleeDisplayNumber
     * 
     * @return Display number of the callee party
     */
	public String getCalleeDisplayNumber()
	{
		return calleeDisplayNumber;
	}

    /**
     * Setter for calleeDisplayNumber
     * 
     * @param calleeDisplayNumber Callee display number to set
     */
	public void setCalleeDisplayNumber(String calleeDisplayNumber)
	{
		this.calleeDisplayNumber = calleeDisplayNumber;
	}

    @Override
    public String toString() {
        // The output contains the caller's name and both display numbers, so logging this object
        // writes those values into the log.
        return "CallDispositionParams [callerDisplayNumber=" + callerDisplayNumber
                + ", callerName=" + callerName + ", calleeDisplayNumber=" + calleeDisplayNumber + "]";
    }
}
