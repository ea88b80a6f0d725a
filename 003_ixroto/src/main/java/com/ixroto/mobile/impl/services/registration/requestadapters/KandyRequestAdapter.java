/*
 * Builds the subscription, unsubscription and resubscription URLs in the Kandy form and hands each
 * to the shared senders in RequestAdapter. Every URL starts from getBaseRequestUrl and carries the
 * Kandy token as its "key" query parameter. Config supplies the host, version, token and channel
 * ID, and they are read on every call, so changes to them apply to the next request.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * <pre>
 * 
 * This is RequestAdapter for Kandy servers.
 * This class is used, together with SPiDRRequestAdapter,
 * to provide unified RegisterService class for Kandy and SPiDR servers.
 *  
 * 
 * </pre>
 */
public class KandyRequestAdapter extends RequestAdapter {

	// base path of the subscriptions REST service
	private static final String KANDY_REST_SERVICE_BASE = "/users/gateway/subscriptions";

	// subscription ID for unSubscription and reSubscription
	private static final String KANDY_SUBSCRIPTION_ID = "&subscription_id=";
	
	private final static String KANDY_SUBSCRIPTION = "/subscription";
	
	// Query key for kandy
	private final static String KANDY_QUERY_KEY = "?key=";

	/**
	 * The URL is base + "?key=" + token. With token T this is base?key=T.
	 */
	@Override
	public void sendSubscriptionRequest(
			SubscriptionParametersInterface subscriptionParameters,
			RestResponseHandler restResponseHandler) {
		String kandySubscriptionUrl = getBaseRequestUrl()
				+ getKandyQueryKey();
		sendSubscriptionRequestToServer(kandySubscriptionUrl,
				subscriptionParameters, restResponseHandler);
	}

	@Override
	public void sendUnSubscriptionRequest(String subscriptionId,
			RestResponseHandler restResponseHandler) {
		// The "?key=" part must come before "&subscription_id=", because it opens the query
		// string. For id 42 and token T the result is base/subscription?key=T&subscription_id=42.
		String kandyUnSubscriptionUrl = getBaseRequestUrl() + KANDY_SUBSCRIPTION + getKandyQueryKey()
				+ KANDY_SUBSCRIPTION_ID + subscriptionId;
		sendUnSubscriptionRequestToServer(kandyUnSubscriptionUrl,
				restResponseHandler);
	}

	@Override
	public void sendReSubscriptionRequest(
			SubscriptionParametersInterface subscriptionParameters,
			RestResponseHandler restResponseHandler) {
		// The subscription ID is Config.notificationChannelID, not a value from
		// subscriptionParameters.
		String kandyReSubscriptionUrl = getBaseRequestUrl() + KANDY_SUBSCRIPTION
				+ getKandyQueryKey() + KANDY_SUBSCRIPTION_ID
				+ Config.notificationChannelID;
		sendReSubscriptionRequestToServer(kandyReSubscriptionUrl,
				subscriptionParameters, restResponseHandler);
	}

	@Override
	protected String getBaseRequestUrl() {

		// Example: for restServerIp "h" and kandyVersion "v1", this is the prefix from Config plus
		// h/v1/users/gateway/subscriptions.
		String requestUrl = Config.getUrlPrefix();
		requestUrl += Config.restServerIp;
		requestUrl += "/";
		requestUrl += Config.kandyVersion;
		requestUrl += KANDY_REST_SERVICE_BASE;
		return requestUrl;

	}

	private String getKandyQueryKey() {
		String requestUrl = "";

		requestUrl += KANDY_QUERY_KEY;
		requestUrl += Config.kandyToken;
		return requestUrl;

	}

}
