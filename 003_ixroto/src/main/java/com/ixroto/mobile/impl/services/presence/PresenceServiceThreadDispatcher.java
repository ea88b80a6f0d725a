/*
 * Gives all presence classes one shared ThreadDispatcher, created eagerly in a static block so
 * getInstance always returns the same non-null object.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class PresenceServiceThreadDispatcher extends ThreadDispatcher {

	private static PresenceServiceThreadDispatcher instance;

	private PresenceServiceThreadDispatcher() {
	}

	static {
		instance = new PresenceServiceThreadDispatcher();
	}

	public static PresenceServiceThreadDispatcher getInstance() {
		return instance;
	}
}
