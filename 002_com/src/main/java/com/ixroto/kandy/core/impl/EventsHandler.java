/*
 * Contract for code that takes a batch of received events and reports the outcome through the
 * given response listener.
 */
package com.ixroto.kandy.core.impl;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.ArrayList;

/**
 * Receives the events pulled, pushed or sent over the websocket.
 */
public interface EventsHandler {

    void handleEvents(ArrayList<IKandyEvent> events, KandyResponseListener listener);
}
