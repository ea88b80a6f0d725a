package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Application should register CallApplicationListener with the Call service.
 * It has different callbacks corresponding to different operations such as
 * establish call with success or failure response.
 * 
 * @see CallServiceInterface#setCallApplication(CallApplicationListener)
 *      setCallApplication
 */
public interface CallApplicationListener {
	/**
	 * This method will be called whenever new incoming call arrives to the
	 * user.
	 * 
	 * @param incomingCallInterface
	 *            IncomingCallInterface
	 */
	void incomingCall(IncomingCallInterface incomingCallInterface);

	/**
	 * This method will be called whenever call status changes.
	 * 
	 * @param callInterface
	 *            CallInterface - Defines call attributes and call functions
	 */
	void callStatusChanged(CallInterface callInterface);

	/**
	 * This method will be called when we receive media status of a call.
	 * 
	 * @param mediaState
	 *            MediaState
	 * @param mediaType
	 *            String corresponding to media type.
	 */
	void mediaStatusChanged(MediaState mediaState, String mediaType);

	/**
	 * This method will be called whenever application receives call related
	 * error.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError
	 */
	void errorReceived(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called whenever application receives an error not
	 * bound to a call.
	 * 
	 * @param mobileError
	 *            MobileError
	 */
	void errorReceived(MobileError mobileError);

	/**
	 * This method will be called whenever calls are successfully established.
	 * 
	 * @param outgoingCallInterface
	 *            OutgoingCallInterface defining functions corresponding to the
	 *            outgoing call.
	 */
	void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface);

	/**
	 * This method will be called whenever establish call fails.
	 * 
	 * @param outgoingCallInterface
	 *            OutgoingCallInterface defining functions corresponding to the
	 *            outgoing call.
	 * @param mobileError
	 *            MobileError defining the reason of failure.
	 */
	void establishCallFailed(OutgoingCallInterface outgoingCallInterface,
			MobileError mobileError);

	/**
	 * This method will be called whenever calls are accepted successfully.
	 * 
	 * @param incomingCallInterface
	 *            IncomingCallInterface defining functions corresponding to the
	 *            incoming call.
	 */
	void acceptCallSucceed(IncomingCallInterface incomingCallInterface);

	/**
	 * This method will be called whenever call acceptance fails.
	 * 
	 * @param incomingCallInterface
	 *            IncomingCallInterface defining functions corresponding to the
	 *            incoming call.
	 * @param mobileError
	 *            MobileError defining the reason of failure.
	 */
	void acceptCallFailed(IncomingCallInterface incomingCallInterface,
			MobileError mobileError);

	/**
	 * This method will be called whenever calls are rejected successfully.
	 * 
	 * @param incomingCallInterface
	 *            IncomingCallInterface defining functions corresponding to the
	 *            incoming call.
	 */
	void rejectCallSuccedded(IncomingCallInterface incomingCallInterface);

	/**
	 * This method will be called whenever call rejection fails.
	 * 
	 * @param incomingCallInterface
	 *            IncomingCallInterface defining functions corresponding to the
	 *            incoming call.
	 * @param mobileError
	 *            MobileError defining the reason of failure.
	 */
	void rejectCallFailed(IncomingCallInterface incomingCallInterface,
			MobileError mobileError);

	/**
	 * This method will be called whenever call is ignored successfully.
	 * 
	 * @param incomingCallInterface
	 *            IncomingCallInterface defining functions corresponding to the
	 *            incoming call.
	 */
	void ignoreSucceed(IncomingCallInterface incomingCallInterface);

	/**
	 * This method will be called whenever ignore call fails.
	 * 
	 * @param incomingCallInterface
	 *            IncomingCallInterface defining functions corresponding to the
	 *            incoming call.
	 * @param mobileError
	 *            MobileError defining the reason of failure.
	 */
	void ignoreFailed(IncomingCallInterface incomingCallInterface,
			MobileError mobileError);

	/**
	 * This method will be called if video is successfully stopped.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void videoStopSucceed(CallInterface callInterface);

	/**
	 * This method will be called if video stop fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void videoStopFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called if video is successfully started.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void videoStartSucceed(CallInterface callInterface);

	/**
	 * This method will be called if start video fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void videoStartFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called if call is successfully muted.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void muteCallSucceed(CallInterface callInterface);

	/**
	 * This method will be called if mute call fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void muteCallFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called if call is successfully un muted.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void unMuteCallSucceed(CallInterface callInterface);

	/**
	 * This method will be called if un mute call fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void unMuteCallFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called if call is successfully held.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void holdCallSucceed(CallInterface callInterface);

	/**
	 * This method will be called whenever call hold fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void holdCallFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called if call is successfully transferred.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void transferCallSucceed(CallInterface callInterface);

	/**
	 * This method will be called whenever call transfer fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void transferCallFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called if call is successfully un held.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void unHoldCallSucceed(CallInterface callInterface);

	/**
	 * This method will be called whenever call un hold fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void unHoldCallFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called whenever joining of call operation is
	 * successfully completed.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void joinSucceeded(CallInterface callInterface);

	/**
	 * This method will be called whenever joining of call operation fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void joinFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called whenever end of call is successfully
	 * completed.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void endCallSucceeded(CallInterface callInterface);

	/**
	 * This method will be called whenever end of call fails.
	 * 
	 * @param callInterface
	 *            CallInterface
	 * @param mobileError
	 *            MobileError defining reason of failure.
	 */
	void endCallFailed(CallInterface callInterface, MobileError mobileError);

	/**
	 * This method will be called whenever status of a call gets changed when
	 * call is in progress.
	 * 
	 * @param callInterface
	 *            CallInterface
	 */
	void notifyCallProgressChange(CallInterface callInterface);

}
