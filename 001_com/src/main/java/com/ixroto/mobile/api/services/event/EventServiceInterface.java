package com.ixroto.mobile.api.services.event;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**@brief 	This class provides methods for handling Events. 
 * 	It receives events from underlying Socket classes.
 */
public interface EventServiceInterface {

	/**@brief 	This method provides the mechanism for receiving events.
	 * @param pushMessage is the string received from WebSocket Server or HTTP Long Poll
	 * @throws MobileException if error encountered, processing to be cleaned up
	 */
	void receivePushNotification(String pushMessage) throws MobileException;	
	
}
