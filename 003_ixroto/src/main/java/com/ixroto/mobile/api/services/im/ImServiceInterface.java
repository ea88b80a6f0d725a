/*
 * Entry point for instant messaging: it takes the listener for incoming messages and send results,
 * and it creates outgoing messages.
 */
package com.ixroto.mobile.api.services.im;

import com.ixroto.mobile.api.utilities.exception.MobileException;

public interface ImServiceInterface {

	public void setIMApplication(ImApplicationListener imApplication)
			throws MobileException;

	public OutgoingImInterface createOutGoingIM(String fromAddress,
			String toAddress) throws MobileException;

	/**
	 * Variant that also presets the character set and message text.
	 */
	public OutgoingImInterface createOutGoingIM(String fromAddress,
			String toAddress, String charSet, String message) throws MobileException;


}
