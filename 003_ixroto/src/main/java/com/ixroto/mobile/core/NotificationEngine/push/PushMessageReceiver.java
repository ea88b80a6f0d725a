/*
 * Filters push notifications by their eventType value and republishes only call events, to the
 * topic that TopicMapper gives for that event type. A publishing failure is logged and dropped, so
 * the caller never sees it. Any other event type is logged as a warning and not published.
 */
package com.ixroto.mobile.core.NotificationEngine.push;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.Publisher;
import com.ixroto.mobile.core.NotificationEngine.TopicMapper;

public class PushMessageReceiver extends MessageReceiver {
	private static final String TAG = "PushMessageReceiver";

	public PushMessageReceiver(String topicName) {
		super(topicName);
	}

	/**
	 * This function will handle the notification received from Push manager.
	 * 
	 * @param data
	 *            notification data to invoke other services based on the data.
	 */
	@Override
	public void handleNotification(NotificationData data) {
		if (data.getData("eventType").equals("call")) {
			try {
				// The topic is looked up from the same eventType value that passed the check
				// above, read here as a string.
				Publisher.publishMessage(TopicMapper.getInstance().getTopicNameForEventType(data.getDataString("eventType")), data);
			}
			catch (MobileException e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "handleNotification error : " + e.getMessage());
			}
		}
		else {
			LogManager.log(Constants.LogLevel.WARNING, TAG, "Unexpected event type received : " + data.getData("eventType"));
		}
	}
}
