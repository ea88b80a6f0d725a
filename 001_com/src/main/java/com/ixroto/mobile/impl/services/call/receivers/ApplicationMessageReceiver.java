/*
 * Reacts to application lifecycle notifications by reading their "eventType" string and passing
 * each event on to the call service. A background event calls paused() on each active call, and a
 * foreground event calls resumed() on each active call. A notification-service start is reported
 * once to the call service. Any other event type is logged and otherwise ignored.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;

import java.util.Iterator;

/**
 *  Handles application lifecycle notifications and forwards them to the active calls.
 *
 */
public class ApplicationMessageReceiver extends MessageReceiver {
   private static final String TAG = "Application_MessageReceiver";

   public ApplicationMessageReceiver(final String topicName) {
		super(topicName);
	}

	@Override
	public void handleNotification(NotificationData notifyData) {

        // The service comes from the overridable factory on every notification, so a subclass can
        // supply its own instance.
        CallServiceBase callService = createCallService();
		LogManager.log(LogLevel.TRACE, TAG, "started handleNotification");
		String eventType = notifyData.getDataString("eventType");
		LogManager.log(LogLevel.INFO, TAG, "Event Type is " + eventType);


		// Calling equals on the literal keeps a missing eventType (null) from throwing; such an
		// event matches no branch.
		if ("enteredBackGround".equals(eventType)) {
			LogManager.log(LogLevel.TRACE, TAG, "background !!!");

			Iterator iterator = callService.getActiveCalls().listIterator();
			while (iterator.hasNext())
			{
				Call call = (Call) iterator.next();
				call.paused();

			}

		} else if ("comesForeGround".equals(eventType)) {
			LogManager.log(LogLevel.TRACE, TAG, "foreground !!!");
			Iterator iterator = callService.getActiveCalls().listIterator();
			while (iterator.hasNext())
			{
				Call call = (Call) iterator.next();
                    call.resumed();
			}
		} else if ("notificationServiceStarted".equals(eventType)){

			LogManager.log(LogLevel.TRACE, TAG, "notification Android service started");
			callService.notificationAndroidServiceBinded();
		}

	}

    /** Creates the call service used to handle notifications; overridable. */
    protected CallServiceBase createCallService()
    {

        return CallServiceProvider.createCallService();
    }
}
