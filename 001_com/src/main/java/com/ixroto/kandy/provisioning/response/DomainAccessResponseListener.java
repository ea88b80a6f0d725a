package com.ixroto.kandy.provisioning.response;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.provisioning.model.ValueHolder;

/**
 * 
 * Domain access response listener, will be called after domain access token was requested
 * 
 */
public abstract class DomainAccessResponseListener extends KandyBaseResponseListener{

    /**
     * This method invoked after domain access token received and parsed
     * successfully.
     * 
     * @param domainAccessToken The domain access token
     */
    public abstract void onDomainAccessTokenReceived(ValueHolder domainAccessToken);
}
