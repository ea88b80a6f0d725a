/*
 * Reads the domain_access_token string from a reply, wraps it in a DomainAccessToken and passes it
 * to the DomainTokenListener supplied at construction, which is why the listener is cast back to
 * that type.
 */
package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.provisioning.models.DomainAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public final class DomainTokenResponseHandler extends BaseResponseHandler
{
    public DomainTokenResponseHandler(DomainTokenListener responseListener)
    {
        super(responseListener);
    }

    @Override
    public final void parseResponse2(JSONObject result)
    {
        try
        {
            String accessToken = result.getString("domain_access_token");
            DomainAccessToken token = new DomainAccessToken(accessToken);

            ((DomainTokenListener) listener).onDomainTokenReceived(token);
        }
        catch (JSONException e)
        {
            // When getString fails, code 10501 is reported and the listener never receives a
            // token.
            notifyFailure(10501, e.getLocalizedMessage());
        }
    }
}
