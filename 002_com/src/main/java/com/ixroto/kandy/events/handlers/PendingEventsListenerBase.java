/*
 * Callback contract for PendingEventsHandler: onEventsReceived gets the raw end_of_events flag and
 * the timestamp-sorted events of one response.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

public abstract class PendingEventsListenerBase extends KandyBaseResponseListener {
    public abstract void onEventsReceived(boolean endOfEvents, ArrayList<IKandyEvent> events);
}
