/*
 * Keeps a set of group notification listeners and relays each group event to all of them.
 * Listeners are added and removed through the two registration methods. The five event callbacks
 * (group destroyed, updated, participant joined, kicked, left) each loop over the set and forward
 * the same object unchanged. Until the first listener is added the set is null, and every event is
 * dropped.
 */
package com.ixroto.kandy.groups;

import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.groups.service.GroupService;

import java.util.HashSet;
import java.util.Set;

/**
 * Declared abstract: it supplies only listener bookkeeping and dispatch, and the GroupService
 * operations are left to subclasses.
 */
public abstract class GroupNotificationDispatcher implements KandyGroupServiceNotificationListener, GroupService {

    private static final String TAG = GroupNotificationDispatcher.class.getSimpleName();

    /**
     * Created lazily on the first add. As a HashSet it ignores a second add of an equal listener
     * and gives no fixed delivery order.
     */
    protected Set<KandyGroupServiceNotificationListener> listeners;

    @Override
    public void addServiceNotificationListener(KandyGroupServiceNotificationListener listener) {
        if (listeners == null) {
            listeners = new HashSet<KandyGroupServiceNotificationListener>();
        }
        KandyLog.d(TAG, TAG + ":registerNotificationListener(): registered listener");
        listeners.add(listener);
    }

    @Override
    public void removeServiceNotificationListener(KandyGroupServiceNotificationListener listener) {
        // Removing before any listener was ever added does nothing; once created, the set is kept
        // even when it becomes empty.
        if (listeners != null) {
            KandyLog.d(TAG, TAG + ":unregisterNotificationListener(): unregistered listener");
            listeners.remove(listener);
        }
    }

    @Override
    public void onGroupDestroyed(IKandyGroupDestroyed groupDestroyed) {
        // Listeners are called in turn on the calling thread, and an exception from one stops
        // delivery to the rest.
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onGroupDestroyed(groupDestroyed);
            }
        }
    }

    @Override
    public void onGroupUpdated(IKandyGroupUpdated groupUpdated) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onGroupUpdated(groupUpdated);
            }
        }
    }

    @Override
    public void onParticipantJoined(IKandyGroupParticipantJoined participantJoined) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onParticipantJoined(participantJoined);
            }
        }
    }

    @Override
    public void onParticipantKicked(IKandyGroupParticipantKicked participantKicked) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onParticipantKicked(participantKicked);
            }
        }
    }

    @Override
    public void onParticipantLeft(IKandyGroupParticipantLeft participantLeft) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener listener : listeners) {
                listener.onParticipantLeft(participantLeft);
            }
        }
    }
}
