/*
 * Builds the gateway subscription URLs with the key query attached and passes them to the base
 * class helpers. Subscribe sends a POST, unsubscribe a DELETE and resubscribe a PUT. All values
 * come from Config at the time of each call.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

/**
 * Request for creating subscription to current user to Kandy network
 */
final class KandySubscriptionRequest extends SubscriptionRequestBase {

    @Override
    public void subscribe(SubscriptionParameters subscriptionParameters, RestResponseHandler restResponseHandler) {

        String subscriptionUrl = getSubscriptionUrl() + getKeyQuery();
        postRequest(subscriptionUrl, subscriptionParameters, restResponseHandler);
    }
    
    @Override
    public void unsubscribe(RestResponseHandler restResponseHandler) {

        // getKeyQuery already opens the query string with '?', so the subscription id is joined
        // with '&'. The resulting shape is base +
        // "/subscription?key=<token>&subscription_id=<id>".
        String unsubscriptionUrl = getSubscriptionUrl() + "/subscription" + getKeyQuery() + "&subscription_id=" + Config.subscriptionID;
        deleteRequest(unsubscriptionUrl, restResponseHandler);
    }

    @Override
    public void resubscribe(SubscriptionParameters subscriptionParameters, RestResponseHandler restResponseHandler) {

        // Resubscribe uses the same URL as unsubscribe; only the HTTP method and body differ.
        String resubscriptionUrl = getSubscriptionUrl() + "/subscription" + getKeyQuery() + "&subscription_id=" + Config.subscriptionID;
        putRequest(resubscriptionUrl, subscriptionParameters, restResponseHandler);
    }

    @Override
    protected String getSubscriptionUrl() {
        // Subscribe posts straight to this base URL. Unsubscribe and resubscribe add
        // "/subscription" before the query string.
        return Config.getUrlPrefix() + Config.restServerIp + "/" + Config.kandyVersion + "/users" + "/gateway/subscriptions";
    }

    /**
     * Generate the query string with key.
     *
     * @return The query string for Kandy.
     */
    private static String getKeyQuery() {
        return "?" + "key=" + Config.kandyToken;
    }

}
