package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * The RegistrationApplicationListener interface used to be notified about
 * registration and notification state changes and internal errors.
 * 
 * 
 * @see com.ixroto.mobile.RegistrationStates
 */
public interface RegistrationApplicationListener {
	
	/**
	 * This method called when Registration state is changed
	 * 
	 * @param state
	 *            is the current registration state.
	 */
	public void registrationStateChanged(RegistrationStates state);

	/**
	 * This method called when Notification state is changed
	 * 
	 * @param state
	 *            is the current notification state.
	 */
	public void notificationStateChanged(NotificationStates state);

	/**
	 * This method called when there is an Internal Error
	 * @param error the Error Message
	 */
	public void onInternalError(MobileError error);
}
