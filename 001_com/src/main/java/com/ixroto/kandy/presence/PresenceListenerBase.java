/*
 * Forwards each presence change to every registered presence listener, while subclasses handle
 * presence queries.
 */
package com.ixroto.kandy.presence;

import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.presence.operations.PresenceQueryOperations;
import com.ixroto.kandy.presence.response.PresenceListener;

import java.util.Set;

public abstract class PresenceListenerBase implements
PresenceQueryOperations,
PresenceListener {

	private static final String TAG = PresenceListenerBase.class.getSimpleName();
	
	/**
	 * List of registered presence listener
	 */
	protected Set<PresenceListener> presenceListeners;
	


	@Override
	public void onPresenceChanged(IKandyPresence presRecived) {
		if (presenceListeners != null) {
			for (PresenceListener listener : presenceListeners) {
				listener.onPresenceChanged(presRecived);
			}
		}
	}

	
}
