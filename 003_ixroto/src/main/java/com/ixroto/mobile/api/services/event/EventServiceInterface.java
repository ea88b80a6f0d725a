package com.ixroto.mobile.api.services.event;

/**
 * Entry point for push notifications once the payload has been parsed down to a caller number.
 */
public interface EventServiceInterface {
	
	/**	 
	 * Will be used to receive push notifications after parsing push notification message
	 * @param callerNumber
	 */
	public void receivePushNotification(String callerNumber);
	
	
}
