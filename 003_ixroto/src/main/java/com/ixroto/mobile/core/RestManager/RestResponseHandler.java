/*
 * Callback pair through which RestManager reports one request: onFinish with the response, or
 * onException with the failure.
 */
package com.ixroto.mobile.core.RestManager;

public interface RestResponseHandler {

	public abstract void onFinish(RestResponse response);

    public abstract void onException(Exception exception);

}
