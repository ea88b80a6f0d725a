/*
 * Routes each notification by its "eventType" string to the call it concerns, which is found in
 * the call service by the session-data value the notification carries. A "call" event builds an
 * IncomingCall, or a SlowStartCall when no SDP came with it, adds it to the active calls, marks it
 * RINGING and passes the listener callback to the thread dispatcher. Update events run remote
 * offer or answer operations. Cancel, end, ringing and session events change the call's state, run
 * operation callbacks or dispose the call. Registration results go to the first active call, and
 * unregister results go to the call service.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.IncomingCallNotification;
import com.ixroto.mobile.impl.services.call.SlowStartCall;
import com.ixroto.mobile.impl.services.call.models.CallCancelNotification;
import com.ixroto.mobile.impl.services.call.models.CallEndNotification;
import com.ixroto.mobile.impl.services.call.models.CallRingNotification;
import com.ixroto.mobile.impl.services.call.models.CallSessionNotification;
import com.ixroto.mobile.impl.services.call.models.CallUpdateNotification;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;
import com.ixroto.mobile.impl.services.call.operations.RemoteAnswerOperation;
import com.ixroto.mobile.impl.services.call.operations.RemoteOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartRemoteOfferOperation;

/**
 * Handles call related event notifications and dispatches them to the matching calls.
 */
public class CallMessageReceiver extends MessageReceiver{

	/**
	 * Tag passed to every LogManager call in this class.
	 */
	private final static String TAG = "CallMessageReceiver";
	/**
	 * Taken once in the constructor and used only to deliver the incomingCall callback.
	 */
	private CallServiceThreadDispatcher threadDispatcher;

	public CallMessageReceiver(String topicName) {
		super(topicName);
		threadDispatcher = CallServiceThreadDispatcher.getInstance();
	}

	@Override
	public void handleNotification(NotificationData notificationData) {

		// Looked up again for each notification through createCallService, which a subclass can
		// override.
		final CallServiceBase callService = createCallService();
		final CallApplicationListener callApplicationListener = callService.getCallApplicationInterface();

		// Without a listener every event is dropped here, including registration and unregister
		// results.
		if (callApplicationListener == null) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "CallService Listener was not set correctly!!");
			return;
		}

		LogManager.log(Constants.LogLevel.TRACE, TAG, "Started handleNotification");

		// A null or unrecognised type matches no branch and is only logged as an error by the
		// final else.
		String type = notificationData.getDataString("eventType");
		LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is "+ type);

		if ("call".equals(type)) {
			LogManager.log(Constants.LogLevel.INFO,TAG, "Call event received");
			/*
			 * This is a new call notification
			 */
			IncomingCallNotification call = new IncomingCallNotification(notificationData);
			// The session-data value is the key for getCall; if a call with this key already
			// exists, a repeated "call" notification returns here, so the call is not created
			// twice.
			String sessionDataValue = call.getSessionParams().getSessionData();
			if ( callService.getCall(sessionDataValue) != null ){
				// log event
				LogManager.log(Constants.LogLevel.INFO, TAG, "Ignored iterated incoming call notification with callId : " + sessionDataValue);
				// This event is redundant, ignore
				return;
			}
			String remoteSDP = call.getSessionParams().getSdp();
			LogManager.log(Constants.LogLevel.INFO,TAG, "remoteSDP is : "+remoteSDP);
			String callerName = call.getCallNotificationParams().getCallerName();
			String callerAddress = call.getCallNotificationParams().getCallerDisplayNumber();
			String calleeAddress = call.getCallNotificationParams().getCalleeDisplayNumber();
			IncomingCall finalCall;
			// A null SDP selects a SlowStartCall, which is still given the null remoteSDP.
			if(remoteSDP == null) {
				// no remote SDP: slow start call
				LogManager.log(Constants.LogLevel.INFO, TAG, "slowStart call received");
				finalCall = new SlowStartCall(sessionDataValue, remoteSDP, callApplicationListener);
			} else {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Incoming Call remote sdp is " + remoteSDP);
				finalCall = new IncomingCall(sessionDataValue, remoteSDP, callApplicationListener);
			}

			LogManager.log(Constants.LogLevel.TRACE, TAG, "Incoming call :: caller name = " + callerName);
			finalCall.setCallerName(callerName);
			finalCall.setCallerAddress(callerAddress);
			finalCall.setCalleeAddress(calleeAddress);
			// The call is added to the active calls and set to RINGING before the listener task is
			// dispatched.
			callService.getActiveCalls().add(finalCall);
			// A final copy is needed because the anonymous Runnable can only capture final locals.
			final IncomingCall incomingCall = finalCall;
			// The listener is invoked through the dispatcher rather than directly; the RINGING
			// state is set on this thread before the task is handed over.
			finalCall.setCallState(CallState.Type.RINGING);
			threadDispatcher.dispatchNotification(new Runnable() {
				@Override
				public void run() {
					callApplicationListener.incomingCall(incomingCall);
				}
			});
		}  else if("respondCallUpdate".equals(type)) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "respondCallUpdate event received");

			CallUpdateNotification callUpdateNotification = new CallUpdateNotification(notificationData);
			String remoteSDP = callUpdateNotification.getSessionParams().getSdp();
			String callDataValue = callUpdateNotification.getSessionParams().getSessionData();
			LogManager.log(Constants.LogLevel.INFO, TAG, "Respond call update remote sdp is " + remoteSDP);

			Call currentCall = callService.getCall(callDataValue);
			if (currentCall != null) {
				// If the executor is idle the answer is applied at once; otherwise it is stored on
				// the executor with setRemoteAnswer.
				if(currentCall.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE) {
					RemoteAnswerOperation remoteAnswerOperation = new RemoteAnswerOperation(currentCall);
					// Target state: a call in DIALING, RINGING or ANSWERING moves to IN_CALL, and
					// any other state is kept. For example, RINGING becomes IN_CALL, while
					// SESSION_PROGRESS stays SESSION_PROGRESS.
					remoteAnswerOperation.execute(remoteSDP, false, currentCall.getCallState().getType() != CallState.Type.DIALING
							&& currentCall.getCallState().getType() != CallState.Type.RINGING
							&& currentCall.getCallState().getType() != CallState.Type.ANSWERING
							? currentCall.getCallState().getType() : CallState.Type.IN_CALL);
				} else {
					currentCall.getOperationExecutor().setRemoteAnswer(remoteSDP);
				}
			}
		}  else if("startCallUpdate".equals(type)) {
		    LogManager.log(Constants.LogLevel.INFO, TAG, "startCallUpdate event received");

			CallUpdateNotification callUpdateNotification = new CallUpdateNotification(notificationData);
			String remoteSDP = callUpdateNotification.getSessionParams().getSdp();
			String callDataValue = callUpdateNotification.getSessionParams().getSessionData();
			LogManager.log(Constants.LogLevel.INFO, TAG, "Start call update remote sdp is " + remoteSDP);

			Call currentCall = callService.getCall(callDataValue);
			// An update for an unknown session-data value is ignored without logging.
			if (currentCall != null) {
				// create offer operation
				RemoteOfferOperation remoteOfferOperation = (null == remoteSDP
						? new SlowStartRemoteOfferOperation(currentCall)
						: new RemoteOfferOperation(currentCall));
				// An invalid offer is rejected to the server and never executed.
				if ( ! remoteOfferOperation.isValidOperation() ) {
					remoteOfferOperation.sendRejectRequestToServer();
					return;
				}
				remoteOfferOperation.execute(remoteSDP);
			}
		}else if ("callCancel".equals(type)) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "cancelCall event received");

			CallCancelNotification callCancelNotification = new CallCancelNotification(notificationData);
			String callDataValue = callCancelNotification.getSessionParams().getSessionData();
			Call call = callService.getCall(callDataValue);

			/* Set state and notify UI */
			if (call != null && call.getCallState().getType() == CallState.Type.RINGING) {
				call.setCallState(CallState.Type.ENDED, "Responded from another device",9904);
				call.dispose();
			}
		} else if ("callEnd".equals(type)) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "endCall event received");

			CallEndNotification callEndNotification = new CallEndNotification(notificationData);
			String callDataValue = callEndNotification.getSessionParams().getSessionData();
			String reasonText = callEndNotification.getSessionParams().getReasonText();
			String reasonCode = callEndNotification.getSessionParams().getStatusCode();
			Call call = callService.getCall(callDataValue);
			if(call != null) {
				// ENDED is set first with the server's reason text and status code. If an
				// operation is still running, disposal is deferred by setting endCallAfterFinish;
				// otherwise the call is disposed now.
				call.setCallState(CallState.Type.ENDED, reasonText, reasonCode);
				// if idle dispose the call
				if(call.getOperationExecutor().getExecuterState() != ExecutorStates.IDLE) {
					call.getOperationExecutor().endCallAfterFinish = true;
				} else {
					call.dispose();
				}
			}
		}  else if ("ringing".equals(type)) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "ringing event received");

			CallRingNotification callRingingNotification = new CallRingNotification(notificationData);
			String callDataValue = callRingingNotification.getSessionParams().getSessionData();
			Call call = callService.getCall(callDataValue);

			// Only DIALING or SESSION_PROGRESS moves to RINGING, so a repeated ringing event on a
			// call that is already RINGING has no effect.
			if (call != null && ((call.getCallState().getType() == CallState.Type.DIALING) ||
					(call.getCallState().getType() == CallState.Type.SESSION_PROGRESS))) {
				call.setCallState(CallState.Type.RINGING);
			}
		} else if ("sessionComplete".equals(type)) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "session complete event received");

			CallSessionNotification callSessionNotification = new CallSessionNotification(notificationData);
			String callDataValue = callSessionNotification.getSessionParams().getSessionData();
			Call call = callService.getCall(callDataValue);
			if (call != null) {
				// The active local offer, if there is one, gets its success callback before the
				// call is disposed; the call is disposed either way.
				if (call.getOperationExecutor().getActiveLocalOfferOperation() != null) {
					call.getOperationExecutor().getActiveLocalOfferOperation().callSuccessOperationCallBack();
				}
				call.dispose();
			}
		} else if ("sessionFail".equals(type)) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "session fail event received");

			CallSessionNotification callSessionNotification = new CallSessionNotification(notificationData);
			String callDataValue = callSessionNotification.getSessionParams().getSessionData();
			Call call = callService.getCall(callDataValue);
			if (call != null) {
				// The active local offer, if any, gets its fail callback with null; unlike
				// sessionComplete, the call is not disposed here.
				if (call.getOperationExecutor().getActiveLocalOfferOperation() != null) {
					call.getOperationExecutor().getActiveLocalOfferOperation().callFailOperationCallBack(null);
				}
			}
		} else if("sessionProgress".equals(type)) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "session progress event received");

			CallSessionNotification callSessionNotification = new CallSessionNotification(notificationData);
			String callDataValue = callSessionNotification.getSessionParams().getSessionData();
			Call call = callService.getCall(callDataValue);
			if (call != null){
				String remoteSdp = callSessionNotification.getSessionParams().getSdp();
				// Progress without SDP leaves the call as it is; with SDP, the answer is applied
				// with SESSION_PROGRESS as the target state.
				if (remoteSdp != null) {
					new RemoteAnswerOperation(call).execute(remoteSdp, true, CallState.Type.SESSION_PROGRESS);
				}
			}
		} else if( "registerFailure".equals(type) ){
			// Both registration results go to the first active call; see getActiveAnonymousCall.
			getActiveAnonymousCall(callService).registrationFailed();
		} else if( "registerSuccess".equals(type) ){
			getActiveAnonymousCall(callService).registrationSucceeded();
		} else if ( "unregisterFailure".equals(type)){
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unregister Failed");
			callService.unregisterFailed();
		} else if ( "unregisterSuccess".equals(type)){
			LogManager.log(Constants.LogLevel.INFO, TAG, "Unregister Succeeded");
			callService.unregisterSucceeded();
		} else {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unknown event type!!");
		}
	}

	/**
	 * Creates a CallService using CallServiceProvider
	 * @return the call service
	 */
	protected CallServiceBase createCallService(){
		return CallServiceProvider.createCallService();
	}

	protected WebRTCCallManager getWebRTCCallManager(){
		return WebRTCCallManager.getInstance();
	}

	/**
	 * Requires the active call list to be non-empty with an AnonymousCall at index 0. An empty
	 * list throws IndexOutOfBoundsException, and another call type throws ClassCastException.
	 */
	protected AnonymousCall getActiveAnonymousCall(CallServiceBase callServiceBase){
		return (AnonymousCall)callServiceBase.getActiveCalls().get(0);
	}

}
