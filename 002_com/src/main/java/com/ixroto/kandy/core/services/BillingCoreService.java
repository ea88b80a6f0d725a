/*
 * Provides the single billing service instance through getInstance; its only request asks the
 * server for the user's active billing package status. deliverCredit reads the user access token,
 * sends a GET with it as query parameters, and leaves the reply to UserCreditResponseHandler,
 * which is built with the caller's listener.
 */
package com.ixroto.kandy.core.services;

import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.billing.CreditResponseBase;
import com.ixroto.kandy.billing.handler.UserCreditResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;

/**
 * Implement the kandy billing service.
 *
 */
public final class BillingCoreService extends CreditResponseBase {

	/** The logger tag */
	private static final String TAG = "KandyBillingCoreService";

	/**
	 * Lazily created by the synchronized getInstance, so every caller shares one instance.
	 */
	private static BillingCoreService instance = null;

	/**
	 * Return the singleton instance
	 *
	 * @return BillingCoreService The singleton instance
	 */
	public static synchronized BillingCoreService getInstance() {

		/** If the instance has not yet created, create and initialize it */
		if (instance == null) {
			instance = new BillingCoreService();
		}
		return instance;
	}

	private BillingCoreService() {
		KandyLog.d(TAG, "initialize KandyBillingCoreService");
	}

	@Override
	public void deliverCredit(KandyUserCreditResponseListener listener) {
		KandyLog.d(TAG, "getUserCredit: ");

		String accessToken = null;
		QueryParams params;
		accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
		// A missing user token fails with 10510 before any request is sent; the token appended to
		// the message is always null at this point, and with a null listener the call simply ends.
		if (accessToken == null) {
			if(null != listener) {
				listener.onRequestFailed(10510,
										 "invalid access token: " + accessToken);
			}
			return;
		}

		params = RequestUtils.createParams(accessToken);

		HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
							  Settings.VERSION + "/users/billing/packages/status/active",
							  params,
							  new UserCreditResponseHandler(listener));

	}

}
