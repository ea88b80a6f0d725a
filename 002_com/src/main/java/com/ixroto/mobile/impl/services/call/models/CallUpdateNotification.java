/*
 * Adds nothing to CallSessionNotification, but as a separate type it can be told apart from
 * session notifications by its class.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;

/**
 * Built from a start or respond call update notification, or an ICE candidate notification. It
 * carries the same fields as a session notification, read the same way.
 */
public class CallUpdateNotification extends CallSessionNotification {

	public CallUpdateNotification(NotificationData data) {
		super(data);
	}
}
