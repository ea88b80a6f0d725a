/*
 * Builds the REST subscription URLs for a user or anonymous login and passes them to the base
 * class helpers. Subscribe POSTs to the collection URL. Unsubscribe and resubscribe target "/"
 * plus Config.subscriptionID with DELETE and PUT.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

/**
 * Request for creating subscription to current user
 */
final class UserSubscriptionRequest extends SubscriptionRequestBase {

    @Override
    public void subscribe(SubscriptionParameters subscriptionParameters, RestResponseHandler restResponseHandler) {

        String subscriptionUrl = getSubscriptionUrl();
        postRequest(subscriptionUrl, subscriptionParameters, restResponseHandler);
    }

    @Override
    public void unsubscribe(RestResponseHandler restResponseHandler) {
        
        // Here the id is a path segment, for example ".../subscription/<id>", rather than the
        // query parameter used by the gateway variant.
        String unsubscriptionUrl = getSubscriptionUrl() + "/" + Config.subscriptionID;
        deleteRequest(unsubscriptionUrl, restResponseHandler);
    }

    @Override
    public void resubscribe(SubscriptionParameters subscriptionParameters, RestResponseHandler restResponseHandler) {

        String resubscriptionUrl = getSubscriptionUrl() + "/" + Config.subscriptionID;
        putRequest(resubscriptionUrl, subscriptionParameters, restResponseHandler);

    }

    @Override
    protected String getSubscriptionUrl() {
        // For example, a user name "u1" gives prefix + base +
        // "/rest/version/1/user/u1/subscription". An anonymous login gives
        // ".../anonymous/u1/subscription" instead.
        if(Constants.LoginType.ANONYMOUS == Config.loginType) {
            return Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/anonymous/" + Config.userName + "/subscription";
        } else {
            return Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/subscription";
        }
    }
}
