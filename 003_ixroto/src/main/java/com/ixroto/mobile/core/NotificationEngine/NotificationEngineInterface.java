/*
 * Callback that Publisher invokes with each notification published to a subscribed topic.
 */
package com.ixroto.mobile.core.NotificationEngine;

public interface NotificationEngineInterface {
	
	public void handleNotification(NotificationData notificationData);
}
