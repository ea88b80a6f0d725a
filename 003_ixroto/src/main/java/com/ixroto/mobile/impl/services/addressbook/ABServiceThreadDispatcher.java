/*
 * Holds one eagerly created ThreadDispatcher, used by the address book service for its background
 * tasks and listener callbacks.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class ABServiceThreadDispatcher extends ThreadDispatcher {
	private static ABServiceThreadDispatcher instance = new ABServiceThreadDispatcher();

	private ABServiceThreadDispatcher() {
	}

	public static ABServiceThreadDispatcher getInstance() {
		return instance;
	}
}
