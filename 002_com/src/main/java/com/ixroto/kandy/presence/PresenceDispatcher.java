/*
 * Fans each presence change out to every registered PresenceListener, while subclasses fill the
 * listeners set and supply the fetch logic required by PresenceFetcher.
 */
package com.ixroto.kandy.presence;

import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.presence.listener.PresenceFetcher;
import com.ixroto.kandy.presence.response.PresenceListener;

import java.util.Set;

public abstract class PresenceDispatcher implements PresenceFetcher, PresenceListener{

    protected Set<PresenceListener> listeners;

    @Override
    final public void onPresenceChanged(IKandyPresence presence) {
        // A null set means no listener has been registered yet, so the change is dropped.
        if(listeners == null)
            return;

        for (PresenceListener listener : listeners)
            listener.onPresenceChanged(presence);
    }
}
