/*
 * Single-method callback interface whose implementers are notified through onFinish, which takes
 * no arguments and returns nothing.
 */
package com.ixroto.mobile.impl.services.call;

public interface ExecutorInterruptionHandler {
	
	public void onFinish();
	
}
