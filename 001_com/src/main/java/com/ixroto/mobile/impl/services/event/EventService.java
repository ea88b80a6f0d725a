package com.ixroto.mobile.impl.services.event;

import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.Publisher;

import org.json.JSONObject;

/**
 * The EventService class is implementation of the
 * EventServiceInterface interface defined in Mobile API.
 * <p>
 * This service receives the events such as push notifications from the
 * server.
 *
 * @see EventServiceInterface
 *
 */
public class EventService implements EventServiceInterface {

	/**
	 * Used as the log tag for every message from this service.
	 */
	private String TAG = "EventService";

	private EventServiceThreadDispatcher threadDispatcher;

	private EventService() {
		this.threadDispatcher = EventServiceThreadDispatcher.getInstance();

        LogManager.log(Constants.LogLevel.INFO, TAG, "Event Service initialized");
	}

	/**
	 * Returns singleton instance of the Event Service. There can be only one
	 * instance of this service.
	 *
	 * @return EventService instance of this class.
	 *
	 */
	public static EventServiceInterface getInstance() {
		// The holder class is initialised on the first call only, and the JVM runs that
		// initialisation once, so all callers share one instance.
		return InstanceHolder.instance;
	}

	/**
	 * Called when a push notification message is received. The message is
	 * published to the notification engine.
	 *
	 * @param message is the JsonString includes push notification message data
	 *                from the server.
	 *
	 */
	@Override
	public void receivePushNotification(String message) throws MobileException {

		NotificationData notificationData;

		// Any exception from parsing becomes MobileException 4006, and the original cause is not
		// kept.
		try {
			notificationData = new NotificationData(new JSONObject(message));
		} catch (Exception e) {
			throw new MobileException(4006, "Message can not be parsed.");
		}

		if (notificationData.existsData("eventType")) {

			// A missing statusCode and a non-zero one are both rejected. They throw to the caller
			// at once, before anything is dispatched.
			if (notificationData.existsData("statusCode") && notificationData.getDataInt("statusCode") == 0) {

				// Publishing runs on the dispatcher thread, so publish errors are only logged and
				// never reach the caller.
				threadDispatcher.dispatchTask(new Runnable() {
					@Override
					public void run() {
						// Subscribers must listen on this same action name to receive push
						// notifications.
						String PUSH_NOTIFICATION_ACTION = "spidr_push_notification";

						try {
							Publisher.publishMessage(PUSH_NOTIFICATION_ACTION, notificationData);
						} catch (MobileException e) {
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Publish message error " + e.getMessage());
						}

					}
				});
            } else {
                throw new MobileException(4006, "Notification message status code is not valid.");
            }

        } else {
            throw new MobileException(4006, "Event type cannot be found in notification message.");
        }
    }

    private static class InstanceHolder {
        /**
         * Singleton instance of the Event Service. Only for internal use.
         */
        private final static EventService instance = new EventService();
    }

}
