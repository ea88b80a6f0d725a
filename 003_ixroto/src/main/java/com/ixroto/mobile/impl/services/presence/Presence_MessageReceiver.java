/*
 * Turns notification-engine messages on its topic into listener calls for the presence service.
 * For each notification it takes the listener from the PresenceService singleton and drops the
 * message if no listener is set. A presenceWatcher event becomes a Presence whose state comes from
 * the service's mapping, delivered through dispatchNotification. A presenceListener event reports
 * a failed start or stop watch with the affected contacts through dispatchCallback.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Presence_MessageReceiver extends MessageReceiver {

	private static final String TAG = "PresenceMessageReceiver";
	/**
	 * Keys read inside the presenceWatcherNotificationParams sub-object of a presenceWatcher
	 * notification.
	 */
	private static final String presenceWatcherSubDataMainKey = "presenceWatcherNotificationParams";
	private static final String presenceWatcherSubDataName = "name";
	private static final String presenceWatcherSubDataStatus = "status";
	private static final String presenceWatcherSubDataActivity = "activity";
	private static final String presenceWatcherSubDataNote = "note";

	/**
	 * Refreshed from the service on every notification, so a listener set after subscription is
	 * still used.
	 */
	private PresenceApplicationListener presenceApplicationListener;
	private PresenceServiceThreadDispatcher threadDispatcher;

	public Presence_MessageReceiver(String topicName) {
		super(topicName);

		threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
	}

	@Override
	public void handleNotification(final NotificationData notification) {

		PresenceService presenceService = getPresenceService();

		this.presenceApplicationListener = presenceService
				.getPresenceApplicationListener();

		if (presenceApplicationListener == null) {
			return;
		}
		// Copied into a final local so queued runnables deliver to the listener in place when the
		// notification arrived.
		final PresenceApplicationListener listener = presenceApplicationListener;

		// eventType values other than presenceWatcher and presenceListener are ignored.
		if (notification.getData("eventType").equals("presenceWatcher")) {

			final Presence presence = new Presence();

			presence.setContactName(notification.getSubDataString(
					presenceWatcherSubDataMainKey, presenceWatcherSubDataName));

			String status = notification.getSubDataString(
					presenceWatcherSubDataMainKey, presenceWatcherSubDataStatus);

			String activity = notification
					.getSubDataString(presenceWatcherSubDataMainKey,
							presenceWatcherSubDataActivity);

			String note = notification.getSubDataString(presenceWatcherSubDataMainKey,
					presenceWatcherSubDataNote);
			
			// Uses the same status/activity mapping as the service, so status open with activity
			// away becomes AWAY.
			presence.setState(presenceService
					.getStateByActivityAndStatusAndNote(activity, status, note));
			
			
			
			// State changes go through dispatchNotification, while the failure reports below use
			// dispatchCallback.
			threadDispatcher.dispatchNotification(new Runnable() {

				@Override
				public void run() {
					listener
							.onPresenceStateChanged(presence);
				}
			});
		}

		else if (notification.getData("eventType").equals("presenceListener")) {
			final ArrayList<String> contactList = new ArrayList<String>();

			try {
				// If presenceEventData is missing or is not an array, the outer catch swallows the
				// error. A single unreadable entry is logged and skipped without stopping the
				// loop.
				JSONArray array = (JSONArray) notification
						.getData("presenceEventData");

				for (int i = 0; i < array.length(); i++) {
					try {
						contactList.add(array.getString(i));
					} catch (JSONException e) {
						LogManager.log(Constants.LogLevel.ERROR, TAG,
								"Contact list can not be filled: ", e);
					}
				}

			} catch (Exception e) {
				// keep the contacts collected so far
			}

			// Only startFailed and stopFailed produce a callback. Each gives code 4, with
			// presenceEventError appended, for example "Start watching failed: " followed by that
			// text.
			if (notification.getDataString("presenceEvent").equals(
					"startFailed")) {

				final String presenceEventError = notification
						.getDataString("presenceEventError");

				threadDispatcher.dispatchCallback(new Runnable() {

					@Override
					public void run() {
						listener.startWatchFailed(
								new MobileError(4,
										"Start watching failed: "
												+ presenceEventError),
								contactList);
					}
				});

			}

			else if (notification.getDataString("presenceEvent").equals(
					"stopFailed")) {

				final String presenceEventError = notification
						.getDataString("presenceEventError");

				threadDispatcher.dispatchCallback(new Runnable() {

					@Override
					public void run() {
						listener.stopWatchFailed(
								new MobileError(4,
										"Stop watching failed: "
												+ presenceEventError),
								contactList);
					}
				});
			}

		}
	}

	/**
	 * Looked up through the singleton on each call rather than stored.
	 */
	public PresenceService getPresenceService() {
		return PresenceService.getInstance();
	}
}
