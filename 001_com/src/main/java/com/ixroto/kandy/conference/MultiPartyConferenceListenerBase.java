/*
 * Keeps a set of invite notification listeners and passes each received conference invite on to
 * all of them, while subclasses supply the conference operations themselves. The set is created on
 * the first add, so until then both removal and dispatch do nothing.
 */
package com.ixroto.kandy.conference;

import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.conference.operations.MultiPartyConferenceOperations;

import java.util.HashSet;
import java.util.Set;

public abstract class MultiPartyConferenceListenerBase implements
		MultiPartyConferenceOperations,
		IKandyMultiPartyConferenceNotificationListener {

	private final static String TAG = MultiPartyConferenceListenerBase.class
			.getSimpleName();

	private Set<IKandyMultiPartyConferenceNotificationListener> notificationListeners;

	public void addNotificationListener(
			IKandyMultiPartyConferenceNotificationListener notificationListener) {

		// Because the set is a HashSet, registering the same listener twice keeps one entry, and
		// that listener is called once per invite.
		if (notificationListeners == null) {
			notificationListeners = new HashSet<IKandyMultiPartyConferenceNotificationListener>();
		}
		KandyLog.d(TAG, "registerNotificationListener:  ");
		notificationListeners.add(notificationListener);
	}

	public void removeNotificationListener(
			IKandyMultiPartyConferenceNotificationListener notificationListener) {

		if (notificationListeners != null) {
			KandyLog.d(TAG, "unregisterNotificationListener:  ");
			notificationListeners.remove(notificationListener);
		}
	}

	@Override
	public void onInviteRecieved(KandyMultiPartyConferenceInvite invite) {
		if(notificationListeners != null){
			// Listeners are called in HashSet iteration order, not in the order they were
			// registered.
			for (IKandyMultiPartyConferenceNotificationListener notificationListener : notificationListeners ) {
				notificationListener.onInviteRecieved(invite);
			}
		}
	}
	
}
