/*
 * Handles a call-update offer received from the remote side. OperationExecutor runs it in two
 * steps: executeWithHandler feeds the remote SDP to the WebRTC call to produce a local answer and
 * updates hold states, then sendRestToServer sends that answer to the server. When the executor is
 * busy it calls sendRejectRequestToServer instead. The success and fail callbacks both only
 * re-derive hold states from the remote mute flag.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class RemoteOfferOperation extends AbstractCallOperation
{
	/**
	 * notificationID lets OperationExecutor drop a repeated delivery of the offer already running.
	 * localAnswerSDP is filled by executeWithHandler and read by sendRestToServer.
	 */
	String remoteOfferSDP, localAnswerSDP, notificationID;

	public RemoteOfferOperation(Call call, String remoteSDP, String notificationID)
	{
		super(call);
		this.operationID = "remoteOfferOperation";
		this.operationDescription = "Remote Offer";
		this.initialExecutorState = ExecutorStates.SETTING_REMOTE_OFFER;
		TAG = "RemoteOfferOperation";
		this.remoteOfferSDP = remoteSDP;
		this.notificationID = notificationID;
	}

	/**
	 * Valid only while the executor is IDLE or CREATING_OFFER; in any other state the executor
	 * rejects it with 4006.
	 */
	@Override
	protected boolean isValidOperation()
	{
		return  (call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE
				|| call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER);

	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface)
	{
		// The answer is built with the preferred local audio and video flags, so the reply keeps
		// the media the user chose.
		call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaState.localAudio, call.preferedMediaState.localVideo, new WebRTCHandler()
		{
			@Override
			public void onSuccess(String sdp)
			{
				localAnswerSDP = sdp;
				// Hold states are updated before onFinish, so the call state already reflects the
				// new remote mute when the answer is sent.
				updateStates();	
				operationInterface.onFinish();

			}

			@Override
			public void onFail(MobileError error)
			{
				operationInterface.onFail(error);
			}
		});

	}

	@Override
	protected void sendRestToServer(final OperationInterface operationInterface)
	{
		RestResponseHandler handler = new RestResponseHandler("callControlResponse", "CallUpdateResponseHandler")
		{
			@Override
			public void onFinish(RestResponse restResponse)
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "sendRespondCallUpdateToServer sent successfully.");
				operationInterface.onFinish();
			}

			@Override
			public void onFail(MobileError error)
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "sendRespondCallUpdateToServer failed because of : " + error.getErrorMessage());
				operationInterface.onFail(error);
			}
		};

		// This must follow a successful executeWithHandler, because it sends the answer that step
		// stored.
		RequestAdapterFactory.createRequestAdapter().sendRespondCallUpdateRequest(call, localAnswerSDP, handler);
	}

	/**
	 * Declines an offer that arrived while another operation was running; the result is only
	 * logged and no callback is made.
	 */
	protected void sendRejectRequestToServer()
	{
		RestResponseHandler handler = new RestResponseHandler("callControlResponse", "RemoteOfferRejectHandler")
		{
			@Override
			public void onFinish(RestResponse restResponse)
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Glare conditions RespondCallUpdate sent successfully.");
			}

			@Override
			public void onFail(MobileError error)
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Glare conditions RespondCallUpdate failed because of " + error.getErrorCode() +" - "+ error.getErrorMessage());
			}
		};
		RequestAdapterFactory.createRequestAdapter().sendRejectCallUpdateRequest(call, remoteOfferSDP, handler);
	}

	/**
	 * Maps the remote mute flag onto hold states. When muted, IN_CALL becomes REMOTELY_HELD and
	 * ON_HOLD becomes ON_DOUBLE_HOLD; when unmuted, both changes are reversed. Any other state,
	 * for example DIALING, is left as it is.
	 */
	private void updateStates()
	{
		if (call.getWebRTCCall().getMediaState().remoteMute)
		{
			if (call.getCallState().getType() == CallState.Type.IN_CALL)
				call.setCallState(CallState.Type.REMOTELY_HELD);
			
			else if(call.getCallState().getType() == CallState.Type.ON_HOLD)
				call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
		}
		else
		{
			if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
				call.setCallState(CallState.Type.IN_CALL);
			
			else if(call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
				call.setCallState(CallState.Type.ON_HOLD);
		}
		
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Call state change to : " + call.getCallState().getType());
	}

	private void finishOperation()
	{
		updateStates();
	}

	@Override
	public void callSuccessOperationCallBack()
	{
		finishOperation();
	}

	/**
	 * A failure also re-applies the hold mapping so the call state matches the current WebRTC
	 * media state; no listener is told.
	 */
	@Override
	public void callFailOperationCallBack(MobileError error)
	{
		finishOperation();
	}

}
