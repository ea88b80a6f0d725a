/*
 * Builds the SPiDR subscription URLs and passes them to the shared senders in RequestAdapter.
 * Every URL starts from one base path chosen by login type. Unsubscribe adds "/" + the given
 * subscription ID, and resubscribe adds "/" + Config.notificationChannelID. Subscribe posts to the
 * base unchanged. For user "u1", a non-anonymous login and ID 42, the unsubscribe URL ends in
 * /rest/version/1/user/u1/subscription/42.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * <pre>
 * 
 * This is RequestAdapter for Spidr servers.
 * This class is used, together with KandyRequestAdapter,
 * to provide unified RegisterService class for Kandy and SPiDR servers.
 *  
 * 
 * </pre>
 */
public class SPiDRRequestAdapter extends RequestAdapter {

	@Override
	public void sendSubscriptionRequest(
			SubscriptionParametersInterface subscriptionParameters,
			RestResponseHandler restResponseHandler) {
		sendSubscriptionRequestToServer(getBaseRequestUrl(),
				subscriptionParameters, restResponseHandler);
	}

	@Override
	public void sendUnSubscriptionRequest(String subscriptionId,
			RestResponseHandler restResponseHandler) {
		sendUnSubscriptionRequestToServer(getBaseRequestUrl() + "/"
				+ subscriptionId, restResponseHandler);
	}

	@Override
	public void sendReSubscriptionRequest(
			SubscriptionParametersInterface subscriptionParameters,
			RestResponseHandler restResponseHandler) {
		sendReSubscriptionRequestToServer(getBaseRequestUrl() + "/"
				+ Config.notificationChannelID, subscriptionParameters,
				restResponseHandler);
	}

	@Override
	protected String getBaseRequestUrl() {

		// Only an ANONYMOUS login type selects the "anonymous/" path. Every other value, including
		// null, gets the "user/" path.
		if (Constants.LoginType.ANONYMOUS == Config.loginType) {
			return Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/"
					+ "anonymous/" + Config.userName + "/subscription";
		} else {
			return Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/"
					+ "user/" + Config.userName + "/subscription";
		}
	}

}
