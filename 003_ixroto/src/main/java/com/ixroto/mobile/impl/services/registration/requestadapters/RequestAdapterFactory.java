/*
 * Returns a new KandyRequestAdapter when Config.kandyVersion is non-null and not "none". Otherwise
 * it returns a new SPiDRRequestAdapter. A fresh instance is built on each call.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.impl.utilities.Config;

public class RequestAdapterFactory {
	public static RequestAdapter createRequestAdapter() {
		RequestAdapter requestAdapter = null;
		if (Config.kandyVersion != null && !Config.kandyVersion.equals("none")) {

			requestAdapter = new KandyRequestAdapter();
		} else {
			requestAdapter = new SPiDRRequestAdapter();
		}
		return requestAdapter;
	}
}
