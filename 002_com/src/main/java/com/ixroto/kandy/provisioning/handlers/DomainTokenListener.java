package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.provisioning.models.DomainAccessToken;

/**
 * Success callback for DomainTokenResponseHandler, which casts its listener to this type.
 */
public abstract class DomainTokenListener extends KandyBaseResponseListener
{
    /**
     * Notify when the domain token is received.
     *
     * @param token Instance of {@code DomainAccessToken} holding the response token.
     */
    public abstract void onDomainTokenReceived(DomainAccessToken token);
}
