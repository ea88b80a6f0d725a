/*
 * Fans group notifications out to registered listeners. It is itself a
 * KandyGroupServiceNotificationListener, and each callback forwards the same message object to
 * every listener in the set. The set is created lazily on the first registration, so any callback
 * before then returns at once. Because the class is abstract and implements GroupService, the
 * group operations themselves are left to subclasses.
 */
package com.ixroto.kandy.c.c.group;

import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.c.c.group.listener.GroupService;

import java.util.HashSet;
import java.util.Set;

public abstract class GroupNotificationDispatcher implements KandyGroupServiceNotificationListener,GroupService{
	private static final String LOG_TAG = GroupNotificationDispatcher.class.getSimpleName();
	
	/**
	 * Null until the first registration. As a HashSet it holds a duplicate listener only once and
	 * delivers in hash order, not in registration order.
	 */
	protected Set<KandyGroupServiceNotificationListener> listeners;
	
	public void registerNotificationListener2(KandyGroupServiceNotificationListener listener) {
		if(listeners == null ) {
			listeners = new HashSet<KandyGroupServiceNotificationListener>();
		}
		KandyLog.d(LOG_TAG, LOG_TAG + ":registerNotificationListener(): registered listener");
		listeners.add(listener);
		
	}
	
	public void unregisterNotificationListener2(KandyGroupServiceNotificationListener listener) {
		if(listeners == null ) {
			return;
		}
		KandyLog.d(LOG_TAG, LOG_TAG + ":unregisterNotificationListener(): unregistered listener");
		// Removing a listener that was never registered is a no-op.
		listeners.remove(listener);
	}
	
	@Override
	public void onGroupDestroyed(IKandyGroupDestroyed message) {
		if(listeners == null ) {
			return;
		}
		
		for(KandyGroupServiceNotificationListener listener : listeners) {
			// A listener that throws ends this loop, so the listeners after it miss the
			// notification; the same holds in each callback below.
			listener.onGroupDestroyed(message);
		}
		
	}

	@Override
	public void onGroupUpdated(IKandyGroupUpdated message) {
		if(listeners == null ) {
			return;
		}
		
		for(KandyGroupServiceNotificationListener listener : listeners) {
			listener.onGroupUpdated(message);
		}
		
	}

	@Override
	public void onParticipantJoined(IKandyGroupParticipantJoined message) {
		if(listeners == null ) {
			return;
		}
		
		for(KandyGroupServiceNotificationListener listener : listeners) {
			listener.onParticipantJoined(message);
		}
		
	}

	@Override
	public void onParticipantKicked(IKandyGroupParticipantKicked message) {
		if(listeners == null ) {
			return;
		}
		
		for(KandyGroupServiceNotificationListener listener : listeners) {
			listener.onParticipantKicked(message);
		}
		
	}

	@Override
	public void onParticipantLeft(IKandyGroupParticipantLeft message) {
		if(listeners == null ) {
			return;
		}
		
		for(KandyGroupServiceNotificationListener listener : listeners) {
			listener.onParticipantLeft(message);
		}
		
	}

}
