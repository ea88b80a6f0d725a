/*
 * Routes presence notifications to the application listener that PresenceService currently holds,
 * and drops them when none is registered. A "presenceWatcher" event becomes a Presence built from
 * the nested watcher fields, with its state derived by PresenceService; it is delivered through
 * the dispatcher's notification path. A "presenceListener" event whose presenceEvent is
 * "startFailed" or "stopFailed" becomes a MobileError with code 4004 plus the raw event data list,
 * delivered through the dispatcher's callback path. The listener captured at the start of each
 * notification is the one every dispatched Runnable calls.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;

import java.util.ArrayList;

/**
 * Presence message receiver.
 */
public class Presence_MessageReceiver extends MessageReceiver {

	private static final String TAG = "PresenceMessageReceiver";

	private PresenceApplicationListener presenceApplicationListener;
	/**
	 * The four watcher fields are read from the nested entry under this key, so "status" means the
	 * status entry inside "presenceWatcherNotificationParams", not a top-level entry.
	 */
	private static final String presenceWatcherSubDataMainKey = "presenceWatcherNotificationParams";
	private static final String presenceWatcherSubDataName = "name";
	private static final String presenceWatcherSubDataStatus = "status";
	private static final String presenceWatcherSubDataActivity = "activity";
	private static final String presenceWatcherSubDataNote = "note";
	/**
	 * Taken once per receiver from the dispatcher singleton; watcher updates use
	 * dispatchNotification, and start and stop failures use dispatchCallback.
	 */
	private PresenceServiceThreadDispatcher threadDispatcher = PresenceServiceThreadDispatcher.getInstance();

	/**
	 * The topic name goes to MessageReceiver unchanged; this class keeps no copy.
	 */
	public Presence_MessageReceiver(String topicName) {
		super(topicName);
	}

	@Override
	public void handleNotification(NotificationData updateNotificationMessage) {

		// The listener is looked up again on every notification and stored in the field. The
		// dispatched Runnables use the listener captured for this notification when they run.
		final PresenceService presenceService = getPresenceService();
		presenceApplicationListener = presenceService.getPresenceApplicationListener();

		// Without a listener nothing is parsed or dispatched, so a notification that arrives
		// before the application registers one is lost.
		if (presenceApplicationListener == null) {
			return;
		}
		// The anonymous Runnables need a final local; reading the field inside run() could see a
		// listener that a later notification stored.
		final PresenceApplicationListener listener = presenceApplicationListener;

		// Only the watcher and listener event types are handled; any other eventType value makes
		// the method return without doing anything.
		if (updateNotificationMessage.getData(ImplementationConstants.EventType.KEY).equals(ImplementationConstants.EventType.EVENT_TYPE_PRESENCE_WATCHER)) {
			final Presence presence = new Presence();
			presence.setContactName(updateNotificationMessage.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataName));
			String status = updateNotificationMessage.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataStatus);
			String activity = updateNotificationMessage.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataActivity);
			String note = updateNotificationMessage.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataNote);
			// The state comes from the service's mapping of the three raw strings. Only the
			// contact name is copied into the Presence as received.
			presence.setState(presenceService.getStateByActivityAndStatusAndNote(activity, status, note));

			threadDispatcher.dispatchNotification(new Runnable() {
				@Override
				public void run() {
					listener.onPresenceStateChanged(presence);
				}
			});
		} else if (updateNotificationMessage.getData(ImplementationConstants.EventType.KEY).equals(ImplementationConstants.EventType.EVENT_TYPE_PRESENCE_LISTENER)) {

			// The event data list is read before the branch, so both failure callbacks receive the
			// same list. It is a raw ArrayList cast, which throws ClassCastException if the entry
			// holds another type.
			final ArrayList presenceEventData = (ArrayList) updateNotificationMessage.getData("presenceEventData");
			// Only "startFailed" and "stopFailed" produce a callback; any other presenceEvent
			// value is ignored.
			if (updateNotificationMessage.getDataString("presenceEvent").equals("startFailed")) {
				final String dataString = updateNotificationMessage.getDataString("presenceEventError");

				threadDispatcher.dispatchCallback(new Runnable() {
					@Override
					public void run() {
						// Both failures use code 4004 and differ only in the message prefix; for
						// example, a presenceEventError of "timeout" gives "Start watching failed:
						// timeout".
						listener.startWatchFailed(new MobileError(4004, "Start watching failed: " + dataString), presenceEventData);
					}
				});
			} else if (updateNotificationMessage.getDataString("presenceEvent").equals("stopFailed")) {

				final String dataString = updateNotificationMessage.getDataString("presenceEventError");
				threadDispatcher.dispatchCallback(new Runnable() {
					@Override
					public void run() {
						listener.stopWatchFailed(new MobileError(4004, "Stop watching failed: " + dataString), presenceEventData);
					}
				});
			}
		}
	}

	/**
	 * Getter for PresenceService.
	 *
	 * @return PresenceService
	 */
	public PresenceService getPresenceService() {
		// A subclass can override this getter to supply another PresenceService, because
		// handleNotification reaches the service only through it.
		return PresenceService.getInstance();
	}
}
