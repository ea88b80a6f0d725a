package com.ixroto.kandy.api.services.common;

/**
 *Describe A kandy domain to which the kandy user is registered and configured with.
 */
public interface IKandyDomain {

	/**
	 * @return the user kandy domain name
	 */
	String getName();
	
	/**
	 * @return the API key for the Kandy Domain
	 */
	String getApiKey();
	
	/**
	 * @return the API secret for the Kandy Domain
	 */
	String getApiSecret();
	
}
