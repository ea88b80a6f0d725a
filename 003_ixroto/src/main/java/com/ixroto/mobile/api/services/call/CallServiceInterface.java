package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * The Call service creates outgoing calls and delivers call events to the
 * registered CallApplicationListener.
 * 
 * <ol>
 * <li>
 * Create a CallApplicationListener by implementing all its functions.</li>
 * 
 * <li>
 * Call createOutgoingCall with the callee id and the listener.</li>
 * <li>
 * See which of the listener methods is called to learn the result.</li>
 * </ol>
 */
public interface CallServiceInterface {

	/**
	 * Method to set the Application listener. Add the CallApplicationListener
	 * for events corresponding to Call service.
	 * 
	 * @param callApplicationListener
	 *            CallApplicationListener
	 * @throws MobileException
	 * 
	 */
	void setCallApplication(CallApplicationListener callApplicationListener)
			throws MobileException;

	/**
	 * Creates the outgoing call for session initiate.
	 * 
	 * @param calleeId
	 *            String
	 * @param callApplicationListener
	 *            CallApplicationListener
	 * @return OutgoingCallInterface
	 * @throws MobileException
	 * 
	 */
	OutgoingCallInterface createOutgoingCall(String calleeId,
			CallApplicationListener callApplicationListener)
			throws MobileException;

	/**
     * Rotate the VideoView in accordance to screen orientation.
     */
	void rotateCameraOrientationToPosition(
			ScreenOrientation screenOrientation);

	/**
	 * Creates the outgoing call for session initiate.
	 * 
	 * @param displayName
	 *            the name to be displayed
	 * @param calleeId
	 *            String
	 * @param callApplicationListener
	 *            CallApplicationListener
	 * @return OutgoingCallInterface
	 */
	OutgoingCallInterface createOutgoingCall(String displayName, String calleeId,
			CallApplicationListener callApplicationListener)
			throws MobileException ;
}
