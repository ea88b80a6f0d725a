/*
 * Hands out CallMessageReceiver instances alternately. If none is held, it builds and keeps one;
 * otherwise it returns the held one and clears the field, so the next request builds anew.
 * setCallMessageReceiver can preload the instance that the next call returns.
 */
package com.ixroto.mobile.impl.services.call;

public class CallMessageReceiverFactory {

	private static CallMessageReceiver callMessageReceiver;
	private static CallMessageReceiver tmpCallMessageReceiver;
	
	public static CallMessageReceiver createCallMessageReceiver(String topic) {
		if (callMessageReceiver == null) {
			callMessageReceiver = new CallMessageReceiver(topic);
			return callMessageReceiver;
		} else {
			tmpCallMessageReceiver = callMessageReceiver;
			callMessageReceiver = null;
			// The topic argument is ignored on this path, because the held receiver keeps the
			// topic it was built with.
			return tmpCallMessageReceiver;
		}
			
	}
	
	public static void setCallMessageReceiver(CallMessageReceiver callMessageReceiver) {
		CallMessageReceiverFactory.callMessageReceiver = callMessageReceiver;
	}

}
