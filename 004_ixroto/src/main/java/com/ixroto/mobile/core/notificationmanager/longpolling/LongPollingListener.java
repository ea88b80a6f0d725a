/*
 * Adapts the REST handler callbacks to two simpler ones: a finished request hands its body to
 * onResponseReceived, and any exception reaches onErrorReceived as a MobileException.
 */
package com.ixroto.mobile.core.notificationmanager.longpolling;

import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;

/**
 *
 * This interface extends RestResponseHandler.
 */
public interface LongPollingListener extends RestResponseHandler{

	void onResponseReceived(String response);

	void onErrorReceived(MobileException exception);

	default void onFinish(RestResponse restResponse) {
		onResponseReceived(restResponse.getResponseBody());
	}

	default void onException(Exception e) {
		// Other exceptions are wrapped with code 7 and their localized message.
		onErrorReceived(e instanceof MobileException ? (MobileException) e : new MobileException(7, e.getLocalizedMessage()));
	}
}
