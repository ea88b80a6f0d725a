/*
 * Holds the server-specific URL building in subclasses and the request sending here. Each
 * subclass's public send method builds a URL and calls one of the three protected senders. These
 * issue a POST, DELETE or PUT through the RestManager singleton. Results come back through the
 * given RestResponseHandler. An exception thrown inside a sender's try block is passed to the
 * handler's onException instead of being rethrown.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.Constants;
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

/**
 * <pre>
 * 
 * Adapter that should provide the request URL 
 * and the method of building and sending the request to the server.
 * Two specified classes are inherit from this class: 
 * SPiDRRequestAdapter(for SPiDR servers)
 * and KandyRequestAdapter(for Kandy servers).
 * This class is used together with RequestAdapterFactory,
 * to provide unified RegisterService class for Kandy and SPiDR servers.
 *  
 * 
 * </pre>
 */
public abstract class RequestAdapter {

	
	public abstract void sendSubscriptionRequest(
			SubscriptionParametersInterface subscriptionParameters,
			RestResponseHandler restResponseHandler);

	public abstract void sendUnSubscriptionRequest(String subscriptionId,
			RestResponseHandler restResponseHandler);

	public abstract void sendReSubscriptionRequest(
			SubscriptionParametersInterface subscriptionParameters,
			RestResponseHandler restResponseHandler);

	protected abstract String getBaseRequestUrl();

	/**
	 * The body is the parameters' own JSON object, posted unchanged.
	 */
	protected void sendSubscriptionRequestToServer(
			String subscriptionRestUrl,
			SubscriptionParametersInterface subscriptionParameters,
			RestResponseHandler restResponseHandler) {
		try {

			JSONObject jsonObject;
			jsonObject = subscriptionParameters.getJsonObject();

			// send the subscription request to the server
			RestPostRequest restRequest = new RestPostRequest(jsonObject,
					subscriptionRestUrl);

			RestManager.getInstance().execute(restRequest, restResponseHandler);
		} catch (Exception exception) {
			// handle the exception
			restResponseHandler.onException(exception);
		}

	}

	/**
	 * The DELETE request is built outside the try, so an exception from its constructor reaches
	 * the caller and not the handler.
	 */
	protected void sendUnSubscriptionRequestToServer(
			String unSubscriptionRestUrl, RestResponseHandler restResponseHandler) {

		RestDeleteRequest restRequest = new RestDeleteRequest(
				unSubscriptionRestUrl);
		try {
			RestManager.getInstance().execute(restRequest, restResponseHandler);
		} catch (Exception exception) {
			// handle the exception
			restResponseHandler.onException(exception);
		}

	}

	protected void sendReSubscriptionRequestToServer(
			String reSubscriptionRestUrl,
			SubscriptionParametersInterface subscriptionParameters,
			RestResponseHandler restResponseHandler) {
		// The body has the shape {"subscribeRequest": {"expires", "service", "localization",
		// "notificationType", and optionally "pollingTimer"}}.
		JSONObject jsonObject = new JSONObject();
		JSONObject subscribeParam = new JSONObject();
		JSONArray services = new JSONArray();
		// The service loop runs outside the try, so a null services array throws to the caller and
		// not to the handler.
		for (String service : subscriptionParameters.getServices())
			services.put(service);
		try {
			subscribeParam.put("expires",
					subscriptionParameters.getExpireTime());
			subscribeParam.put("service", services);
			// Localization always comes from LocalizationUtility's default, not from
			// subscriptionParameters.
			subscribeParam.put("localization",
					LocalizationUtility.getDefaultLocalization());
			subscribeParam.put("notificationType", subscriptionParameters.getNotificationType().toString());
			// pollingTimer 30 is added based on the global Config.notificationType, even when the
			// parameters carry a different notification type.
			if (Config.notificationType
					.equals(Constants.NotificationType.LongPolling)) {
				subscribeParam.put("pollingTimer", 30);

			}

			jsonObject.put("subscribeRequest", subscribeParam);

			RestPutRequest putRequest = new RestPutRequest(jsonObject,
					reSubscriptionRestUrl);
			RestManager.getInstance().execute(putRequest, restResponseHandler);

		} catch (Exception exception) {
			restResponseHandler.onException(exception);
		}

	}



}
