/*
 * Base type for the request classes. Subclass constructors assign messageHeader and serviceUrl
 * directly, and RestManager reads them through the getters. getDefaultHeaders builds the standard
 * header set from Config and adds Basic credentials unless the login type is ANONYMOUS.
 */
package com.ixroto.mobile.core.RestManager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.LoginType;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

public abstract class RestRequest {

	protected RestHeader messageHeader;
	protected String serviceUrl;
	
	private static final String TAG = "RestManager.RestHeader";

	public RestHeader getMessageHeader() {
		return messageHeader;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}
	
	protected static RestHeader getDefaultHeaders() {

		LogManager.log(LogLevel.INFO, TAG, "getDefaultHeaders :: Method invoked.");
		
		String baseUrl = Config.getBaseUrl();
		
		RestHeader requestHeader = new RestHeader();
		requestHeader.addHeaderItem("Host", baseUrl);
		requestHeader.addHeaderItem("Connection", "keep-alive");
		requestHeader.addHeaderItem("Accept", "application/json");
		
		String userName;
		String password;

		LogManager.log(LogLevel.TRACE, TAG, "LoginType is :: " + Config.loginType);
		
		// Config is read on every call, so a change of user or login type affects only requests
		// built afterwards.
		if (!(LoginType.ANONYMOUS).equals(Config.loginType)) {
			userName = Config.userName;
			password = Config.password;
			
			// Base64.NO_WRAP adds no line breaks, so the value stays on one line. For "u:p" the
			// header becomes "basic dTpw".
			byte[] authString = Base64.encode((userName+":"+password).getBytes(), Base64.NO_WRAP);
			requestHeader.addHeaderItem("Authorization", ("basic " + new String(authString)).trim());
		}
		
		// Content-Type is included even for GET and DELETE; POST and PUT with a body add a second
		// Content-Type in RestManager.
		requestHeader.addHeaderItem("Content-Type", "application/json");
		requestHeader.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");
		requestHeader.addHeaderItem("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");
		
		return requestHeader;
	}

}
