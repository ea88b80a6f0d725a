/*
 * Plain holder for the caller's display number, the caller's name and the callee's display number.
 * It can be filled through the three-argument constructor or field by field through the
 * no-argument constructor and setters.
 */
package com.ixroto.mobile.implementation.services.call;

public class CallNotificationParams
{
    private String callerDisplayNumber;

    private String callerName;

    private String calleeDisplayNumber;

    public CallNotificationParams()
    {
        
    }
    
    /**
     * None of the arguments is checked, so any of them may be null and is stored as given.
     */
    public CallNotificationParams(String callerDisplayNumber, String callerName, String calleeDisplayNumber)
    {
        super();
        this.callerDisplayNumber = callerDisplayNumber;
        this.callerName = callerName;
        this.calleeDisplayNumber = calleeDisplayNumber;
    }

    public String getCallerDisplayNumber()
    {
        return callerDisplayNumber;
    }

    public void setCallerDisplayNumber(String callerDisplayNumber)
    {
        this.callerDisplayNumber = callerDisplayNumber;
    }

    public String getCallerName()
    {
        return callerName;
    }

    public void setCallerName(String callerName)
    {
        this.callerName = callerName;
    }

    public String getCalleeDisplayNumber()
    {
        return calleeDisplayNumber;
    }

    public void setCalleeDisplayNumber(String calleeDisplayNumber)
    {
        this.calleeDisplayNumber = calleeDisplayNumber;
    }

    @Override
    public String toString()
    {
        // The text label reads CallDispositionParams rather than this class's name, so log
        // searches must look for that label.
        return "CallDispositionParams [callerDisplayNumber=" + callerDisplayNumber + ", callerName=" + callerName
                + ", calleeDisplayNumber=" + calleeDisplayNumber + "]";
    }
}
