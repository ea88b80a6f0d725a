/*
 * Joins two existing calls, named by the firstCall and secondCall strings, into a new call
 * session. The constructor starts the whole flow at once: it creates and initializes a WebRTC
 * call, builds an outgoing offer, and sends the local SDP in a join request. The server reply
 * either stores the returned session data as this call's id and reports joinSucceeded, or reports
 * joinFailed. Results reach the listener through callbacks dispatched on the callback thread.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinCall extends Call {

	/**
	 * Identifier strings of the two calls being joined. This class never reads them itself; they
	 * are exposed through the getters.
	 */
	private String firstCall;

	private String secondCall;

	/**
	 * referUrl and fromAddress are only set and read through their accessors; nothing in this
	 * class assigns them.
	 */
	private String referUrl;
	private String fromAddress;
	
	private static final String TAG = "JoinCall";

    /**
     * Because the flow starts inside the constructor, the views and listener are assigned first.
     * initialize passes the views to WebRTC, and callbacks may use the listener before
     * construction returns.
     */
    public JoinCall(String firstCall, String secondCall,
                    VideoView localView, VideoView remoteView,
                    CallApplicationListener listener) {

		this.setFirstCall(firstCall);
		this.setSecondCall(secondCall);
		localVideoView = localView;
		remoteVideoView = remoteView;
		callApplicationInterface = listener;
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
		setCallState(CallState.Type.INITIAL);

		initialize(false);
	}

	/**
	 * The isMedia argument reaches only createOutgoingOffer, and the constructor passes false for
	 * it. webRTCCall.initialize always receives false for both flags.
	 */
	private void initialize(boolean isMedia) {
		webRTCCall.initialize(false, false, localVideoView, remoteVideoView);
		webRTCCall.createOutgoingOffer(true, isMedia, false, new WebRTCHandler() {

			@Override
			public void onSuccess(String localSdp) {
				try {
					sendCallRequestToServer(localSdp, null);
				} catch (MobileException e) {
					// A MobileException from sending the request is routed through onFail, so it
					// reports joinFailed just like a WebRTC failure.
					onFail(
							new MobileError(e.getErrorCode(),e.getMessage())
					);
				}
			}

			@Override
			public void onFail(MobileError mobileError) {
				joinFailed(mobileError);
			}
		});
	}

	@Override
	public void sendCallRequestToServer(String localSDP,
			Map<String, String> parameters) throws MobileException {
		// The state becomes JOINING before the request is sent, including on paths where the reply
		// later fails.
		setCallState(CallState.Type.JOINING);
		RequestAdapterFactory.createRequestAdapter().sendJoinCallRequest(this, localSDP,
				new RestResponseHandler() {

					@Override
					public void onFinish(RestResponse restResponse) {
						// Checks run in order: a non-200 HTTP code, then an empty body, then the
						// JSON status. Each failure stops processing and reports code 4; a
						// transport exception reports code 7.
						if (restResponse.getResponseCode() != 200) {

							joinFailed(new MobileError(4,"Join call failed :: " + restResponse.getReasonPhrase()));
							return;
						}

						if (restResponse.getResponseBody() == null || restResponse.getResponseBody().trim().length() <= 0) {
							joinFailed(new MobileError(4, "Join call failed because of null rest response body"));
							return;
						}

						try {
							JSONObject jsonObject = new JSONObject(restResponse.getResponseBody());
							int statusCode = jsonObject.getJSONObject(
									"callControlResponse").getInt("statusCode");

							// Status 0 means success. callControlResponse.sessionData is set as
							// the call id before joinSucceeded is queued, so the listener sees the
							// new id.
							if (statusCode == 0) {
								String sessionIdString = jsonObject
										.getJSONObject("callControlResponse")
										.getString("sessionData");
								setCallId(sessionIdString);

								joinSucceeded();
							} else {
								joinFailed(new MobileError(4,
										"Join call failed"));
							}
						} catch (JSONException e) {
							joinFailed(new MobileError(4,
									"Join call failed: " + e.getMessage()));
						}

					}

					@Override
					public void onException(Exception exception) {
						joinFailed(new MobileError(7,
										"Join call failed : " +
												exception.getLocalizedMessage()));
					}
				});

	}

	private void joinSucceeded() {
		threadDispatcher.dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				getCallApplicationInterface().joinSucceeded(JoinCall.this);
			}
		});
	}

	private void joinFailed(final MobileError mobileError) {
		threadDispatcher.dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				callApplicationInterface.joinFailed(JoinCall.this, mobileError);
			}
		});
	}

	public String getFirstCall() {
		return firstCall;
	}

	public void setFirstCall(String firstCall) {
		this.firstCall = firstCall;
	}

	public String getSecondCall() {
		return secondCall;
	}

	public void setSecondCall(String secondCall) {
		this.secondCall = secondCall;
	}

	public String getReferUrl() {
		return referUrl;
	}

	public void setReferUrl(String referUrl) {
		this.referUrl = referUrl;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
}
