package com.ixroto.mobile.core.restmanager;

/**
 * This interface provides an interface to handle response from REST messages.
 *
 */
public interface RestResponseHandler
{
	/**
	 * This method is called when the REST transaction finishes.
	 *
	 * @param restResponse response of the REST transaction
	 */
	public void onFinish (RestResponse restResponse);

	/**
	 * This method is being  called in case some exception arises
	 * 
	 * @param e the exception that occurred
	 */
	public void onException (Exception e);
}
