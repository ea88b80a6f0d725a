package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class represents the operation of answer call It validates the fact if
 * this operation is valid if the call state is Answering, Dialing, Ringing or
 * Session Progress then it sets the remote answer of the call
 *
 */
public class AnswerOperation extends CallOperation {

	/**
	 * Kept so the failure log can include the SDP that was rejected.
	 */
	private String remoteAnswerSDP;

	/**
	 * Constructor for Answer Operation class
	 *
	 * @param call
	 * @param remoteAnswerSDP
	 */
	public AnswerOperation(Call call, String remoteAnswerSDP) {
		super(call);
		operationDescription = "Answer Operation";
		operationID = "Answer";
		TAG = "AnswerOperation";
		// Answer is accepted from any of these pre-call states, SESSION_PROGRESS included.
		allowedCallStates.add(CallState.Type.DIALING);
		allowedCallStates.add(CallState.Type.RINGING);
		allowedCallStates.add(CallState.Type.ANSWERING);
		allowedCallStates.add(CallState.Type.SESSION_PROGRESS);
		this.remoteAnswerSDP = remoteAnswerSDP;

	}

	/**
	 * This method validates if the operation is valid or not
	 *
	 * @return true if operation is valid else false
	 */
	@Override
	protected boolean isValidOperation() {
		if (allowedCallStates.contains(call.getCallState().getType())) {

			return true;
		} else {

			return false;
		}
	}

	/**
	 * This method will execute answer operation with provided operation handler.
	 * Call state changes to in-call, then the remote answer SDP is set to webrtc;
	 * if that fails the call is disposed
	 *
	 * @param operationInterface
	 */
	@Override
	protected void executeWithHandler(
			final OperationInterface operationInterface) {
		// The state moves to IN_CALL before the remote answer is applied, so the call is IN_CALL
		// while incomingAnswer is pending and is disposed from that state if it fails.
		call.setCallState(CallState.Type.IN_CALL);
		call.getWebRTCCall().incomingAnswer(remoteAnswerSDP, false,
				new WebRTCHandler() {

					@Override
					public void onSuccess(String sdp) {
						operationInterface.onFinish();

					}

					@Override
					public void onFail(MobileError mobileError) {
						LogManager.log(Constants.LogLevel.ERROR, AnswerOperation.this.TAG,
								"Incoming Answer sdp can not be set because of error : "
										+ mobileError.getErrorMessage()
										+ "\n Ending call. SDP : "
										+ remoteAnswerSDP);
						// On failure the call is ended with code 9906 and the WebRTC error
						// message, and only then does the operation report failure.
						CallState endCallReason = new CallState(CallState.Type.ENDED,
								mobileError.getErrorMessage(),
								9906);
						call.dispose(endCallReason);
						operationInterface.onFail(mobileError);

					}
				});

	}

	/**
	 * Nothing is sent to the server for answer operation, it finishes
	 * immediately
	 *
	 * @param oi
	 */
	@Override
	protected void sendRestToServer(OperationInterface oi) {
		oi.onFinish();
	}

	/**
	 * Answer Operation Callback
	 */
	@Override
	public void callSuccessOperationCallBack() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "finished successfully");

	}

	/**
	 * Answer Operation Callback
	 *
	 * @param mobileError
	 */
	@Override
	public void callFailOperationCallBack(MobileError mobileError) {
		LogManager.log(Constants.LogLevel.ERROR, TAG,
				" failed with error : " + mobileError.getErrorMessage());

	}

}
