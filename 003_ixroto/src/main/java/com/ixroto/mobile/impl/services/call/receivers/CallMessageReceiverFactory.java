/*
 * Hands out a CallMessageReceiver through one static slot. When the slot is empty, it creates a
 * receiver, stores it and returns it. When the slot holds a receiver, it returns that receiver and
 * clears the slot.
 */
package com.ixroto.mobile.impl.services.call.receivers;

public class CallMessageReceiverFactory {

	private static CallMessageReceiver callMessageReceiver;

	private static CallMessageReceiver tmpCallMessageReceiver;

	public static CallMessageReceiver createCallMessageReceiver(String topicName) {
		if (callMessageReceiver == null) {
			callMessageReceiver = new CallMessageReceiver(topicName);
			return callMessageReceiver;
		} else {
			// Trace: the first call creates A and returns it, the second returns A again and
			// empties the slot, and the third creates a new receiver. On a second call, topicName
			// is ignored.
			tmpCallMessageReceiver = callMessageReceiver;
			callMessageReceiver = null;
			return tmpCallMessageReceiver;
		}
	}

	/**
	 * Fills the slot, so the next create call returns this receiver and clears the slot.
	 */
	public static void setCallMessageReceiver(CallMessageReceiver callMessageReceiver) {
		CallMessageReceiverFactory.callMessageReceiver = callMessageReceiver;
	}
}
