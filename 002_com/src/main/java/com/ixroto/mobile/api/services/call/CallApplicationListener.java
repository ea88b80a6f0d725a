package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.AudioDevice;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every operation reports its outcome through a Succeeded/Failed pair, and each Failed variant
 * carries a MobileError. Implementations must supply every method, so operations the app never
 * triggers still need an empty body. The two errorReceived overloads differ in scope: the one with
 * a CallInterface concerns that call only, and the one without concerns the call service as a
 * whole. Accept, reject, ignore and ringing-feedback results are typed to IncomingCallInterface
 * and establish results to OutgoingCallInterface. The rest take the general CallInterface, so they
 * can concern a call of either direction. incomingCall is the only entry point that hands the app
 * a call it did not create. callStatusChanged, mediaAttributesChanged and
 * callAdditionalInfoChanged report changes on an existing call.
 */
public interface CallApplicationListener {

	/**
	 * Incoming Call Event:<br>
	 * Triggered by incoming call create action from the server.
	 *
	 * @param call
	 *            - {@link IncomingCallInterface} which is notified.
	 *
	 */
	public void incomingCall(IncomingCallInterface call);


	/**
	 * Call Status Change Event:<br>
	 * Triggered by status changing on a created call (outgoing or incoming).
	 *
	 * @param call
	 *            - {@link CallInterface} which is notified.
	 * @param state
	 *            - {@link CallState} contains the parameters of call change.
	 *
	 */
	public void callStatusChanged(CallInterface call, CallState state);


	/**
	 * Notify the client that the remote party has changed the attributes of
	 * their media offering in an ongoing session.<br>
	 *
	 * @param call
	 *            - {@link CallInterface} which is notified.
	 * @param attributes
	 *            - {@link MediaAttributes} new updated media attributes.
	 */
	public void mediaAttributesChanged(CallInterface call,
			MediaAttributes attributes);
	
	
	/**
	 * Notify the client that the remote party has changed the additional info of
	 * their in an ongoing session.<br>
	 *
	 * @param call
	 *            - {@link CallInterface} which is notified.
	 * @param additionalInfo
	 *            - {@link Map} new updated additionalInfo
	 */
	public  void callAdditionalInfoChanged(CallInterface call, Map<String, String> additionalInfo);


	/**
	 * Error Notification Event (For specific call):<br>
	 * Triggered on an error that occurs in context of the specific call.
	 *
	 * @param call
	 *            - {@link CallInterface} call which notified about error.
	 * @param error
	 *            - {@link MobileError} - error information.
	 *
	 */
	public void errorReceived(CallInterface call, MobileError error);

	/**
	 * Call Service Error Notification Event:<br>
	 * Triggered on an error occurred in context of the Call Service.
	 *
	 * @param error
	 *            - {@link MobileError} - error information.
	 *
	 */
	public void errorReceived(MobileError error);
	
	/**
	 * Triggered when establish call succeeded
	 * @param call - {@link OutgoingCallInterface} related to outgoing call
	 */
	public void establishCallSucceeded(OutgoingCallInterface call);

	/**
	 * Triggered when establish call failed
	 * @param call - {@link OutgoingCallInterface} related to outgoing call
	 */
	public void establishCallFailed(OutgoingCallInterface call, MobileError error);


	/** Triggered when accept call succeeded
	 * @param call - {@link IncomingCallInterface} related to incoming call
	 */
	public void acceptCallSucceed(IncomingCallInterface call);

	/**
	 * Triggered when accept call failed
	 * @param call - {@link IncomingCallInterface} related to incoming call
	 */
	public void acceptCallFailed(IncomingCallInterface call, MobileError error);

	/** Triggered when reject call succeeded
	 * @param call - {@link IncomingCallInterface} related to incoming call
	 */
	public void rejectCallSuccedded(IncomingCallInterface call);

	/** Triggered when reject call failed
	 * @param call - {@link IncomingCallInterface} related to incoming call
	 */
	public void rejectCallFailed(IncomingCallInterface call, MobileError error);


	/**
	 * Triggered when the call is ignored succeeded by the CallEvent mechanism.<br>
	 */
	public void ignoreSucceed(IncomingCallInterface call);

	/**
	 * Triggered when the call is ignored failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void ignoreFailed(IncomingCallInterface call, MobileError error);


	/**
	 * Triggered when stop video succeeded by the CallEvent mechanism.<br>
	 */
	public void videoStopSucceed(CallInterface call);

	/**
	 * Triggered when stop video failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void videoStopFailed(CallInterface call, MobileError error);

	/**
	 * Triggered when start video succeeded by the CallEvent mechanism.<br>
	 */
	public void videoStartSucceed(CallInterface call);

	/**
	 * Triggered when start video failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void videoStartFailed(CallInterface call, MobileError error);


	/**
	 * Triggered when hold call succeeded by the CallEvent mechanism.<br>
	 */
	public void holdCallSucceed(CallInterface call);

	/**
	 * Triggered when hold call failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void holdCallFailed(CallInterface call, MobileError error);

	/**
	 * Triggered when transfer call succeeded by the CallEvent mechanism.<br>
	 */
	public void transferCallSucceed(CallInterface call);

	/**
	 * Triggered when transfer call failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void transferCallFailed(CallInterface call, MobileError error);

	/**
	 * Triggered when unhold call succeeded by the CallEvent mechanism.<br>
	 */
	public void unHoldCallSucceed(CallInterface call);

	/**
	 * Triggered when unhold call failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void unHoldCallFailed(CallInterface call, MobileError error);

	/**
	 * Triggered when unmute call succeeded by the CallEvent mechanism.<br>
	 */
	public void unMuteCallSucceed(CallInterface call);

	/**
	 * Triggered when unmute call failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void unMuteCallFailed(CallInterface call, MobileError error);

	/**
	 * Triggered when mute call succeeded by the CallEvent mechanism.<br>
	 */
	public void muteCallSucceed(CallInterface call);

	/**
	 * Triggered when mute call failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void muteCallFailed(CallInterface call, MobileError error);




	/**
	 * Triggered when join succeeded by the CallEvent mechanism.<br>
	 */
	public void joinSucceeded(CallInterface call);

	/**
	 * Triggered when join failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void joinFailed(CallInterface call, MobileError error);


	/**
	 * Triggered when end call succeeded by the CallEvent mechanism.<br>
	 */
	public void endCallSucceeded(CallInterface call);

	/**
	 * Triggered when end call failed by the CallEvent mechanism<br>
	 * associated with a specific call received as a parameter.
	 */
	public void endCallFailed(CallInterface call, MobileError error);

	/**
	 * Triggered when ringing feedback succeeded by the CallEvent mechanism.<br>
	 */
	public void ringingFeedbackSucceeded(IncomingCallInterface call);

	/**
	 * Triggered when ringing feedback failed by the CallEvent mechanism.<br>
	 */
	public void ringingFeedbackFailed(IncomingCallInterface call, MobileError error);
	
	/**
	 * Triggered when the call progress changes.<br>
	 */
	public void notifyCallProgressChange(CallInterface call);

	/**
	 * Triggered when the active audio route changed, or could not be changed (error not null).<br>
	 */
	public default void audioRouteChanged(AudioDevice audioDevice, MobileError error) {
	}

	/**
	 * Triggered when the list of available audio routes changed.<br>
	 */
	public default void availableAudioRoutesChanged(ArrayList<AudioDevice> availableAudioRoutes) {
	}
}
