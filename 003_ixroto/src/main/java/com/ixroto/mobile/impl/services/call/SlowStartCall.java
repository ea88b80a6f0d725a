/*
 * Answers an incoming call in slow-start style: the local WebRTC side creates a fresh offer with
 * createOutgoingOffer, and that SDP is sent to the server as the payload of a call-answer request.
 * Control runs from createWebRTCIncomingCall to the offer callback, then to
 * sendCallRequestToServer, then to the REST response handler, and ends in
 * acceptSlowStartCallSucceeded or in the parent's acceptCallFailed. Every failure on the way is
 * reported through acceptCallFailed rather than thrown to the caller: a failed offer, a missing
 * call ID, an empty response body, a bad status or a transport exception.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapter;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;

import java.util.Map;

/**
 * Class represents a slow-start call
 *
 */

public class SlowStartCall extends IncomingCall {

	private final String TAG = "slowStartCAll";
	
	/**
	 * Constructor to create slow-start call
	 * 
	 * @param callId : id of the call
	 * @param remoteSDP : Contains media information
	 * @param applicationListener : call listener
	 */
	public SlowStartCall(String callId, String remoteSDP, CallApplicationListener applicationListener) {
		super(callId, remoteSDP, applicationListener);
	}

	@Override
	protected void createWebRTCIncomingCall(boolean videoEnabled) {
		// Initialization runs first, so the offer below is built on a connection set up with the
		// same video flag and the same local and remote views.
		webRTCCall.initialize(videoEnabled, false, localVideoView, remoteVideoView);
		webRTCCall.createOutgoingOffer(true, videoEnabled, false, new WebRTCHandler() {

			@Override
			public void onSuccess(String sdp) {
				try {
					// No custom parameters are passed for an answer. A MobileException thrown here
					// becomes an accept failure instead of escaping the WebRTC callback.
					sendCallRequestToServer(sdp, null);
				} catch (MobileException e) {
					acceptCallFailed(new MobileError(e));
				}
			}

			@Override
			public void onFail(MobileError error) {
				acceptCallFailed(error);
			}
		});
	}


	/**
	 * This method prepares the server request
	 * @throws MobileException 
	 */
	@Override
	public void sendCallRequestToServer(String sdp, Map<String, String> customParameters) throws MobileException {
		
		// Without an ID the accept URL cannot name the session, so the answer is abandoned before
		// any request is built.
		if (getCallId() == null) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "Call ID is null!, Answer can't be done");
			acceptCallFailed(new MobileError(7,
					"Call ID is null, Answer can't be done"));
			return;
		}
		
		// A new adapter is chosen for each request, so the backend that receives the answer
		// follows the configuration in force at this moment.
		RequestAdapter requestAdapter = RequestAdapterFactory.createRequestAdapter();
		requestAdapter.sendAcceptCallRequest(this, sdp, new RestResponseHandler() {
			
			@Override
			public void onFinish(RestResponse restResponse) {
				
				// A null, empty or whitespace-only body counts as a failure even when the HTTP
				// code is good, because the call-control status code can only be read from the
				// parsed body.
				if (restResponse.getResponseBody() != null && restResponse.getResponseBody().trim().length() > 0 ) {
					CallControlWrapper responseWrapper = JsonParser.getFromJSON(restResponse.getResponseBody(), CallControlWrapper.class);
					int statusCode = responseWrapper.getCallControlResponse().getStatusCode();
					
					try {
						// Both the HTTP response code and the body's call-control status must pass
						// the parent's check, and only then is success reported.
						callControlErrorCheck(restResponse.getResponseCode(), statusCode);
						acceptSlowStartCallSucceeded();
					} catch (MobileException e) {
						acceptCallFailed(new MobileError(e.getErrorCode(), e.getLocalizedMessage()));
					}
				} else {
					acceptCallFailed(new MobileError(4, 
					"Answer call failed because of null rest response body"));
				}

			}
			
			@Override
			public void onException(Exception exception) {
				acceptCallFailed(new MobileError(7,
						exception.getLocalizedMessage()));
				
			}
		});
	}
	
	private void acceptSlowStartCallSucceeded() {
		// The success callback is posted through the thread dispatcher rather than invoked
		// directly from the response handler.
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.acceptCallSucceed(SlowStartCall.this);
			}
		}, this);
	}

}
