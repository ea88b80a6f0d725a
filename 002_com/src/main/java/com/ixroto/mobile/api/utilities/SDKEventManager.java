/*
 * Static, non-instantiable hook for SDK events; handleEvent ignores every event.
 */
package com.ixroto.mobile.api.utilities;

public class SDKEventManager {

	private SDKEventManager() {}

	/** Does nothing. */
	public static void handleEvent(Constants.SDKEvents event) {
	}
}
