/*
 * Declares one operation that takes a batch of chat events together with a response listener that
 * receives the result.
 */
package com.ixroto.kandy.core.model;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.ArrayList;

public interface ChatEventsHandler {

    void deliverEvents(ArrayList<IKandyEvent> kandyEvents, KandyResponseListener stateListener);

}
