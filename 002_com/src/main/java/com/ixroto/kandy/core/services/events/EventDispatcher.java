/*
 * Holds one event handler and a set of notification listeners. Event lists passed to
 * dispatchEvents go to the handler set by startEventsSync. Deletion notifications this class
 * receives as a listener are forwarded to each registered listener.
 */
package com.ixroto.kandy.core.services.events;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.events.KandyConversationsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyEventsServiceNotificationListener;
import com.ixroto.kandy.api.services.events.KandyHistoryEventsDeletedEvent;
import com.ixroto.kandy.core.impl.EventsHandler;
import com.ixroto.kandy.events.api.EventsService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Passes events to a handler and notifies registered listeners
 */
public abstract class EventDispatcher implements KandyEventsServiceNotificationListener, EventsService {

    protected EventsHandler eventSink;
    protected Set<KandyEventsServiceNotificationListener> listeners;


    /**
     * Sets the handler that receives dispatched events
     */
    @Override
    public final void startEventsSync(final EventsHandler sink) {
        this.eventSink = sink;
    }

    @Override
    public final void addNotificationListener(final KandyEventsServiceNotificationListener listener) {
        // The set is created on the first add. Because it is a HashSet, adding the same listener
        // twice keeps one entry, and the notification order is not fixed.
        if (null == listeners) {
            listeners = new HashSet<KandyEventsServiceNotificationListener>();
        }

        listeners.add(listener);
    }

    @Override
    public final void removeNotificationListener(final KandyEventsServiceNotificationListener listener) {
        // Removing a listener before any has been added does nothing.
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    public final void dispatchEvents(ArrayList<IKandyEvent> events) {
        // Events that arrive before startEventsSync has run are dropped. The second argument to
        // handleEvents is always null here.
        if (eventSink != null) {
            eventSink.handleEvents(events, null);
        }
    }

    @Override
    public void onConversationsDeleted(final KandyConversationsDeletedEvent event) {
        if (null != listeners) {
            // A listener must not add or remove listeners from inside this callback, because the
            // HashSet iterator is fail-fast and would throw ConcurrentModificationException.
            Iterator<KandyEventsServiceNotificationListener> i = listeners.iterator();
            while (i.hasNext()) {
                i.next().onConversationsDeleted(event);
            }
        }
    }

    @Override
    public void onHistoryEventsDeleted(KandyHistoryEventsDeletedEvent event) {
        if (null != listeners) {
            // The same fan-out and the same rule against changing listeners during the loop apply
            // to history deletions.
            Iterator<KandyEventsServiceNotificationListener> i = listeners.iterator();
            while (i.hasNext()) {
                i.next().onHistoryEventsDeleted(event);
            }
        }
    }
}
