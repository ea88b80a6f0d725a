package com.ixroto.kandy.api.services.common;

/**
 * Describe the current A kandy connected {@link IKandyUser user} session.
 */
public interface IKandySession {
	
	/**
	 * @return the current kandy user
	 */
	IKandyUser getKandyUser();
	
	/**
	 * @return the used kandy domain of the current user
	 */
	IKandyDomain getKandyDomain();
	
	/**
	 * @return specific correction to be added to currentTimeMillies, to represent user UTC
	 */
	long getUTCTimestampCorrection();

}
