/*
 * Base for the REST request types: it holds the header set and target URL that RestManager reads
 * when it builds the outgoing request. It also builds the default header set that subclass
 * constructors use when no header is passed in.
 */
package com.ixroto.mobile.core.RestManager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * This class provides base class for different REST request implementations
 *
 */
public abstract class RestRequest {
	private static final String TAG = "RestManager.RestHeader";

	/**
	 * Holds REST messageHeader values
	 */
	protected RestHeader messageHeader;

	/**
	 * Holds targeted service URL
	 */
	protected String serviceUrl;

	/**
	 *
	 * @return messageHeader
	 */
	public RestHeader getMessageHeader() {
		return messageHeader;
	}

	/**
	 *
	 * @return serviceUrl
	 */
	public String getServiceUrl() {
		return serviceUrl;
	}

	/**
	 * returns default headers for rest requests
	 *
	 * @return RestHeader
	 */
	protected static RestHeader getDefaultHeaders() {
		// The Host header is set to whatever Config.getBaseUrl() returns.
		String host = Config.getBaseUrl();
		RestHeader basicHeader = new RestHeader();
		basicHeader.addHeaderItem("Host", host);
		basicHeader.addHeaderItem("Connection", "keep-alive");
		basicHeader.addHeaderItem("Accept", "application/json");

		// Basic authentication is added for every login type other than anonymous: "user:pass" is
		// Base64-encoded without line breaks, which gives "basic dXNlcjpwYXNz".
		if (!Constants.LoginType.ANONYMOUS.equals(Config.loginType)) {
			String userPass = Config.userName + ":" + Config.password;
			String encodedAuthorization = Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
			basicHeader.addHeaderItem("Authorization", new String(("basic " + encodedAuthorization).trim()));
		}

		// With this default, every request built from these headers declares a JSON Content-Type,
		// including those without a body.
		basicHeader.addHeaderItem("Content-Type", "application/json");
		basicHeader.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");
		basicHeader.addHeaderItem("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");
		return basicHeader;
	}
}
