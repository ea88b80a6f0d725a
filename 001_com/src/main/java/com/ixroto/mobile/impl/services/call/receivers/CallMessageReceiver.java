/*
 * Routes call-signalling notifications by their "eventType" string to the call service, the
 * matching Call and that call's operation executor. Most events carry a session ID in their
 * session params, and that ID is used to look up the call. When no call matches, most branches
 * only log or skip the event; callEnd instead blacklists the ID. Incoming calls are built,
 * registered and set to RINGING here, and the application listener is told about them through the
 * shared thread dispatcher. Most other events either change a call's state directly or queue an
 * operation (answer, remote offer, session progress, update, end) on the call's executor.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.IncomingCallNotification;
import com.ixroto.mobile.impl.services.call.models.CallCancelNotification;
import com.ixroto.mobile.impl.services.call.models.CallEndNotification;
import com.ixroto.mobile.impl.services.call.models.CallRingNotification;
import com.ixroto.mobile.impl.services.call.models.CallSessionNotification;
import com.ixroto.mobile.impl.services.call.models.CallUpdateNotification;
import com.ixroto.mobile.impl.services.call.operations.AnswerOperation;
import com.ixroto.mobile.impl.services.call.operations.CallUpdateOperation;
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;
import com.ixroto.mobile.impl.services.call.operations.RemoteOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.SessionProgressOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartRemoteOfferOperation;

import java.util.Iterator;

/**
 *  Handles call related notifications and drives the matching calls and their operations.
 *
 */
public class CallMessageReceiver extends MessageReceiver {
	private static final String TAG = "CallMessageReceiver";
    /**
     * The shared dispatcher instance is fetched once per receiver and is used only to post the
     * incoming-call callback.
     */
    private CallServiceThreadDispatcher mThreadDispatcher = CallServiceThreadDispatcher.getInstance();

	public CallMessageReceiver(String topicName) {
		super(topicName);
	}

	@Override
    public void handleNotification(NotificationData notifyData) {

        final CallServiceBase callService = createCallService();
        final CallApplicationListener callServiceListener = callService.getCallApplicationInterface();
		// Without an application listener nothing could be reported, so every event is dropped
		// with an error log before its type is even read.
		if(null == callServiceListener)
		{
			LogManager.log(LogLevel.ERROR, TAG, "CallService Listener was not set correctly!!");
			return;
		}

		LogManager.log(LogLevel.TRACE, TAG, "Started handleNotification");
		String eventType = notifyData.getDataString("eventType");
		LogManager.log(LogLevel.INFO, TAG, "Event Type is " + eventType);

		if ("call".equals(eventType)) {
			LogManager.log(LogLevel.INFO, TAG,  "Call event received");

            IncomingCallNotification call = new IncomingCallNotification(notifyData);
            final String callId = call.getSessionParams().getSessionData();
            // A repeated "call" notification for an ID the service already holds is ignored, so
            // the same incoming call is never added or announced twice.
            Call existingCall = callService.getCall(callId);
            if(existingCall != null)
            {
                LogManager.log(LogLevel.INFO, TAG, "Ignored iterated incoming call notification with callId : " + callId);
                return;
            }
            String sdp = call.getSessionParams().getSdp();

            String callerName = call.getCallNotificationParams().getCallerName();
            String callerAddress = call.getCallNotificationParams().getCallerDisplayNumber();
            String calleeAddress = call.getCallNotificationParams().getCalleeDisplayNumber();
            LogManager.log(LogLevel.TRACE, TAG, "Incoming call caller name is " + callerName);
            LogManager.log(LogLevel.TRACE, TAG, "Incoming call caller address is " + callerAddress);
            LogManager.log(LogLevel.TRACE, TAG, "Incoming call callee address is " + calleeAddress);
            LogManager.log(LogLevel.INFO, TAG, "Incoming Call remote sdp is " + sdp);

            final IncomingCall incomingCall = new IncomingCall(callId , sdp, callServiceListener);
            incomingCall.setCallerName(callerName);
            incomingCall.setCallerAddress(callerAddress);
            incomingCall.setCalleeAddress(calleeAddress);
            // Rejection is allowed only when the disposition actions include "reject".
            incomingCall.canBeReject = call.getCallDispositionParams().getActions().contains("reject");
			// Registering the call before it enters RINGING lets later notifications for this ID,
			// such as callCancel or callEnd, find it.
			callService.addCall(incomingCall);
            // RINGING is set before the listener callback is handed to the dispatcher, so an answer
            // made there is not put back to RINGING. callCancel ends a call only while it is in RINGING.
            incomingCall.setCallState(CallState.Type.RINGING);

            // The listener callback is handed to the dispatcher instead of being called directly
            // from this handler.
            mThreadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    callServiceListener.incomingCall(incomingCall);
                }
            });

		} else if ("respondCallUpdate".equals(eventType)) {
			LogManager.log(LogLevel.INFO, TAG, "respondCallUpdate event received");

            CallUpdateNotification callUpdate = new CallUpdateNotification(notifyData);
            final String sdp = callUpdate.getSessionParams().getSdp();
            final String callId = callUpdate.getSessionParams().getSessionData();

            LogManager.log(LogLevel.INFO, TAG, "Respond call update remote sdp is " + sdp);

			Call call = callService.getCall(callId);
			if (call != null) {
                // For a known call, the caller and callee addresses are refreshed from
                // callNotificationParams on every respond call update, whatever state the executor
                // is in.
                String callerAddres = notifyData.getSubDataString("callNotificationParams", "callerDisplayNumber");
                String calleeAddress = notifyData.getSubDataString("callNotificationParams", "calleeDisplayNumber");
                LogManager.log(LogLevel.TRACE, TAG, eventType + " , Incoming call caller address is: " + callerAddres);
                LogManager.log(LogLevel.TRACE, TAG, eventType + " , Incoming call callee address is: " + calleeAddress);

                call.setCallerAddress(callerAddres);
                call.setCalleeAddress(calleeAddress);

				// How the response is used depends on the executor. While it waits for a
				// call-update response, a status of "200" or "0" delivers the SDP as the remote
				// answer, and any other code fails the pending operation. When it is idle, the SDP
				// is queued as an AnswerOperation. In any other state only an error status has an
				// effect.
				if (call.getOperationExecutor().getExecuterState() == ExecutorStates.WAITING_RESPOND_CALL_UPDATE) {
                    if (!callUpdate.getSessionParams().getStatusCode().equals("200")
                            && !callUpdate.getSessionParams().getStatusCode().equals("0")) {

                        // The status code is parsed as an integer: for example, "486" becomes
                        // error code 486, with the reason text and the retry-after value copied
                        // across. A non-numeric code throws NumberFormatException out of the
                        // handler.
                        MobileError error = new MobileError(Integer.parseInt(callUpdate.getSessionParams().getStatusCode()), callUpdate.getSessionParams().getReasonText());
                        error.retryAfter = callUpdate.getSessionParams().getRetryAfter();
                        	call.getOperationExecutor().finishOperationWithError(error);
                    }
                    else
                        call.getOperationExecutor().setRemoteAnswer(sdp);
				} else if (call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE) {
					AnswerOperation operation = new AnswerOperation(call, sdp);
					call.getOperationExecutor().addOperationToQueue(operation);
				} else {
                    // In any state other than waiting or idle, a success status is dropped, and
                    // only an error status reaches finishOperationWithError.
                    if (!callUpdate.getSessionParams().getStatusCode().equals("200")
                             && !callUpdate.getSessionParams().getStatusCode().equals("0")) {

                        MobileError error = new MobileError(Integer.parseInt(callUpdate.getSessionParams().getStatusCode()), callUpdate.getSessionParams().getReasonText());
                        error.retryAfter = callUpdate.getSessionParams().getRetryAfter();
                        	call.getOperationExecutor().finishOperationWithError(error);
                    }
                }
			} else {
                LogManager.log(LogLevel.WARNING, TAG, "Call is not found for respond call update ID " + callId);
            }
		} else if ("startCallUpdate".equals(eventType)) {

			LogManager.log(LogLevel.INFO, TAG, "startCallUpdate event received");
            CallUpdateNotification callUpdate = new CallUpdateNotification(notifyData);
            String sdp = callUpdate.getSessionParams().getSdp();
            String callId = callUpdate.getSessionParams().getSessionData();
			LogManager.log(LogLevel.INFO, TAG, "Start call update remote sdp is " + sdp);

			Call call = callService.getCall(callId);
			if (call != null) {

                // An offer that carries SDP is queued with the notification's event ID. An empty
                // or null SDP queues a slow-start offer instead, built from the call alone.
                if(sdp != null && sdp.length() != 0)
                {
				RemoteOfferOperation operation = new RemoteOfferOperation(call, sdp, callUpdate.getEventId());
				call.getOperationExecutor().addOperationToQueue(operation);
                }
                else
                {
                    SlowStartRemoteOfferOperation slowStart = new SlowStartRemoteOfferOperation(call);
                    call.getOperationExecutor().addOperationToQueue(slowStart);
                }
			} else {
				LogManager.log(LogLevel.WARNING, TAG, "Call is not found for start call update ID " + callId);
            }
		} else if ("callCancel".equals(eventType)) {

			LogManager.log(LogLevel.INFO, TAG, "cancelCall event received");
			CallCancelNotification call = new CallCancelNotification(notifyData);

			String callId = call.getSessionParams().getSessionData();
			Call callToCancel = callService.getCall(callId);
			// A cancel ends only a call that is still RINGING; an answered or ended call is left
			// alone, and unknown IDs are ignored. Code 9904 marks the call as answered elsewhere,
			// and the call is ended and disposed at once rather than through the executor.
			if (callToCancel != null
			        && callToCancel.getCallState().getType() == CallState.Type.RINGING) {
				callToCancel.setCallState(CallState.Type.ENDED, "Responded from another device", 9904);
				callToCancel.dispose();
			}

		} else if ("callEnd".equals(eventType)) {
			LogManager.log(LogLevel.INFO, TAG, "endCall event received");
            CallEndNotification endCallNot = new CallEndNotification(notifyData);
            final String callId = endCallNot.getSessionParams().getSessionData();
            String reasonText ;
         // The defaults of code 9900 and "Reason not provided" apply when the status code or the
         // reason text is the empty string. For example, status "" with reason "Busy" gives ENDED,
         // "Busy", 9900, and status "603" with reason "" gives ENDED, "Reason not provided", 603.
         int errorCode = 9900;

			Call call = callService.getCall(callId);
			if (call != null) {
                 reasonText = "Reason not provided";


                if(!endCallNot.getSessionParams().getReasonText().equals(""))
                    reasonText = endCallNot.getSessionParams().getReasonText();

                if(!endCallNot.getSessionParams().getStatusCode().equals(""))
                    errorCode = Integer.parseInt(endCallNot.getSessionParams().getStatusCode());

                CallState callState = new CallState(CallState.Type.ENDED, reasonText, errorCode);
				// Unlike callCancel, the end is queued on the call's executor rather than set
				// directly; the false flag is passed unchanged to EndCallOperation.
				EndCallOperation operation = new EndCallOperation(call, callState, false);
				call.getOperationExecutor().addOperationToQueue(operation);
			}
            else
            {
                // The call is not known to the call service yet, so its ID is blacklisted.
                CallService.getInstance().addBlacklist(callId);
            }

		} else if ("ringing".equals(eventType)) {
			LogManager.log(LogLevel.INFO, TAG, "ringing event received");

            CallRingNotification ring = new CallRingNotification(notifyData);
            final String callId = ring.getSessionParams().getSessionData();

			Call ringingCall = callService.getCall(callId);
			// Ringing advances only calls in DIALING or SESSION_PROGRESS. A second ringing event
			// for a call already in RINGING, or one that arrives after the call is answered or
			// ended, changes nothing.
			if (ringingCall != null
			        && ((ringingCall.getCallState().getType() == CallState.Type.DIALING) 
			        || ringingCall.getCallState().getType() == CallState.Type.SESSION_PROGRESS))
			{
				ringingCall.setCallState(CallState.Type.RINGING);
			} 

		}
        else if ("sessionComplete".equals(eventType))
        {
            LogManager.log(LogLevel.INFO, TAG, "session complete event received");


            CallSessionNotification sessionNot = new CallSessionNotification(notifyData);
            String id = sessionNot.getSessionParams().getSessionData();

            Call call = callService.getCall(id);
            if (call != null) {


                // Any pending executor operation is finished with a null error first, and then an
                // end with code 9905 is queued. Unlike sessionFail and sessionProgress, this
                // branch makes no check for ENDED.
                call.getOperationExecutor().finishOperationWithError(null);
                CallState state = new CallState(CallState.Type.ENDED, "Session completed", 9905);
                EndCallOperation operation = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(operation);

            }


        }
        else if ("sessionFail".equals(eventType))
        {
            LogManager.log(LogLevel.INFO, TAG, "session fail event received");

            CallSessionNotification sessionNot = new CallSessionNotification(notifyData);
            String id = sessionNot.getSessionParams().getSessionData();

            Call call = callService.getCall(id);
            // A call that has already ENDED is skipped. Otherwise the current operation fails with
            // error 4015, and an end with code 9901 is queued after it.
            if (call != null && call.getCallState().getType() != CallState.Type.ENDED) {

                MobileError sessionFailError = new MobileError(4015, "Session failed");
                call.getOperationExecutor().finishOperationWithError(sessionFailError);
                CallState state = new CallState(CallState.Type.ENDED, "Transfer Session failed", 9901);
                EndCallOperation operation = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(operation);

            }


        }
        else if ("sessionProgress".equals(eventType))
        {
            LogManager.log(LogLevel.INFO, TAG, "session progress event received");

            CallSessionNotification sessionNot = new CallSessionNotification(notifyData);
            final String sessionId = sessionNot.getSessionParams().getSessionData();
            String reasonText ;
            int errorCode = 9900;

            Call call = callService.getCall(sessionId);
            // The same empty-string defaults as callEnd apply to the reason and code. Here they
            // form the SESSION_PROGRESS state that is set as the operation's success state, while
            // the notification's SDP goes to the operation itself.
            if (call != null && call.getCallState().getType() != CallState.Type.ENDED) {
                reasonText = "Reason not provided";

                if(!sessionNot.getSessionParams().getReasonText().equals("")){
                    reasonText = sessionNot.getSessionParams().getReasonText();
                }
                if(!sessionNot.getSessionParams().getStatusCode().equals("")){
                    // As in callEnd, a non-numeric status code throws NumberFormatException from
                    // this parse.
                    errorCode = Integer.parseInt(sessionNot.getSessionParams().getStatusCode());
                }
                CallState sessionProgress = new CallState(CallState.Type.SESSION_PROGRESS, reasonText, errorCode);
                SessionProgressOperation sessionOp = new SessionProgressOperation(call, sessionNot.getSessionParams().getSdp());
                sessionOp.setSuccessState(sessionProgress);
                call.getOperationExecutor().addOperationToQueue(sessionOp);
            }

        }
        else if ("registerFailure".equals(eventType))
        {
            // Registration results go to the first active call, which getActiveAnonymousCall casts
            // to AnonymousCall.
            AnonymousCall anonymousCall = getActiveAnonymousCall(callService);
            anonymousCall.registrationFailed();
        }
        else if ("registerSuccess".equals(eventType))
        {
            AnonymousCall anonymousCall = getActiveAnonymousCall(callService);
            anonymousCall.registrationSucceeded();
        }
        else if ("unregisterFailure".equals(eventType))
        {
            LogManager.log(LogLevel.ERROR, TAG, "Unregister Failed");
            // Unregister results are not tied to any one call and go straight to the call service.
            callService.unregisterFailed();

        }
        else if ("activeNetworkChanged".equals(eventType))
        {
            LogManager.log(LogLevel.INFO, TAG, "Active Network Change event received");

            // A network change queues a CallUpdateOperation with the flag true on every active
            // call, so each call is updated after the switch.
            Iterator iterator = callService.getActiveCalls().listIterator();
            while (iterator.hasNext()){
                Call call = (Call) iterator.next();

                CallUpdateOperation updateOp = new CallUpdateOperation(call , true);
                call.getOperationExecutor().addOperationToQueue(updateOp);
            }
        }
        else if ("unregisterSuccess".equals(eventType))
        {
            LogManager.log(LogLevel.INFO, TAG, "Unregister Succeeded");
            callService.unregisterSucceeded();
        }
		
		else {
            // Unrecognised event types, and a null eventType, end up here, because every
            // comparison above calls equals on the literal.
            LogManager.log(LogLevel.ERROR, TAG, "Unknown event type!!");
        }

	}

    /** Creates the call service used to handle notifications; overridable. */
    protected CallServiceBase createCallService()
    {

        // The call service is fetched anew on every notification, so a subclass can substitute its
        // own instance.
        return CallServiceProvider.createCallService();
    }


    /** Returns the first active call as an anonymous call. */
    protected AnonymousCall getActiveAnonymousCall(CallServiceBase callService) {

        // The cast assumes that the first active call is an AnonymousCall; any other Call subtype
        // throws ClassCastException.
        return (AnonymousCall) callService.getActiveCalls().firstObject();
    }
}
