package com.ixroto.kandy.api.services.common;

import org.json.JSONObject;

/**
 * used for retrieve provisional data stored in session
 * 
 *
 */
public interface IKandySession {
    
    /**
     * 
     * @return logged or registered user
     */
    IKandyUser getKandyUser();

    /**
     *
     * @return domain of logged user
     */
    IKandyDomain getKandyDomain();

    /**
     * @return UTC timestamp correction value
     */
    long getUTCTimestampCorrection();
    /**
     * Set from REST server configuration
     */
    void setServerConfiguration(JSONObject jsonObject);
}
