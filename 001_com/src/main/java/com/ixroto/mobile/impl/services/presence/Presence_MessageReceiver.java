/*
 * Turns notifications on the topic given to the constructor into presence listener calls;
 * PresenceService uses "spidr_presence". Each notification reads the current listener from the
 * PresenceService singleton and is dropped when none is set. A "presenceWatcher" event becomes a
 * Presence for one contact and is delivered through dispatchNotification. A "presenceListener"
 * event with action "startFailed" or "stopFailed" becomes a 4004 failure and is delivered through
 * dispatchCallback.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.ArrayList;

public class Presence_MessageReceiver extends MessageReceiver {

	private static final String TAG = "PresenceMessageReceiver";

	/**
	 * All four presenceWatcher fields are read as sub-keys of this object.
	 */
	private static final String presenceWatcherSubDataMainKey = "presenceWatcherNotificationParams";
    private static final String presenceWatcherSubDataName = "name";
    private static final String presenceWatcherSubDataStatus = "status";
    private static final String presenceWatcherSubDataActivity = "activity";
    private static final String presenceWatcherSubDataNote = "note";

	private PresenceApplicationListener presenceApplicationListener;
    private PresenceServiceThreadDispatcher threadDispatcher;

	public Presence_MessageReceiver(String topicName) {
		super(topicName);
		threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
	}

	@Override
	public void handleNotification(NotificationData notificationData) {
		PresenceService presenceService = getPresenceService();
		final PresenceApplicationListener listener = presenceService.getPresenceApplicationListener();
		// Also kept in the field, but the dispatched tasks below use the local copy.
		presenceApplicationListener = listener;

		if (listener == null) {
			return;
		}

		// Event types other than the two handled here are ignored.
		if (notificationData.getData("eventType").equals("presenceWatcher")){
			Presence presence = new Presence();

            String contactName = notificationData.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataName);
            String status = notificationData.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataStatus);
            String activity = notificationData.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataActivity);
            String note = notificationData.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataNote);

            presence.setContactName(contactName);
           	// Status and activity are mapped by the service, e.g. "open"/"away" gives AWAY; the
           	// note is set on the returned state.
           	Constants.PresenceStates resolvedState = presenceService.getStateByActivityAndStatusAndNote(activity, status, note);
			presence.setState(resolvedState);
            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    // The listener is captured when the notification arrives, so the task uses
                    // the listener that was set for this notification.
                    listener.onPresenceStateChanged(presence);
                }
            });

		} else if (notificationData.getData("eventType").equals("presenceListener")) {

            // Expects the contacts list as a list of strings; it is handed unchanged to the
            // failure callbacks.
            final ArrayList<String> presenceData = (ArrayList<String>) notificationData.getData("presenceEventData");
			String action = notificationData.getDataString("presenceEvent");

			// Actions other than "startFailed" and "stopFailed" produce no callback.
			if (action.equals("startFailed")) {
				final String error = notificationData.getDataString("presenceEventError");
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        listener.startWatchFailed(new MobileError(4004, "Start watching failed: " + error), presenceData);
                    }
                });

			} else if (action.equals("stopFailed")) {
				final String error = notificationData.getDataString("presenceEventError");
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        listener.stopWatchFailed(new MobileError(4004, "Stop watching failed: " + error), presenceData);
                    }
                });
			}
		}
	}

	/**
	 * Overridable so a subclass can supply the service that provides the listener and the state
	 * mapping.
	 */
	public PresenceService getPresenceService() {
		return PresenceService.getInstance();
	}
}
