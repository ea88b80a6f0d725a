package com.ixroto.kandy.login.parser;

import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.core.services.login.model.LoginData;

/**
 * This abstract class will notify of a successful login, with
 * the option of returning the login data as well as response data in JSON
 * object   
 */
public abstract class ParsedLoginListener extends KandyLoginResponseListener {

    /**
     * This method will be called when parsing of the login response was completed
     * @param loginData - this will contain the data parsed from the login response
     */
    public abstract void onResponseParsed(LoginData loginData);
    
}
