/*
 * Converts SPiDR registration and notification states into Kandy registration and connection
 * states; each method returns only one of two values.
 */
package com.ixroto.kandy.e.c.a.registration;

import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.mobile.NotificationStates;
import com.ixroto.mobile.RegistrationStates;

public final class StateMapper {

	public static KandyRegistrationState toRegistrationState(final RegistrationStates registrationState) {
		// A null state counts as UNREGISTERED, so callers need no null check.
		if (registrationState == null) {
			return KandyRegistrationState.UNREGISTERED;
		}

		switch (registrationState) {
			case REGISTERED:
				return KandyRegistrationState.REGISTERED;

			case UNREGISTERED:
				return KandyRegistrationState.UNREGISTERED;

			// Any other registration state also collapses to UNREGISTERED.
			default:
				return KandyRegistrationState.UNREGISTERED;
		}
	}

	public static KandyConnectionState toConnectionState(final NotificationStates notificationStates) {
		// Null counts as DISCONNECTED.
		if (notificationStates == null) {
			return KandyConnectionState.DISCONNECTED;
		}

		switch (notificationStates) {
			case CONNECTED:
				return KandyConnectionState.CONNECTED;

			case DISCONNECTED:
				return KandyConnectionState.DISCONNECTED;

			// Every other notification state also maps to DISCONNECTED, so only CONNECTED yields
			// CONNECTED.
			default:
				return KandyConnectionState.DISCONNECTED;
		}
	}

}
