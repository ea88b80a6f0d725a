/*
 * Base for REST request value objects, holding the headers and service URL that RestManager copies
 * into the HTTP request.
 */
package com.ixroto.mobile.core.RestManager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.Config;

public abstract class RestRequest {

	/** Header information for rest request */
	protected RestHeader messageHeader;

	/** The url of the Service */
	protected String serviceUrl;

	/**The log tag*/
	private static final String TAG = "RestManager.RestHeader";

	public RestHeader getMessageHeader() {
		return messageHeader;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	/**
	 * Builds a new header set from Config on every call, so each request picks up the values
	 * Config holds when it is constructed.
	 */
	protected static RestHeader getDefaultHeaders() {

		String restUrl = Config.getBaseUrl();

		RestHeader defaultHeader = new RestHeader();
		// Host gets the base URL string exactly as Config returns it.
		defaultHeader.addHeaderItem("Host", restUrl);
		defaultHeader.addHeaderItem("Connection", "keep-alive");
		defaultHeader.addHeaderItem("Accept", "application/json");

		// Anonymous logins send no Authorization; otherwise user:password is Base64-encoded
		// without line wrapping, so a:b becomes basic YTpi.
		if (!Constants.LoginType.ANONYMOUS.equals(Config.loginType)) {
			String userName = Config.userName;
			String password = Config.password;

			// getBytes uses the platform default charset.
			byte[] userPasswordArray = (userName + ":" + password).getBytes();
			byte[] encodedCredentials = Base64.encode(userPasswordArray,
					Base64.NO_WRAP);
			String basicAuthToken = "basic " + new String(encodedCredentials);
			defaultHeader.addHeaderItem("Authorization", basicAuthToken.trim());
		}

		defaultHeader.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");

		defaultHeader.addHeaderItem("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");

		return defaultHeader;		
	}

}
