package com.ixroto.mobile;

/**
 * The Enum NotificationStates this Enumeration represents the different possible notification states.
 */
public enum NotificationStates {

	/** The notification subscriptions is successful. */
	CONNECTED,

	/** The notifications are closed. */
	DISCONNECTED
}
