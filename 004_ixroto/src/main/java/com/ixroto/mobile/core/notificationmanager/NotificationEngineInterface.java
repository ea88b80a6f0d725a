package com.ixroto.mobile.core.notificationmanager;

/**
 * This interface will be implemented by services, which are
 * intended to receive notifications published for their topics
 */

public interface NotificationEngineInterface{

	/**
	 * Called by Publisher for each message whose topic lists this receiver.
	 */
	public void handleNotification(NotificationData notification);	
}
