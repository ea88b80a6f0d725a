/*
 * Applies a provisional answer SDP received while the call is dialing, ringing or already in
 * session progress, then moves the call to a success state: SESSION_PROGRESS unless
 * setSuccessState supplies another. No server request is made. A failed SDP step is logged but
 * still reported as finished, so the executor treats the operation as a success either way.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class SessionProgressOperation extends AbstractCallOperation
{
	private String remotePRAnswerSDP;
	private CallState successState;
	
	public SessionProgressOperation(Call call, String sessionProgressSDP)
	{
		super(call);
		remotePRAnswerSDP = sessionProgressSDP;
		// Used unless setSuccessState replaces it before the media step succeeds.
		successState = new CallState(CallState.Type.SESSION_PROGRESS, "Reason not provided", 9900);
		TAG = "SessionProgressOperation";
		
		allowedCallStates.add(CallState.Type.DIALING);
		allowedCallStates.add(CallState.Type.RINGING);
		allowedCallStates.add(CallState.Type.SESSION_PROGRESS);
	}

	@Override
	protected boolean isValidOperation()
	{
		
		return allowedCallStates.contains(call.getCallState().getType());
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface)
	{
		call.getWebRTCCall().incomingAnswer(remotePRAnswerSDP, true, new WebRTCHandler()
		{
			@Override
			public void onSuccess(String sdp)
			{
				call.setCallState(successState);
				operationInterface.onFinish();
			}
			
			@Override
			public void onFail(MobileError error)
			{
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming pranswer sdp can not be set because of error " + error.getErrorMessage() + ". SDP is: " + remotePRAnswerSDP);
				// The failure is reported as a finish, so the call state stays unchanged and no
				// rollback happens.
				operationInterface.onFinish();
			}
		});
	}

	@Override
	protected void sendRestToServer(OperationInterface operationInterface)
	{
		// Finishing at once makes the executor complete this operation as a success right after
		// the media step.
		operationInterface.onFinish(); // there is no rest operation no need to send. 
	}

	@Override
	public void callSuccessOperationCallBack()
	{
		LogManager.log(Constants.LogLevel.INFO, TAG, "finished successfully");
	}

	@Override
	public void callFailOperationCallBack(MobileError error)
	{
		LogManager.log(Constants.LogLevel.INFO, TAG, "failed with error : " + error.getErrorMessage());
	}
	
	/**
	 * Takes effect only if called before the media step succeeds.
	 */
	public void setSuccessState(CallState successState)
	{
		this.successState = successState;
	}
}
