/*
 * Receives a parsed page of message events, together with the end-of-events flag, from
 * MessagesResponseHandler.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

public abstract class MessagesListener extends KandyBaseResponseListener {
    public abstract void onMessages(boolean endOfEvents, ArrayList<IKandyEvent> events);
}
