/*
 * Fetches the signed-in user's active billing package status from the Kandy host. deliverCredit
 * takes the user access token, builds the request path from fixed segments and sends an HTTP GET
 * whose reply goes to a CreditResponseParser wrapping the caller's listener. Apart from its
 * singleton instance, the class keeps no state.
 */
package com.ixroto.kandy.account;

import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.RequestUtils.AccessTokenType;
import com.ixroto.kandy.billing.CreditResponseBase;
import com.ixroto.kandy.billing.parser.CreditResponseParser;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;

/**
 * This class is responsible for the user billing requests
 */
public class BillingService extends CreditResponseBase {

    /**
     * The TAG which identifies the class's debug lines
     */
    private final static String TAG = BillingService.class.getSimpleName();
    
    /** Holds the instance of the class */
    private static BillingService instance = null;

    /** Empty constructor is private  */
    private BillingService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }
    
    /**
     * Creates the single instance on first use; it is synchronized so two threads calling at once
     * cannot build two instances.
     */
    public static synchronized BillingService getInstance() {
		if (instance == null) 
			instance =  new BillingService();

		return instance;
	}


	public String getBaseUrl() {
    	return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    /**
     * Joins the segments in this order, giving KandyConfig.version followed by
     * /users/billing/packages/status/active.
     */
    private String buildBillingUrl() {
        return KandyConfig.version + 
                getUsersPath() +
                getBillingPath() + 
                getPackagesPath() + 
                getStatusPath() + 
                getActivePath();
    }
    
    private String getUsersPath() {
        return "/users";
    }
    
    private String getBillingPath() {
        return "/billing";
    }
    
    private String getPackagesPath() {
        return "/packages";
    }
    
    private String getStatusPath() {
        return "/status";
    }
    
    private String getActivePath() {
        return "/active";
    }
    
    public void deliverCredit(KandyUserCreditResponseListener listener) {
        KandyLog.d(TAG, "getUserCredit: ");
        String userAccessToken = RequestUtils.getAccessToken(AccessTokenType.USER);
        
        // Only a null token is rejected, so an empty token still sends a request. On rejection the
        // message reads "invalid access token: null", and with no listener the call just returns.
        if (userAccessToken == null) {
            if (listener != null){
                listener.onRequestFailed(510,
                        "invalid access token: " +
                                userAccessToken);
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(userAccessToken);

        // The base URL is read from the global settings on every call, so a changed host applies
        // to the next request.
        HttpRequests.get(getBaseUrl(), buildBillingUrl(), params, null, new CreditResponseParser(listener));
    }
}
