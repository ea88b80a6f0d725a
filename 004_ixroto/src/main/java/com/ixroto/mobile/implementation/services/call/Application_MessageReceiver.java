/*
 * Reacts to application lifecycle notifications on the topic given to the constructor, dispatching
 * on the eventType field. Entering the background pauses every active call, returning to the
 * foreground resumes them, and a notification-service start is passed to the call service. Any
 * other event type is ignored.
 */
package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.notificationmanager.MessageReceiver;
import com.ixroto.mobile.core.notificationmanager.NotificationData;

public class Application_MessageReceiver extends MessageReceiver {

	private static final String TAG = "Application_MessageReceiver";
	public Application_MessageReceiver(String topicName) {
		super(topicName);
	}

	/**
	 * Function that runs when the notification is to be handled by the application.
	 * 
	 * @param message
	 *            the message is notification.
	 */
	@Override
	public void handleNotification(NotificationData message) {
		// A call service is obtained for every notification, even one whose event type matches
		// nothing, and createCallService is protected so a subclass can supply another.
		CallServiceBase callService = createCallService();
		LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleNotification");
		String eventType = message.getDataString("eventType");
		LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);
		// Comparing the constant to eventType keeps a missing eventType from throwing; such a
		// notification simply falls through every branch.
		if ("enteredBackGround".equals(eventType)) {
			LogManager.log(Constants.LogLevel.TRACE, TAG , "background !!!");
			for (Call call : callService.getActiveCalls()) {
				call.paused();
			}
		} else if ("comesForeGround".equals(eventType)) {
			LogManager.log(Constants.LogLevel.TRACE, TAG , "foreground !!!");
			for (Call call : callService.getActiveCalls()) {
				call.resumed();
			}
		} else if ("notificationServiceStarted".equals(eventType)) {
			LogManager.log(Constants.LogLevel.TRACE, TAG , "notification Android service started");
			callService.notificationAndroidServiceBinded();
		}
	}
	
	protected CallServiceBase createCallService() {
		return CallServiceProvider.createCallService();
	}
}
