/*
 * Handles notifications on the presence topic. For a "presenceWatcher" event it reads name,
 * status, activity and note from "presenceWatcherNotificationParams". PresenceService maps those
 * fields to a state, and a new Presence is passed to the application listener. Other event types
 * are ignored, and nothing is done while no listener is set.
 */
package com.ixroto.mobile.implementation.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.core.notificationmanager.MessageReceiver;
import com.ixroto.mobile.core.notificationmanager.NotificationData;

/**
 * MessageReceiver for Presence Service. This handles all incoming
 * notifications. (Presence Watcher notifications as of now)
 * 
 * 
 */

public class Presence_MessageReceiver extends MessageReceiver {

	// Keys for getting data from notifications
	private static final String presenceWatcherSubDataMainKey = "presenceWatcherNotificationParams";
	private static final String presenceWatcherSubDataName = "name";
	private static final String presenceWatcherSubDataStatus = "status";
	private static final String presenceWatcherSubDataActivity = "activity";
	private static final String presenceWatcherSubDataNote = "note";

	/**
	 * Read again from the service on each notification, so the listener current at that time is
	 * the one used.
	 */
	private PresenceApplicationListener presenceApplicationListener;

	public Presence_MessageReceiver(String topicName) {
		super(topicName);
	}

	@Override
	public void handleNotification(NotificationData data) {
		PresenceService presenceService;
		presenceService = getPresenceService();
		presenceApplicationListener = presenceService.getPresenceApplicationListener();

		if (presenceApplicationListener == null) {
			return;
		} else {

				if ((data.getData("eventType")).equals("presenceWatcher")) {
					Presence presence = new Presence();
					presence.setContactName(data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataName));
					String status = data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataStatus);
					// Arguments go in the order activity, status, note. For example, status "open"
					// with activity "away" gives AWAY. A missing status counts as not open.
					Constants.PresenceStates state = presenceService.getStateByActivityAndStatusAndNote(data.getSubDataString(
							presenceWatcherSubDataMainKey, presenceWatcherSubDataActivity), status, data.getSubDataString(
									presenceWatcherSubDataMainKey, presenceWatcherSubDataNote));

					presence.setState(state);

					this.presenceApplicationListener.onPresenceStateChanged(presence);
				}
			}
	}

	/**
	 * Public accessor, so a subclass can supply another PresenceService.
	 */
	public PresenceService getPresenceService() {
		return PresenceService.getInstance();

	}

}
