/*
 * Drives the callee side of a call offered by the server. The constructor stores the remote SDP
 * and call id, and the app then accepts, ignores or rejects the call. Accepting runs on the task
 * thread: it moves the state to ANSWERING, feeds the remote offer to a new WebRTC call, and sends
 * the resulting local SDP to the server, whose reply decides whether the state becomes IN_CALL or
 * the call is disposed. Ignoring ends and disposes the call locally with no server request.
 * Rejecting ends and disposes it first and then tells the server. Each outcome reaches the app
 * through callbacks dispatched on the callback thread.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingCall extends Call implements IncomingCallInterface {


	private static final String TAG = "IncomingCall";
	private String callerName;

	/**
	 * The WebRTC call is created here but not initialized; initialization waits for acceptCall,
	 * when the media choice is known. The state starts at INITIAL.
	 */
	public IncomingCall(String callId, String remoteSDP, CallApplicationListener callApplicationListener) {
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
		setCallApplicationInterface(callApplicationListener);
		this.remoteSDP = remoteSDP;
		setCallState(CallState.Type.INITIAL);
		setCallId(callId);
	}

	@Override
	public void acceptCall(final boolean isMedia) {
		// Video can be answered only when the offer allows receiving video. Otherwise the call
		// fails with error code 6 before any work is queued, and acceptCallFailed disposes it.
		if (isMedia && !canReceiveVideo()) {
			acceptCallFailed(
					new MobileError(
							6,
							"Audio only call cannot be answered with video."));
			return;
		}
		// The state change and WebRTC work run on the task thread, so acceptCall returns at once
		// and results arrive later through the listener.
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				setCallState(CallState.Type.ANSWERING);
				createWebRTCIncomingCall(isMedia);
			}
		});
	}

	@Override
	public void ignoreCall() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				// 9903: ended reason code for a call ignored by the local user
				setCallState(CallState.Type.ENDED,
						"Ignored by local user",
						9903);
				dispose();
			}
		});
		// The success callback is queued straight after the ending task, without waiting for that
		// task to run.
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.ignoreSucceed(IncomingCall.this);
			}

		});
	}

	@Override
	public void rejectCall() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				sendRejectCallRequestToServer();
			}
		});
	}

	/**
	 * The second initialize flag is the negation of canReceiveVideo, so an offer without video
	 * passes true. The remote SDP is answered rather than a new offer being created. On success
	 * the local answer SDP goes to the server; a MobileException from that step and a WebRTC
	 * failure both end in acceptCallFailed.
	 */
	protected void createWebRTCIncomingCall(final boolean isMedia) {
		webRTCCall.initialize(isMedia, !canReceiveVideo(), localVideoView,
				remoteVideoView);
		webRTCCall.incomingOffer(remoteSDP, new WebRTCHandler() {

			@Override
			public void onSuccess(String localSdp) {
				try {
					sendCallRequestToServer(localSdp, null);
				} catch (MobileException e) {
					acceptCallFailed(
							new MobileError(e)
					);
				}
			}

			@Override
			public void onFail(MobileError mobileError) {
				acceptCallFailed(mobileError);
			}
		});
	}

	@Override
	public void sendCallRequestToServer(String localSDP,
			Map<String, String> parameters) throws MobileException {

		// Answering needs the id given to the constructor. Without it the call fails with code 7
		// and is disposed without sending a request.
		if (getCallId() == null) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Call ID is NULL! Answer can't be done.");
			acceptCallFailed(
					new MobileError(7,
							"Call ID is NULL! Answer can't be done")
			);
			return;
		}

		RequestAdapterFactory.createRequestAdapter().sendAcceptCallRequest(this, localSDP,
				new RestResponseHandler() {

					@Override
					public void onFinish(final RestResponse restResponse) {
						// A body that is null, empty or only spaces counts as a failure with code
						// 4. Otherwise the body is parsed into CallControlWrapper, and
						// callControlErrorCheck checks both the HTTP code and the server status
						// code. Any MobileException it throws becomes a failure that carries its
						// code and message.
						if (restResponse.getResponseBody() != null
								&& restResponse.getResponseBody().trim().length()>0) {
							CallControlWrapper callControlWrapper = JsonParser
									.getFromJSON(
											restResponse.getResponseBody(),
											CallControlWrapper.class);
							int serverCode = callControlWrapper
									.getCallControlResponse().getStatusCode();

							try {
								callControlErrorCheck(restResponse.getResponseCode(),serverCode);
								acceptCallSucceeded();
							} catch (MobileException e) {
								acceptCallFailed(
										new MobileError(e.getErrorCode(),e.getLocalizedMessage())
								);
							}


						} else {
							acceptCallFailed(
									new MobileError(4,"Answer call failed because of null rest response body")
							);
						}
					}

					@Override
					public void onException(Exception e) {
						acceptCallFailed(new MobileError(7,e.getLocalizedMessage()) );
					}
				});
	}

	/**
	 * The state becomes IN_CALL on the current thread before the success callback is queued.
	 */
	private void acceptCallSucceeded() {
		setCallState(CallState.Type.IN_CALL);
		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {
				callApplicationInterface.acceptCallSucceed(IncomingCall.this);
			}
		}, this);
	}

	/**
	 * The call is disposed right after the failure callback is queued, so every failed accept
	 * leaves the call unusable.
	 */
	protected void acceptCallFailed(final MobileError mobileError) {
		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {
				callApplicationInterface.acceptCallFailed(IncomingCall.this,
						mobileError);

			}
		}, this);
		dispose();
	}

	/**
	 * The call is ENDED and disposed before the request goes out, so the local state does not wait
	 * on the server's answer; the reply only chooses which callback the app receives.
	 */
	private void sendRejectCallRequestToServer() {
		// 9902: ended reason code for a call rejected by the local user
		setCallState(CallState.Type.ENDED, "Rejected by local user", 9902);
		dispose();

		RequestAdapterFactory.createRequestAdapter().sendRejectCallRequest(this,
				new RestResponseHandler() {
					@Override
					public void onFinish(RestResponse restResponse) {

						// Success needs HTTP 200 and a callDispositionResponse.statusCode of 0. A
						// non-zero status or a non-200 code gives error code 3, a body that does
						// not parse as JSON gives 10, and a transport exception gives 4.
						if (restResponse.getResponseCode() == 200) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(
										restResponse.getResponseBody());
								int dispositioncode = jsonObject
										.getJSONObject(
												"callDispositionResponse")
												.getInt("statusCode");
								if (dispositioncode == 0) {
									rejectCallSucceeded();
									LogManager.log(Constants.LogLevel.INFO, "IncomingCall", "Call was rejected");
								} else {
									LogManager.log(Constants.LogLevel.ERROR, "IncomingCall", "Reject call failed with disposition status " + dispositioncode);
									rejectCallFailed(new MobileError(
											new MobileException(3, "Cannot reject call !!")));
								}
							} catch (JSONException e) {
								LogManager.log(Constants.LogLevel.ERROR, "IncomingCall", "Error occurred while creating JSON :: " + e.getMessage());
								rejectCallFailed(new MobileError(
										10,
										e.getMessage()));
							}
						} else {
							LogManager.log(Constants.LogLevel.ERROR, "IncomingCall", "Bad request while rejecting call " + restResponse.getResponseCode());
							rejectCallFailed(new MobileError(
									new MobileException(3, "Cannot reject call !!")));

						}
					}

					@Override
					public void onException(Exception exception) {
						LogManager.log(Constants.LogLevel.ERROR, "IncomingCall", "Error occurred while rejecting call " +
								exception.getMessage());
						rejectCallFailed(new MobileError(
								4,
								exception.getMessage()));
					}
				});
	}

	private void rejectCallFailed(final MobileError mobileError) {
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.rejectCallFailed(IncomingCall.this,
						mobileError);
			}
		});
	}

	private void rejectCallSucceeded() {
		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {
				callApplicationInterface.rejectCallSuccedded(IncomingCall.this);
			}
		});
	}

	@Override
	public String getCallerName() {
		return callerName;
	}

	@Override
	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

}
