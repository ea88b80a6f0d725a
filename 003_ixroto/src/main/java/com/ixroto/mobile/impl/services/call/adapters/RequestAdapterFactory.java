package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.impl.utilities.Config;

/**
 * Returns the concrete type of the adapter object according to the current server settings (Kandy/SPiDR)
 *
 */
public class RequestAdapterFactory {

	/**
	 * Returns an object derived from {@code RequestAdapter} according to server configuration.
	 * @return a request adapter instance
	 */
	public static RequestAdapter createRequestAdapter() {
		RequestAdapter requestAdapter;
		// Any non-null kandyVersion other than "none" selects Kandy. Null or "none" selects SPiDR.
		// A new adapter is created on every call, so a configuration change takes effect on the
		// next request.
		if((Config.kandyVersion != null) && !Config.kandyVersion.equals("none")) {
			requestAdapter = new KandyRequestAdapter();
		}
		else {
			requestAdapter =  new SPiDRRequestAdapter();
		}

		return requestAdapter;
	}
}
