package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

/**
 * Entry point for calls: creates VoIP, PSTN and SIP trunk calls and delivers service events to
 * registered notification listeners.
 */
public interface IKandyCallService {

	/* --------------- API -------------------- */

	/**
	 * Registers on the call service notification events.
	 * <p>
	 * See {@link KandyCallServiceNotificationListener} for list of events.
	 * </p>
	 * 
	 * @param listener
	 *            The object which will be notified regarding call service
	 *            events
	 */
	public void registerNotificationListener(KandyCallServiceNotificationListener listener);

	/**
	 * Unregisters from the call service notification events.
	 * 
	 * @param listener
	 *            The object to be removed from the notifications
	 */
	public void unregisterNotificationListener(KandyCallServiceNotificationListener listener);

	/**
	 * Creates a Kandy VOIP call.
	 * 
	 * @param caller
	 *            The caller record
	 * @param callee
	 *            The recipient of the call
	 * @param options
	 *            The options for the outgoing call
	 * 
	 */
	public IKandyOutgoingCall createVoipCall(
			KandyRecord caller,
			KandyRecord callee,
			KandyOutgingVoipCallOptions options);

	/**
	 * Creates a PSTN call.
	 * 
	 * @param fromContact
	 *            The contact uses to create the call
	 * @param toNumber
	 *            The number to call
	 * @param options
	 *            The options for the outgoing call
	 * 
	 */
	public IKandyOutgoingCall createPSTNCall(
			KandyRecord fromContact, 
			String toNumber,
			KandyOutgoingPSTNCallOptions options);

	/**
	 * Creates a SIP trunk call.
	 * 
	 * @param caller
	 *            Caller Address record
	 * @param calleeSIPuri
	 *            Callee SIP URI
	 */
	public IKandyOutgoingCall createSIPTrunkCall(KandyRecord caller, KandyRecord calleeSIPuri);

	/**
	 * Rotate the camera to the given position.
	 * 
	 * @param orientationCorner
	 *            - camera should be in position.
	 */
	public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientationCorner);

	public boolean isInGSMCall();

	/**
	 * Associates the DID; success or failure arrives through the listener.
	 */
	public void associateDID(String did, KandyResponseListener listener);

	/**
	 * Removes the DID association; the outcome arrives through the listener.
	 */
	public void disassociateDID(String did, KandyResponseListener listener);

	/**
	 * Call settings such as default camera mode, video resolution and the termination push flag.
	 */
	public KandyCallSettings getSettings();
	
	/**
	 * Retrieve a list of active kandycalls.
	 * @return List of calls.
	 */
	public List<IKandyCall> getCalls();
}
