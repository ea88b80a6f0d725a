/*
 * Plain holder for four strings of a call session: actions, session data, SDP and a reason text.
 */
package com.ixroto.mobile.impl.services.call;

public class SessionParams
{
    private String actions;
    private String sessionData;
    private String sdp;
    private String reasonText;

    public SessionParams() {
        
    }
    
    public SessionParams( String actions, String sessionData, String sdp, String reason )
    {
        this.actions = actions;
        this.sessionData = sessionData;
        this.sdp = sdp;
        // A null reason becomes an empty string here; the no-argument constructor leaves
        // reasonText null, and there is no setter for it.
        this.reasonText = ( reason == null )? "" : reason;
    }
    
    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getSessionData() {
        return sessionData;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }

    public String getSdp() {
        return sdp;
    }
    
    public String getReasonText()
    {
    return reasonText;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }
}
