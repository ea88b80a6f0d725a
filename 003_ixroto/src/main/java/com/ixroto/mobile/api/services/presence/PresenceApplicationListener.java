package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

/**
 * Watch callbacks pass back a contact list, so one listener can tell which of several watch
 * requests succeeded or failed. retrieveSucceeded carries no data; states arrive through
 * onPresenceStateChanged.
 */
public interface PresenceApplicationListener {

	/**
	 * Callback called when watch publication is retrieved with error
	 * 
	 * @param error
	 *            - {@link MobileError} error info
	 */
	public void retrieveFailed(MobileError error);

	/**
	 * Callback called when watch publication is retrieved
	 */
	public void retrieveSucceeded();

	/**
	 * Callback called when a presence state change occur for user contact
	 * 
	 * @param notification
	 *            - {@link PresenceInterface} presence state
	 * 
	 */
	public void onPresenceStateChanged(PresenceInterface notification);

	/**
	 * Callback invoked when start watch of user contacts is successful
	 * 
	 * @param contacts
	 *            - {@link List} of contacts
	 */
	public void startWatchSucceeded(List<String> contacts);

	/**
	 * Callback invoked when start watch of user contacts failed
	 * 
	 * @param error
	 *            - {@link MobileError} MobileError
	 * @param contacts
	 *            - {@link List} of contacts
	 * 
	 */
	public void startWatchFailed(MobileError error, List<String> contacts);

	/**
	 * Callback invoked when stop watch of user contacts is successful
	 * 
	 * @param contacts
	 *            - {@link List} of contacts
	 */
	public void stopWatchSucceeded(List<String> contacts);

	/**
	 * Callback invoked when stop watch of user contacts failed
	 * 
	 * @param error
	 *            - {@link MobileError} MobileError
	 * @param contacts
	 *            - {@link List} of contacts
	 * 
	 */
	public void stopWatchFailed(MobileError error, List<String> contacts);

}
