/*
 * Hands out ApplicationMessageReceiver instances in alternation. For example, the first call
 * creates and stores a receiver, the second call returns that same receiver and clears the slot,
 * and the third call creates a new one.
 */
package com.ixroto.mobile.impl.services.call;

public class ApplicationMessageReceiverFactory {

	private static ApplicationMessageReceiver applicationMessageReceiver = null;
	private static ApplicationMessageReceiver tmpApplicationMessageReceiver = null;

	public static ApplicationMessageReceiver createApplicationMessageReceiver(String topicName) {
		if (applicationMessageReceiver == null) {
			applicationMessageReceiver = new ApplicationMessageReceiver(topicName);
		} else {
			// topicName is ignored on this path, and the stored receiver is returned no matter
			// which topic is asked for.
			tmpApplicationMessageReceiver = applicationMessageReceiver;
			applicationMessageReceiver = null;
			return tmpApplicationMessageReceiver;
		}
		return applicationMessageReceiver;
	}

	public static void setApplicationMessageReceiver(ApplicationMessageReceiver applicationMessageReceiver) {
		ApplicationMessageReceiverFactory.applicationMessageReceiver = applicationMessageReceiver;
	}

}
