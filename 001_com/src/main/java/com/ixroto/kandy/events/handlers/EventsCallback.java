package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

/**
 * The callback interface for received events.
 *
 */
public interface EventsCallback {
    /**
     * Method to be called to report received events.
     * @param events List of received events.
     */
    public void onEvents(ArrayList<IKandyEvent> events);
}
