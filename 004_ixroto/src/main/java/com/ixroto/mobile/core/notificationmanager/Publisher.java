/*
 * Delivers one parsed notification to every receiver registered for its topic. It reads the
 * topic-to-receivers map from Globals.notificationServiceBinder, and an unknown topic is logged
 * and dropped.
 */
package com.ixroto.mobile.core.notificationmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.implementation.utilities.Globals;

import java.util.ArrayList;
import java.util.HashMap;

public class Publisher {

	private static final String TAG = "Publisher";
	
	public static void publishMessage(String topicName, NotificationData notificationMessage) {
	
		HashMap <String,ArrayList<NotificationEngineInterface>> receiverList = Globals.notificationServiceBinder.getReceiverList();
		if (!receiverList.containsKey(topicName))
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "TopicName : "+topicName+" :: Not Found!!");
			return;
		}
		// Iterates over a copy, so a handler that adds or removes receivers during delivery does
		// not disturb this loop.
		ArrayList < NotificationEngineInterface > topicReceiverList = new ArrayList<NotificationEngineInterface>(receiverList.get(topicName));
		for (NotificationEngineInterface neInterface : topicReceiverList)
		{
			neInterface.handleNotification(notificationMessage);
		}
		
	}

}
