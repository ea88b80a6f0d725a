/*
 * Base for classes that send subscribe, unsubscribe and resubscribe calls to the REST server. Each
 * subclass supplies its own base URL and implements the three public send methods, usually by
 * calling the protected helpers here with a full URL. The helpers build a POST, DELETE or PUT
 * request and hand it to the RestManager singleton together with the caller's handler. Exceptions
 * raised while building or sending inside the try blocks are not thrown to the caller. They are
 * passed to responseHandler.onFail as a MobileError with code 4006.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.implementation.utilities.LocalizationUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class  RequestAdapter {

	public abstract void sendSubscriptionRequest(SubscriptionParametersInterface subscriptionParameters,RestResponseHandler responseHandler);
	
	public abstract void sendUnSubscriptionRequest(String subscription,RestResponseHandler responseHandler);
	
	public abstract void sendReSubscriptionRequest(SubscriptionParametersInterface subscriptionParameters,RestResponseHandler responseHandler);
	
	protected abstract String getBaseRequestUrl();
	
	/**
	 * The POST body is whatever subscriptionParameters.getJsonObject() returns, sent as is.
	 */
	protected void sendSubscriptionRequestToServer(String requestUrl,SubscriptionParametersInterface subscriptionParameters,RestResponseHandler responseHandler) {

		try {
			JSONObject inputObject = subscriptionParameters.getJsonObject();
			RestPostRequest postRequest = new RestPostRequest(inputObject, requestUrl);
			RestManager.getInstance().execute(postRequest, responseHandler);
		} catch (Exception e) {
			responseHandler.onFail(new MobileError(4006, e.getMessage()));
		}

	}
	
	protected void sendUnSubscriptionRequestToServer(String requestUrl,RestResponseHandler responseHandler){
		
		// The delete request is built outside the try, so only exceptions from execute are turned
		// into onFail.
		RestDeleteRequest deleteRequest = new RestDeleteRequest(requestUrl);

		try {
			RestManager.getInstance().execute(deleteRequest, responseHandler);
		} catch (Exception e) {
			responseHandler.onFail(new MobileError(4006, e.getMessage()));
		}

	}

	/**
	 * Unlike the POST helper, this one builds its own body: expires, service, the default
	 * localization and notificationType, wrapped under "subscribeRequest".
	 */
	protected void sendReSubscriptionRequestToServer (String requestUrl,SubscriptionParametersInterface subscriptionParameters,RestResponseHandler responseHandler) {
		
		JSONObject requestObject = new JSONObject();
		JSONObject ReSubscribeParameters = new JSONObject();
		JSONArray serviceJSONArray = new JSONArray();
		for(String service : subscriptionParameters.getServices()){			
			serviceJSONArray.put(service);
		}
				
		try {
			ReSubscribeParameters.put("expires", subscriptionParameters.getExpireTime());
			ReSubscribeParameters.put("service", serviceJSONArray);
			ReSubscribeParameters.put("localization", LocalizationUtility.getDefaultLocalization());
			ReSubscribeParameters.put("notificationType", subscriptionParameters.getNotificationType().toString());

			// The check reads the global Config.notificationType, not the type carried by
			// subscriptionParameters, so "pollingTimer" depends on Config even when the two
			// differ; 30 matches the value of Config.longPollingTime.
			if (Config.notificationType.equals(Constants.NotificationType.LongPolling)) {
				ReSubscribeParameters.put("pollingTimer", 30);
	        }
			
			requestObject.put("subscribeRequest", ReSubscribeParameters);

			RestPutRequest putRequest = new RestPutRequest(requestObject, requestUrl);
			RestManager.getInstance().execute(putRequest, responseHandler);						

		} catch (Exception e) {			
			responseHandler.onFail(new MobileError(4006, e.getMessage()));
		}
		
	}
}
