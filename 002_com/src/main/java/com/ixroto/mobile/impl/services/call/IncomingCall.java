/*
 * Represents a call offered to this device, built from an IncomingCallNotification that supplies
 * the remote SDP, caller and callee display numbers, caller name and call id. acceptCall,
 * ignoreCall and rejectCall each hand their work to threadDispatcher as a task. Accept and reject
 * queue an operation on operationExecutor, while ignore ends the call itself. Results reach the
 * application listener through threadDispatcher.dispatchCallback. sendRingingFeedback runs on the
 * calling thread and either fails at once or sends a REST request whose handler reports the
 * outcome.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.ICallAcceptOperation;
import com.ixroto.mobile.impl.services.call.operations.ICallRejectOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartAcceptOperation;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * Implements {@link IncomingCallInterface}
 * 
 */
public class IncomingCall extends Call implements IncomingCallInterface {

	private static final String TAG = "IncomingCall";

	private String callerName;
	
	/**
	 * Boxed, so it holds null until assigned; nothing in this class assigns it.
	 */
	public Boolean canBeReject;

	/**
	 * Creates Incoming call.
	 * 
	 * @param callApplicationInterface
	 * @param iNotification
	 */
	public IncomingCall(CallApplicationListener callApplicationInterface, IncomingCallNotification iNotification) {
		super();
		// The WebRTC call is created and tied to this object before the SDP, names, addresses and
		// call id are copied in.
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
		setCallApplicationInterface(callApplicationInterface);
		remoteSDP = iNotification.getSessionParams().getSdp();

		setCallerName(iNotification.getCallNotificationParams().getCallerName());
		setCallerAddress(iNotification.getCallNotificationParams().getCallerDisplayNumber());
		setCalleeAddress(iNotification.getCallNotificationParams().getCalleeDisplayNumber());
		// The call id comes from the session data inside the session params, not from the
		// disposition params.
		setCallId(iNotification.getSessionParams().getSessionData());
	}

	/**
	 * Accepts call
	 * 
	 * @param accept
	 */
	@Override
	public void acceptCall(final boolean accept) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Accepting call " + getCallId());
				additionalInfo("callMetric", "callCreate", System.currentTimeMillis());
				// A non-empty remote SDP is passed to ICallAcceptOperation; null or "" selects
				// SlowStartAcceptOperation, which gets no SDP. The accept flag goes unchanged to
				// either operation.
				if (remoteSDP != null && !(remoteSDP.equals(""))) {
					ICallAcceptOperation operation = new ICallAcceptOperation(IncomingCall.this, remoteSDP, accept);
					operationExecutor.addOperationToQueue(operation);
				} else {
					SlowStartAcceptOperation operation = new SlowStartAcceptOperation(IncomingCall.this, accept);
					operationExecutor.addOperationToQueue(operation);

				}
			}
		});
	}

	/**
	 * Ignores call
	 */
	@Override
	public void ignoreCall() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Ignoring call " + getCallId());
				// Ignoring is allowed only in INITIAL or RINGING: the call is disposed locally
				// with state ENDED and code 9903, no operation is queued, and ignoreSucceed
				// follows.
				if (getCallState().getType() == CallState.Type.INITIAL
						|| getCallState().getType() == CallState.Type.RINGING) {
					final CallState callState = new CallState(CallState.Type.ENDED, "Ignored by local user", 9903);
					dispose(callState);
					threadDispatcher.dispatchCallback(new Runnable() {
						@Override
						public void run() {
							callApplicationInterface.ignoreSucceed(IncomingCall.this);
						}
					});
				} else {
					// Any other state leaves the call untouched and reports error 4005 naming that
					// state.
					final CallState.Type type = getCallState().getType();
					final MobileError error = new MobileError(4005,
												"ignoreCall is not available in call state: " + type);
					threadDispatcher.dispatchCallback(new Runnable() {
						@Override
						public void run() {
							callApplicationInterface.ignoreFailed(IncomingCall.this, error);
						}
					});
				}
			}
		});
	}

	/**
	 * Rejects call
	 */
	@Override
	public void rejectCall() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Rejecting call " + getCallId());
				// No state check happens here; the queued ICallRejectOperation does the work.
				ICallRejectOperation operation = new ICallRejectOperation(IncomingCall.this);
				operationExecutor.addOperationToQueue(operation);
			}
		});
	}

	@Override
	public void sendRingingFeedback() {

		// The check runs on the calling thread rather than through dispatchTask; without
		// RINGING_FEEDBACK among the registered features, the failure callback is dispatched with
		// error 4005 and no request is sent.
		if (!Config.supportedFeatures.getRegisterFeatures()
				.contains(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString())) {
			// ringing feedback is not supported by Spidr. Thus it fails.
			threadDispatcher.dispatchCallback(new Runnable() {
				@Override
				public void run() {
					final MobileError error = new MobileError(4005,
							"Ringing Feedback request could not be sent to SPiDR since it is not supported");
					callApplicationInterface.ringingFeedbackFailed(IncomingCall.this, error);
				}
			});
			return;
		}

		// The metric is recorded only on success, before the success callback is dispatched;
		// failures are logged and passed on with the error unchanged.
		RestResponseHandler handler = new RestResponseHandler("callControlResponse", "Ringing Feedback") {
			@Override
			public void onFinish(RestResponse response) {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Ringing Feedback request sent successfully");
				additionalInfo("callMetric", "ringingFeedBackSent", System.currentTimeMillis());
				threadDispatcher.dispatchCallback(new Runnable() {
					@Override
					public void run() {
						callApplicationInterface.ringingFeedbackSucceeded(IncomingCall.this);
					}
				});
			}

			@Override
			public void onFail(final MobileError error) {
				LogManager.log(Constants.LogLevel.ERROR, TAG,
						"Ringing Feedback request failed. Reason: " + error.getErrorMessage());
				threadDispatcher.dispatchCallback(new Runnable() {
					@Override
					public void run() {
						callApplicationInterface.ringingFeedbackFailed(IncomingCall.this, error);
					}
				});
			}
		};

		RequestAdapterFactory.createRequestAdapter().sendRingingFeedbackRequest(this, handler);
	}

	/**
	 * Get callerName
	 * 
	 * @return caller name
	 */
	@Override
	public String getCallerName() {
		return callerName;
	}

	@Override
	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}
	
	@Override
	public void setId(String id) {
		// Writes the id field inherited from Call directly.
		this.id = id;
		
	}

}
