/*
 * Eager singleton of ThreadDispatcher. The JVM builds the instance once during class
 * initialization, even if several threads reach it first at the same time.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Single shared dispatcher, created at class load, so the registration service and its receivers
 * post to the same instance.
 */
public class RegistrationThreadDispatcher extends ThreadDispatcher {

	private static RegistrationThreadDispatcher instance = new RegistrationThreadDispatcher();

	private RegistrationThreadDispatcher() {
	}

	public static RegistrationThreadDispatcher getInstance() {
		return instance;
	}
}
