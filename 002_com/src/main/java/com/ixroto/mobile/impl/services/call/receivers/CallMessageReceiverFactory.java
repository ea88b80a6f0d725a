/*
 * Supplies CallMessageReceiver instances through a single static slot. An empty slot gets a new
 * receiver, which is stored and returned. A filled slot has its receiver returned and is then
 * emptied. Consecutive calls therefore alternate between creating a receiver and handing the same
 * one back.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import java.util.ArrayList;

public class CallMessageReceiverFactory {
    private static CallMessageReceiver callMessageReceiver;
    private static CallMessageReceiver tmpCallMessageReceiver;

    /**
     * Wraps the single event type in a list, so both overloads share the slot logic and a receiver
     * built here listens for exactly that event.
     */
    public static CallMessageReceiver createCallMessageReceiver(String eventType) {
        ArrayList<String> listOfEvents = new ArrayList<>();
        listOfEvents.add(eventType);

        return createCallMessageReceiver(listOfEvents);
    }

    public static CallMessageReceiver createCallMessageReceiver(ArrayList<String> eventTypes) {

        if (callMessageReceiver == null) {
            callMessageReceiver = new CallMessageReceiver(eventTypes);
            return callMessageReceiver;
        } else {
            // The event types passed to this call are not used when a stored receiver is handed
            // back.
            tmpCallMessageReceiver = callMessageReceiver;
            callMessageReceiver = null;
            return tmpCallMessageReceiver;

        }
    }

    /**
     * Presets the slot, so the next create call returns this receiver regardless of the event
     * types it is given, and then clears the slot.
     */
    public static void setCallMessageReceiver(
            CallMessageReceiver callMessageReceiver) {
        CallMessageReceiverFactory.callMessageReceiver = callMessageReceiver;
    }
}
