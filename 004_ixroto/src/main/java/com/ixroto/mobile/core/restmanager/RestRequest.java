package com.ixroto.mobile.core.restmanager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.config.Config;

/**
 * This abstract class provides the getters for the class variables so all the other classes
 * based on this class will have the same getter methods.
 *
 */
public abstract class RestRequest
{
	/**
	 * Header item list
	 */
	protected RestHeader messageHeader;
	/**
	 * Service url suffix.
	 */
	protected String serviceUrlSuffix;

	private static final String TAG = "RestManager.RestHeader";

	public RestHeader getMessageHeader ()
	{
		return messageHeader;
	}

	public String getServiceUrlSuffix ()
	{
		return serviceUrlSuffix;
	}

	public String getServiceUrl ()
	{
		return (Config.requestHttpProtocol ? "http://" : "https://") + Config.getBaseUrl () + serviceUrlSuffix;
	}

	/**
	 * Creates the default headers for REST transaction.
	 * @return the default header items
	 */
	protected static RestHeader getDefaultHeaders ()
	{
		LogManager.log(Constants.LogLevel.INFO, TAG, "getDefaultHeaders :: Method invoked.");
		String baseUrl = Config.getBaseUrl ();
		RestHeader headerItems = new RestHeader();
		headerItems.addHeaderItem("Host", baseUrl);
		headerItems.addHeaderItem("Connection", "keep-alive");
		headerItems.addHeaderItem("Accept", "application/json");

		LogManager.log(Constants.LogLevel.TRACE, TAG, "LoginType is :: " + Config.loginType);
		// Only the anonymous login type skips the Authorization header; any other value, null
		// included, sends Basic credentials from Config.
		if(!Constants.LoginType.ANONYMOUS.equals(Config.loginType))
		{
			String userName = Config.userName;
			String password = Config.password;
			// getBytes() uses the platform default charset for the credentials.
			String combinedString = userName + ":" + password;
			// Base64.DEFAULT wraps long output and ends it with a newline, so newlines are
			// stripped next to keep one header line; "a:b" encodes to "YTpi".
			String authorizeString = Base64.encodeToString (combinedString.getBytes (), Base64.DEFAULT);
			authorizeString = "basic " + authorizeString.replaceAll("\n", "");
			headerItems.addHeaderItem("Authorization", authorizeString.trim());
		}
		headerItems.addHeaderItem("Content-Type", "application/json");
		headerItems.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");
		headerItems.addHeaderItem("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");

		return headerItems;
	}
}
