package com.ixroto.kandy.profile;

import com.ixroto.kandy.api.services.profile.KandyAllowSendReadEvent;
import com.ixroto.kandy.api.services.profile.KandyProfileServiceNotificationListener;
import com.ixroto.kandy.profile.listener.ProfileService;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the profile listeners and passes each AllowSendRead change to all of them.
 */
public abstract class ProfileDispatcher implements KandyProfileServiceNotificationListener, ProfileService {

    protected Set<KandyProfileServiceNotificationListener> listeners;

    /**
     * Adds a Profile event listener to listen to Profile events.
     *
     * @param listener The listener to add.
     */
    @Override
    public final void addListener(KandyProfileServiceNotificationListener listener) {
        // The set is created on the first add. Until then, remove and dispatch do nothing.
        if (listeners == null) {
            listeners = new HashSet<KandyProfileServiceNotificationListener>();
        }

        // Because this is a HashSet, adding the same listener twice keeps a single entry, and
        // notification order is unspecified.
        listeners.add(listener);
    }

    /**
     * Removes a previously added Profile event listener.
     *
     * @param listener The listener to remove.
     */
    @Override
    public final void removeListener(KandyProfileServiceNotificationListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    /**
     * Called when the local user's AllowSendRead has changed.
     *
     * @param allowSendRead the new allowSendRead
     */
    @Override
    public void onAllowSendReadChanged(KandyAllowSendReadEvent allowSendRead) {
        if(listeners == null)
            return;

        // Listeners must not add or remove listeners from inside this callback, because the
        // HashSet iterator then throws ConcurrentModificationException.
        for (KandyProfileServiceNotificationListener listener : listeners) {
            listener.onAllowSendReadChanged(allowSendRead);
        }
    }
}
