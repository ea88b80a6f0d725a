/*
 * Fans out group notifications: the class is itself registered as a group notification listener
 * and relays each callback to every listener registered with it. Registration and removal share
 * one lazily created set that is also visible to subclasses. Listeners can register before or
 * after events start arriving. Events that arrive while no listener has ever been added are
 * dropped.
 */
package com.ixroto.kandy.group;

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

public abstract class BaseGroupService implements KandyGroupServiceNotificationListener, GroupService {
    
    /**
     * Null until the first registration. Being a HashSet, it holds a listener only once by
     * equals/hashCode, so registering the same listener twice still gives one callback per event.
     */
    protected Set<KandyGroupServiceNotificationListener> listeners;
    
    @Override
    public final void addServiceNotificationListener(KandyGroupServiceNotificationListener listener) {
        // Created on first add, so the remove and dispatch methods must tolerate null.
        if (listeners == null)
            listeners = new HashSet<>();
        
        KandyLog.d("KandyBaseGroupCoreService",
                "KandyBaseGroupCoreService:registerNotificationListener(): registered listener");
        
        // Adding a listener that is already present leaves the set unchanged.
        listeners.add(listener);
    }
    
    @Override
    public final void removeServiceNotificationListener(KandyGroupServiceNotificationListener listener) {
        // Removing before any registration, or removing a listener that was never added, changes
        // nothing.
        if (listeners != null) {
            KandyLog.d("KandyBaseGroupCoreService",
                    "KandyBaseGroupCoreService:unregisterNotificationListener(): unregistered listener");
            
            listeners.remove(listener);
        }
    }
    
    @Override
    public void onGroupDestroyed(IKandyGroupDestroyed t) {
        if (listeners != null) {
            // Every listener gets the same event object, in the HashSet's unspecified iteration
            // order.
            for (KandyGroupServiceNotificationListener l : listeners) {
                l.onGroupDestroyed(t);
            }
        }
    }
    
    @Override
    public void onGroupUpdated(IKandyGroupUpdated t) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener l : listeners) {
                l.onGroupUpdated(t);
            }
        }
    }
    
    @Override
    public void onParticipantJoined(IKandyGroupParticipantJoined t) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener l : listeners) {
                l.onParticipantJoined(t);
            }
        }
    }
    
    @Override
    public void onParticipantKicked(IKandyGroupParticipantKicked t) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener l : listeners) {
                l.onParticipantKicked(t);
            }
        }
    }
    
    @Override
    public void onParticipantLeft(IKandyGroupParticipantLeft t) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener l : listeners) {
                l.onParticipantLeft(t);
            }
        }
    }
}
