package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents operation call start. Operation call start is executed
 * on Outgoing calls only.
 *
 */
public class CallStartOperation extends CallOperation {

	/**
	 * CallStartTypes has constants for type of call start
	 */
	public enum CallStartTypes {
		/** Call will be audio only call */
		CST_AUDIO_ONLY,
		/** video call */
		CST_VIDEO,
		/** audio call */
		CST_AUDIO
	}

	private String localOfferSDP;

	private CallStartTypes callType;

	private Map<String, String> customParameters;

	public CallStartOperation(Call call, CallStartTypes callType,
			Map<String, String> customParameters) {
		super(call);
		operationDescription = "Call Start Operation";
		operationID = "CallStart";
		TAG = "CallStartOperation";
		allowedCallStates.add(CallState.Type.INITIAL);
		this.callType = callType;
		this.customParameters = customParameters;
		// Preferred media is set at construction, before validation. Audio is always on and video
		// only for CST_VIDEO, so CST_AUDIO and CST_AUDIO_ONLY both mean audio without video.
		call.preferedMediaAttributes.setLocalAudio(true);
		call.preferedMediaAttributes
				.setLocalVideo(callType == CallStartTypes.CST_VIDEO);
	}

	/**
	 * Check call state if allowed for call start operation
	 *
	 * @return true if operation valid, false otherwise
	 */
	@Override
	protected boolean isValidOperation() {

		return allowedCallStates.contains(call.getCallState().getType());
	}

	@Override
	protected void executeWithHandler(
			final OperationInterface operationInterface) {

		// DIALING is set before WebRTC is initialised and the offer is created, so the call is
		// already DIALING while the offer is pending.
		call.setCallState(CallState.Type.DIALING);

		// The second flag is true only for CST_AUDIO_ONLY, so CST_AUDIO and CST_AUDIO_ONLY
		// initialise WebRTC differently even though neither offers video.
		call.getWebRTCCall().initialize(this.callType == CallStartTypes.CST_VIDEO,
				this.callType == CallStartTypes.CST_AUDIO_ONLY,
				call.getLocalVideoView(), call.getRemoteVideoView());

		call.getWebRTCCall().createAndSetOutgoingOffer(
				true,
				callType == CallStartTypes.CST_VIDEO,
				false,
				new WebRTCHandler() {

					@Override
					public void onSuccess(String sdp) {
						// Set only on success. sendRestToServer sends this value in the call
						// request.
						localOfferSDP = sdp;
						LogManager.log(Constants.LogLevel.INFO, CallStartOperation.this.TAG,
								"Creating outgoing offer succeed with sdp : "
										+ sdp);
						operationInterface.onFinish();
					}

					@Override
					public void onFail(MobileError error) {
						operationInterface.onFail(error);
						LogManager.log(Constants.LogLevel.ERROR, CallStartOperation.this.TAG,
								"Creating outgoing offer failed");
					}
				});

	}

	/**
	 * Send rest call to server for call start operation. The operation finishes
	 * when the call id from the response is set to the call; it fails if the
	 * request fails or the response cannot be parsed
	 *
	 * @param oi
	 */
	@Override
	protected void sendRestToServer(final OperationInterface oi) {

		LogManager.log(Constants.LogLevel.INFO, TAG, "Sending call start request to server");
		// Anonymous logins read the call id from callMeResponse and others from
		// callControlResponse. The same key is used for the handler and for parsing.
		final String responseKey = (Config.loginType == Constants.LoginType.ANONYMOUS) ? "callMeResponse"
				: "callControlResponse";

		RestResponseHandler handler = new RestResponseHandler(responseKey, "CallStartResponse") {

			@Override
			public void onFinish(RestResponse response) {
				try {
					JSONObject json = new JSONObject(response.getResponseBody());
					// If setCallId returns false, neither onFinish nor onFail is called here, so
					// this response completes nothing.
					if (CallStartOperation.this.call
							.setCallId(json.getJSONObject(responseKey)
									.getString("sessionData"))) {
						CallStartOperation.this.call.additionalInfo(
								"callMetric", "callRestSent",
								System.currentTimeMillis());
						oi.onFinish();
					}
				} catch (JSONException jsonException) {
					// A missing response key or a missing sessionData also throws JSONException,
					// so it is reported as this 4006 error.
					MobileError error = new MobileError(4006, "Response body cannot be parsed");
					oi.onFail(error);
				}

			}

			@Override
			public void onFail(MobileError error) {
				oi.onFail(error);
			}

		};

		// The call is cast by login type. Anonymous logins must hold an AnonymousCall and others
		// an OutgoingCall, or the cast throws ClassCastException.
		if (Config.loginType == Constants.LoginType.ANONYMOUS) {
			RequestAdapterFactory.createRequestAdapter().sendAnonymCallRequest(
					(AnonymousCall) call, this.localOfferSDP, handler);
		} else {
			RequestAdapterFactory.createRequestAdapter().sendOutGoingCallRequest(
					(OutgoingCall) call, this.localOfferSDP,
					this.customParameters, handler);
		}

	}

	/**
	 * Check if CallState is ended and remove current call from black list
	 * Otherwise dispatch callback which will notify application that call has
	 * been established successfully
	 */
	@Override
	public void callSuccessOperationCallBack() {

		// A call that ended while the start was in flight gets no success callback. Its id is only
		// removed from the blacklist.
		if (call.getCallState().getType() == CallState.Type.ENDED) {
			CallService.getInstance().removeFromBlacklist(call.getCallId());
		} else {
			this.call.getThreadDispatcher().dispatchCallback(new Runnable() {
				@Override
				public void run() {
					CallStartOperation.this.call.getCallApplicationListener()
							.establishCallSucceeded(
									(OutgoingCall) CallStartOperation.this.call);
				}
			});
		}

	}

	/**
	 * Dispose the call with ended state and dispatch callback notify application
	 * establish call has been failed
	 */
	@Override
	public void callFailOperationCallBack(final MobileError mobileError) {

		LogManager
				.log(Constants.LogLevel.ERROR, TAG, "establish call failed: "
						+ mobileError.getErrorCode() + " desc:"
						+ mobileError.getErrorMessage());
		// The call is ended with code 9906 before the application is told, and the callback runs
		// through the call's thread dispatcher.
		CallState state = new CallState(CallState.Type.ENDED,
				mobileError.getErrorMessage(),
				9906);
		this.call.dispose(state);
		this.call.getThreadDispatcher().dispatchCallback(new Runnable() {
			@Override
			public void run() {
				CallStartOperation.this.call.getCallApplicationListener()
						.establishCallFailed(
								(OutgoingCall) CallStartOperation.this.call,
								mobileError);
			}
		});

	}

}
