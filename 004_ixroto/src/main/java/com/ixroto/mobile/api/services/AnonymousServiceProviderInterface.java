package com.ixroto.mobile.api.services;

import com.ixroto.mobile.api.services.call.CallServiceInterface;

/**
 * Reduced provider exposing only the call service and the version.
 */
public interface AnonymousServiceProviderInterface
{
	/**
	 * Returns the call service.
	 * 
	 * @return The call service.
	 */
	public CallServiceInterface getCallService();

	/**
	 * Returns the release version.
	 * 
	 * @return The version.
	 */
	public String getVersion();
}
