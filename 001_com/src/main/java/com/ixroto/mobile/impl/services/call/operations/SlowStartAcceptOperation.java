/*
 * Accepts a ringing incoming call by creating a local offer and sending it with the accept
 * request. As a LocalOfferOperation it is run by OperationExecutor: after the request is sent, the
 * executor waits for the remote answer through setRemoteAnswer. Only then is the success callback
 * run, which sets IN_CALL and notifies the application listener. Any reported failure disposes the
 * call.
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
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class SlowStartAcceptOperation extends LocalOfferOperation
{
	/**
	 * The chosen video setting, used both for the preferred media state and for offer creation.
	 */
	Boolean videoEnabled;

	public SlowStartAcceptOperation(Call call, Boolean isVideoEnabled)
	{
		super(call);
		TAG = "SlowStartCallAcceptOperation";
		operationDescription = "SlowStart Call Accept Operation";
		operationID = "slowStartCallAccept";
		videoEnabled = isVideoEnabled;
		allowedCallStates.add(CallState.Type.RINGING);
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface)
	{
		// Preferred media is recorded before the offer so later updates, such as remote offers,
		// reuse the choice; audio is always on.
		call.preferedMediaState.localAudio = true;
		call.preferedMediaState.localVideo = videoEnabled;
		call.setCallState(CallState.Type.ANSWERING);
		// The WebRTC call is set up here, with the video flag and both views, before an offer is
		// created from it.
		call.getWebRTCCall().initialize(videoEnabled, false, call.getLocalVideoView(), call.getRemoteVideoView());
		call.getWebRTCCall().createAndSetOutgoingOffer(true, videoEnabled, false, new WebRTCHandler()
		{
			@Override
			public void onSuccess(String sdp)
			{
				localOfferSDP = sdp;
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
		RestResponseHandler handler = new RestResponseHandler("callControlResponse", "SlowStartCallAnswerResponseHandler")
		{
			@Override
			public void onFinish(RestResponse restResponse)
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "SlowStartCallAnswerRequestToServer sent successfully.");
				operationInterface.onFinish();
			}

			@Override
			public void onFail(MobileError error)
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "SlowStartCallAnswerRequestToServer failed because of : " + error.getErrorMessage());
				operationInterface.onFail(error);
			}
		};
		// Because of this cast, the operation expects an IncomingCall; any other Call type throws
		// ClassCastException.
		RequestAdapterFactory.createRequestAdapter().sendAcceptCallRequest((IncomingCall) call, localOfferSDP, handler);
	}

	@Override
	protected void callSuccessOperationCallBack()
	{
		// IN_CALL is set before dispatching so the listener sees the accepted state.
		call.setCallState(CallState.Type.IN_CALL);
		// Notify the application listener that the call was accepted.
		call.getThreadDispatcher().dispatchCallback(new Runnable()
		{
			public void run()
			{
				SlowStartAcceptOperation.this.call.getCallApplicationListener().acceptCallSucceed((IncomingCall) SlowStartAcceptOperation.this.call);
			}
		}, call);
	}

	@Override
	protected void callFailOperationCallBack(MobileError mobileError)
	{
		// A failure releases the call; the listener is not notified here.
		call.dispose();
	}
}
