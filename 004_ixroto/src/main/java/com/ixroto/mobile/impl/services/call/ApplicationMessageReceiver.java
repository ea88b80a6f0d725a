/*
 * Reacts to application lifecycle notifications on its topic. It pauses every active call when the
 * app goes to the background, resumes them when it comes to the foreground, and tells the call
 * service once the notification Android service has started.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.Iterator;

public class ApplicationMessageReceiver extends MessageReceiver {

	private static final String TAG = "Application_MessageReceiver";

	public ApplicationMessageReceiver(String topicName) {
		super(topicName);
	}

	@Override
	public void handleNotification(NotificationData data) {
		
		// A call service is obtained on every notification, before the event type is checked.
		CallServiceBase callService = createCallService();
		
		LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleNotification");

		String eventType = data.getDataString("eventType");
		LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);
		// Comparing from the string literal keeps a null eventType from throwing; such an event
		// matches no branch and is ignored.
		if ("enteredBackGround".equals(eventType)) {
			LogManager.log(Constants.LogLevel.TRACE, TAG, "background !!!");
			// The raw iterator casts each active call to Call before pausing it.
			for (Iterator calls = callService.getActiveCalls().listIterator(); calls.hasNext();) {
				((Call) calls.next()).paused();
			}
		} else if ("comesForeGround".equals(eventType)) {
			LogManager.log(Constants.LogLevel.TRACE, TAG, "foreground !!!");
			for (Iterator calls = callService.getActiveCalls().listIterator(); calls.hasNext();) {
				((Call) calls.next()).resumed();
			}
		} else if ("notificationServiceStarted".equals(eventType)) {
			LogManager.log(Constants.LogLevel.TRACE, TAG, "notification Android service started");
			callService.notificationAndroidServiceBinded();
		}
	}
	
	/**
	 * Protected so that a subclass can supply a different call service.
	 */
	protected CallServiceBase createCallService() {
		return CallServiceProvider.createCallService();
	}

}
