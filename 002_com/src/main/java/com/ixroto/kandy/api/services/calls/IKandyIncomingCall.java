package com.ixroto.kandy.api.services.calls;

/**
 * Adds accept, reject, ignore and ringing feedback to IKandyCall; each reports completion through
 * its listener.
 */
public interface IKandyIncomingCall extends IKandyCall {

	/* --------------- API -------------------- */

	/**
	 * Accept a call that was received.
	 * 
	 * @param withVideo
	 *            If the call is a video call or not
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void accept(boolean withVideo, KandyCallResponseListener listener);

	/**
	 * Reject an incoming call that was received.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void reject(KandyCallResponseListener listener);

	/**
	 * Ignore an incoming call that was received.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void ignore(KandyCallResponseListener listener);

	/**
	 * Send ringing feedback to the call's owner to inform that phone
	 * is ringing.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void sendRingingFeedback(KandyCallResponseListener listener);
}
