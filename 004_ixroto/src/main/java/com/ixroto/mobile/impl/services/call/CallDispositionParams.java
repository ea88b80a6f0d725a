package com.ixroto.mobile.impl.services.call;

/**
 * Holder for sessionData and actions strings. The no-arg constructor leaves both null.
 */
public class CallDispositionParams {

    private String sessionData;
    private String actions;

    public CallDispositionParams() {}

    public CallDispositionParams(String sessionData, String actions) {
        this.sessionData = sessionData;
        this.actions = actions;
    }

    /**
     * @return the sessionData
     */
    public String getSessionData() {
        return sessionData;
    }

    /**
     * @param sessionData the sessionData to set
     */
    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }

    /**
     * @return the actions
     */
    public String getActions() {
        return actions;
    }

    /**
     * @param actions the actions to set
     */
    public void setActions(String actions) {
        this.actions = actions;
    }

}
