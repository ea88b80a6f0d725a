/*
 * Hands out ApplicationMessageReceiver instances through one static slot. An empty slot gets a new
 * receiver, which is stored and returned. A filled slot has its receiver returned and is then
 * emptied. Two calls in a row therefore return the same object, and the event type passed on the
 * second call is not used.
 */
package com.ixroto.mobile.impl.services.call.receivers;

public class ApplicationMessageReceiverFactory {
    private static ApplicationMessageReceiver applicationMessageReceiver;
    private static ApplicationMessageReceiver tmpApplicationMessageReceiver;

    public static ApplicationMessageReceiver createApplicationMessageReceiver(
            String eventType) {

        if (applicationMessageReceiver == null) {
            applicationMessageReceiver = new ApplicationMessageReceiver(
                    eventType);
            return applicationMessageReceiver;
        } else {
            tmpApplicationMessageReceiver = applicationMessageReceiver;
            applicationMessageReceiver = null;
            return tmpApplicationMessageReceiver;

        }
    }

    /**
     * Fills the slot, so the next create call returns this receiver and clears the slot.
     */
    public static void setApplicationMessageReceiver(
            ApplicationMessageReceiver ApplicationMessageReceiver) {
        applicationMessageReceiver = ApplicationMessageReceiver;
    }
}
