package com.ixroto.kandy.events;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.core.impl.EventsHandler;
import com.ixroto.kandy.events.api.ChatEventsApi;
import com.ixroto.kandy.events.handlers.EventsCallback;

import java.util.ArrayList;
import java.util.Set;

/**
 * Base class for event dispatchers. Received events are forwarded to the response listener
 * and to every registered events callback.
 *
 */
public abstract class AbstractEventDispatcher implements ChatEventsApi, EventsCallback {

    //The responseListener
    protected EventsHandler responseListener = null;
    protected Set<EventsCallback> eventListeners = null;

    // Override ChatEventAPI
    @Override
    public void setResponseListener(EventsHandler responseHandler) {
        responseListener = responseHandler;
    }

    // override EventsCallback
    @Override
    public void onEvents(ArrayList<IKandyEvent> kandyEvents) {
        // The response listener is told first, then each registered callback. A null listener or a
        // null callback set is skipped.
        if(responseListener != null){
            // No error object is passed for pushed events.
            responseListener.handleEvents(kandyEvents, null);
        }
        if (eventListeners != null) {
            // This dispatcher is itself an EventsCallback, so adding it to its own set would make
            // onEvents recurse without end.
            for (EventsCallback callback : eventListeners) {
                callback.onEvents(kandyEvents);
            }
        }
    }
}
