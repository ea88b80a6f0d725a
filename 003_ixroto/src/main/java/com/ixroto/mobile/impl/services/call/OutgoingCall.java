/*
 * Places a one-to-one call from an originator address to a terminator address. The app calls one
 * of the establish methods, which queue a task that checks the call is still INITIAL, moves it to
 * DIALING, builds a WebRTC offer and sends the local SDP to the server. On success the server
 * reply supplies the call id; otherwise the call is failed and disposed. State checks run on the
 * task thread, and results reach the listener through callbacks dispatched on the callback thread.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;

import java.util.Map;

/**
 * OutgoingCall is a Call type used for initiating one to one audio/video call.
 *
 */
public class OutgoingCall extends Call implements OutgoingCallInterface {

	/**
	 * Both addresses are fixed at construction and are only read through getters.
	 */
	private String originatorAddress;
	private String terminatorAddress;
	private final static String TAG = "OutgoingCall";

	/**
	 * The constructor is protected, so calls are created from this package or from subclasses. The
	 * WebRTC call is created here but initialized only when the call is established.
	 */
	protected OutgoingCall(String originatorAddress, String terminatorAddress,
			CallApplicationListener callApplicationListener) {
		this.originatorAddress = originatorAddress;
		this.terminatorAddress = terminatorAddress;
		callApplicationInterface = callApplicationListener;
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
		setCallState(CallState.Type.INITIAL);
	}

	@Override
	public void establishCall(boolean mediaActive) {
		establishCall(mediaActive, null);
	}

	@Override
	public void establishCall(final boolean mediaActive,
			final Map<String, String> parameters) {

		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				// Only an INITIAL call can be established. A second establish request, or one made
				// after the call has ended, fails with error code 5 and a message naming the
				// current state, and that failure also disposes the call.
				if (getCallState().getType() != CallState.Type.INITIAL) {
					MobileError mobileError = new MobileError(
							5,
							"establish call is not allowed when the current call state is "
									+ getCallState().getType());
					establishCallFailed(mobileError);
					return;
				}

				createOutgoingCall(mediaActive, false, parameters);
			}
		});
	}

	@Override
	public void establishAudioCall() {
		establishAudioCall(null);
	}

	@Override
	public void establishAudioCall(final Map<String, String> parameters) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				if (getCallState().getType() != CallState.Type.INITIAL) {
					MobileError mobileError = new MobileError(
							5,
							"establish call is not allowed when the current call state is "
									+ getCallState().getType());
					establishCallFailed(mobileError);
					return;
				}

				// Audio-only calls pass false for mediaActive and true for singleMLine, whereas
				// establishCall always passes false for singleMLine.
				createOutgoingCall(false, true, parameters);
			}
		});
	}

	protected void createOutgoingCall(boolean mediaActive, boolean singleMLine,
			final Map<String, String> parameters) {
		// The state moves to DIALING before WebRTC is initialized, so an establish request queued
		// after this one sees a non-INITIAL state and fails.
		setCallState(CallState.Type.DIALING);

		webRTCCall.initialize(mediaActive, singleMLine, localVideoView,
				remoteVideoView);
		webRTCCall.createOutgoingOffer(true, mediaActive, false, new WebRTCHandler() {

			@Override
			public void onSuccess(String localSdp) {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "webRTC call created successfully.");
				sendCallRequestToServer(localSdp, parameters);
			}

			@Override
			public void onFail(MobileError mobileError) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "initialization webRTC call failed. Error : " +
						mobileError.getErrorMessage());
				establishCallFailed(mobileError);
			}
		});
	}

	@Override
	public void sendCallRequestToServer(String localSDP,
			Map<String, String> parameters) {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "SDP will be sent for Call Start:\n" + localSDP);
		RequestAdapterFactory.createRequestAdapter().sendOutGoingCallRequest(this, localSDP,
				parameters, new RestResponseHandler() {

					@Override
					public void onFinish(RestResponse restResponse) {
						// A non-empty body is parsed into CallControlWrapper. A null wrapper or a
						// null inner response fails with code 4, the same code used for a null or
						// empty body.
						if (restResponse.getResponseBody() != null && restResponse.getResponseBody().trim().length()>0) {
							CallControlWrapper callControlWrapper = JsonParser
									.getFromJSON(
											restResponse.getResponseBody(),
											CallControlWrapper.class);
							if (callControlWrapper == null || callControlWrapper.getCallControlResponse() == null) {
								LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed. Response : " + restResponse);
								establishCallFailed(
										new MobileError(4,"establish call failed because of unexpected rest response body")
								);
								return;
							}
							int statusCode = callControlWrapper
									.getCallControlResponse().getStatusCode();

							LogManager.log(Constants.LogLevel.TRACE, TAG, "Originator Status Code is " + statusCode);
							try {
								// callControlErrorCheck throws when the HTTP code or status code
								// marks a failure. The session data is stored as the call id only
								// when it returns normally, so a failed call never receives an id.
								callControlErrorCheck(restResponse.getResponseCode(),statusCode);
								LogManager.log(Constants.LogLevel.TRACE, TAG, "setting call id :" + callControlWrapper.getCallControlResponse().getSessionData());

								setCallId(callControlWrapper
										.getCallControlResponse()
										.getSessionData());
								LogManager.log(Constants.LogLevel.TRACE, TAG, "establishCall request sent successfully. response : " + restResponse);
								establishCallSucceeded();
							} catch (MobileException e) {
								LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed. Exception description : " + e.getMessage());
								establishCallFailed(new MobileError(e));
							}


						} else {
							establishCallFailed(
									new MobileError(4,"establish call failed because of null rest response body")
							);
						}
					}

					@Override
					public void onException(Exception e) {
						LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed. Exception description : " + e.getMessage());
						// Transport exceptions use error code 12, unlike the code 4 used for bad
						// bodies.
						establishCallFailed(
								new MobileError(12,"establishCall request failed. " + e.getMessage())
						);
					}
				});
	}

	/**
	 * The failure callback is queued and the call is disposed at once, so every establish failure
	 * leaves this object unusable.
	 */
	private void establishCallFailed(final MobileError mobileError) {
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.establishCallFailed(
						OutgoingCall.this, mobileError);
			}
		}, this);
		dispose();
	}

	/**
	 * The check uses the state at the time the reply arrives. If the state is already ENDED, the
	 * end request is sent now that a call id has been set, and the success callback is still
	 * dispatched afterwards.
	 */
	private void establishCallSucceeded() {
		// the call was ended locally while the request was pending
		if (CallState.Type.ENDED == getCallState().getType()) {
			sendEndCallRequest();
		}

		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface
						.establishCallSucceeded(OutgoingCall.this);
			}
		}, this);
	}

	public String getOriginatorAddress() {
		return originatorAddress;
	}

	public String getTerminatorAddress() {
		return terminatorAddress;
	}

}
