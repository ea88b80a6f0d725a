package com.ixroto.kandy.api.provisioning;

/**
 * This enum presents methods for phone number validation
 */
public enum KandyValidationMethoud {
	/**
	 * SMS validation.
	 * In some countries this method costs and concerns charging by SMS from provisioning server. 
	 * 
	 */
	SMS,
	/**
	 * Phone call validation.
	 * In some countries this method costs and concerns charging by outgoing voice calls from provisioning server.
	 * 
	 */
	CALL
}
