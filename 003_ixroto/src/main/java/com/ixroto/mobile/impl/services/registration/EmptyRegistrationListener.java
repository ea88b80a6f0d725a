/*
 * Implements every callback of RegistrationApplicationListener with an empty body. An instance can
 * stand in wherever a listener is needed, and any callback invoked on it returns at once with no
 * effect.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Empty implementation of RegistrationApplicationListener.
 */
class EmptyRegistrationListener implements RegistrationApplicationListener {

	/**
	 * None of these methods reads its arguments, so a null MobileError or state is accepted
	 * without error.
	 */
	@Override
	public void registerSucceeded() {}

	@Override
	public void registerFailed(MobileError error) {}

	@Override
	public void unregisterSucceeded() {}

	@Override
	public void unregisterFailed(MobileError error) {}

	@Override
	public void registrationStateChanged(Constants.RegistrationStates newState) {}

	@Override
	public void renewRegistrationFailed(MobileError error) {}

	@Override
	public void notificationSocketConnecting() {}

	@Override
	public void notificationSocketFailedWithError(MobileError error) {}

	@Override
	public void notificationSocketConnected() {}

	@Override
	public void notificationSocketDisconnected() {}

}
