/*
 * The base for subscription requests. Subclasses supply the URLs, and the static helpers here
 * build the REST request and run it through RestManager. Any exception thrown inside a helper's
 * try block is caught and sent to the handler's onFail as MobileError 4006 with the exception's
 * message. In that case onFail runs synchronously on the calling thread.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import org.json.JSONObject;

/**
 * Base for subscription requests
 */
abstract class SubscriptionRequestBase {

    public abstract void subscribe(SubscriptionParameters subscriptionParameters, RestResponseHandler restResponseHandler);
    
    public abstract void unsubscribe(RestResponseHandler restResponseHandler);
    
    public abstract void resubscribe(SubscriptionParameters subscriptionParameters, RestResponseHandler restResponseHandler);

    protected abstract String getSubscriptionUrl();

    /**
     * The POST body comes from getJsonObject, which is the full subscription payload.
     */
    protected static void postRequest(String subscriptionUrl, SubscriptionParameters subscriptionParameters, RestResponseHandler restResponseHandler) {

        JSONObject requestBody = null;
        try {
            requestBody = subscriptionParameters.getJsonObject();
            RestPostRequest request = new RestPostRequest(requestBody, subscriptionUrl);
            RestManager.getInstance().execute(request, restResponseHandler);
        } catch (Exception e) {
            // restResponseHandler must be non-null, because it receives the error directly.
            MobileError jsonError = new MobileError(4006, e.getMessage());
            restResponseHandler.onFail(jsonError);
        } 
    }
    
    /**
     * The request is constructed outside the try, so an exception from its constructor reaches the
     * caller instead of onFail.
     */
    protected static void deleteRequest(String subscriptionUrl, RestResponseHandler restResponseHandler) {

        RestDeleteRequest request = new RestDeleteRequest(subscriptionUrl);
        try {
            RestManager.getInstance().execute(request, restResponseHandler);
        } catch (Exception e) {
            MobileError jsonError = new MobileError(4006, e.getMessage());
            restResponseHandler.onFail(jsonError);
        } 
    }
    
    protected static void putRequest(String subscriptionUrl, SubscriptionParameters subscriptionParameters, RestResponseHandler restResponseHandler) {

        JSONObject requestBody = null;
        try {
            // PUT uses a separate resubscribe body, getJsonObjectForReSubscribeRequest, not the
            // one used by subscribe.
            requestBody = subscriptionParameters.getJsonObjectForReSubscribeRequest();
            RestPutRequest request = new RestPutRequest(requestBody, subscriptionUrl);
            RestManager.getInstance().execute(request, restResponseHandler);
        } catch (Exception e) {
            MobileError jsonError = new MobileError(4006, e.getMessage());
            restResponseHandler.onFail(jsonError);
        } 
    }

}
