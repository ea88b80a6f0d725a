/*
 * Turns call-service notifications into actions on individual calls, choosing the action from the
 * notification's "eventType" string. Each handler reads the call id from the session parameters'
 * session data and looks the call up in the service. Most handlers then queue an operation on that
 * call's executor rather than acting at once, so work on a call runs in queue order. Incoming
 * calls are created and registered here, and the application listener hears of them through the
 * shared thread dispatcher. Most events for an unknown call id are dropped, some with a warning,
 * but callEnd instead blacklists the id.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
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
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;
import com.ixroto.mobile.impl.services.call.operations.ICallPreAcceptOperation;
import com.ixroto.mobile.impl.services.call.operations.IPChangeOperation;
import com.ixroto.mobile.impl.services.call.operations.RemoteOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.SessionProgressOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartRemoteOfferOperation;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class is responsible for handling Call service event notifications.
 **/
public class CallMessageReceiver extends MessageReceiver {

    private static final String TAG = "CallMessageReceiver";

    /**
     * This is the shared dispatcher through which the listener's incomingCall callback is posted,
     * instead of being called inline in handleNotification.
     */
    private CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher
            .getInstance();

    public CallMessageReceiver(String event) {
        super(event);

    }

    /**
     * Subscribes one receiver to several event types. The type of each notification is still read
     * from its payload in handleNotification.
     */
    public CallMessageReceiver(ArrayList<String> events) {
        super(events);
    }

    @Override
    public void handleNotification(NotificationData notification) {
        final CallServiceBase callService = createCallService();
        final CallApplicationListener listener;

        listener = callService.getCallApplicationInterface();

        // Without an application listener nothing is handled. The method returns before the event
        // type is even read, so every event, including call ends, is dropped with only an error
        // log.
        if (listener == null) {
            LogManager.log(LogLevel.ERROR, TAG,
                    "CallService Listener was not set correctly!!");
            return;
        }

        String eventType = notification.getDataString("eventType");
        LogManager
                .log(LogLevel.INFO, TAG, "Call Notification Event Type is " + eventType);

        if ("call".equals(eventType)) {
            final IncomingCallNotification notificationCall = new IncomingCallNotification(
                    notification);
            String callId = notificationCall.getSessionParams().getSessionData();
            // A repeated "call" notification whose session data matches a call the service already
            // holds is ignored, so a second IncomingCall is never created for the same id.
            if (callService.getCall(callId) != null) {
                LogManager.log(LogLevel.INFO, TAG, "Ignored iterated incoming call notification with callId : " + callId);
                return;
            }
            String sdp = notificationCall.getSessionParams().getSdp();

            LogManager.log(LogLevel.TRACE, TAG, "Incoming call caller name is " + notificationCall.getCallNotificationParams()
                    .getCallerName());
            LogManager.log(LogLevel.TRACE, TAG, "Incoming call caller address is " + notificationCall.getCallNotificationParams()
                    .getCallerDisplayNumber());
            LogManager.log(LogLevel.TRACE, TAG, "Incoming call callee address is " + notificationCall.getCallNotificationParams()
                    .getCalleeDisplayNumber());
            LogManager.log(LogLevel.TRACE, TAG, "Incoming Call remote sdp is " + sdp);

            final IncomingCall incomingCall = new IncomingCall(listener,
                    notificationCall);

            // Rejection is allowed only if the disposition actions contain "reject". For example,
            // actions ["answer"] leave canBeReject false.
            incomingCall.canBeReject = notificationCall.getCallDispositionParams().getActions().contains("reject");

            // The call is registered with the service before the listener is told, so a lookup by
            // this id from the callback or from a later event finds it.
            callService.addCall(incomingCall);
            // RINGING is set before the listener hears of the call, so an answer made in its
            // callback is not put back to RINGING.
            incomingCall.setCallState(CallState.Type.RINGING);

            threadDispatcher.dispatchNotification(new Runnable() {

                @Override
                public void run() {
                    listener.incomingCall(incomingCall);
                }
            });

            // Only in trickle ICE mode is the remote offer processed before the user answers, by
            // queueing a pre-accept operation with the offer SDP on the call's executor.
            if (Config.iceOption == ICEOptions.ICE_TRICKLE) {
                ICallPreAcceptOperation callPreAcceptOperation = new ICallPreAcceptOperation(incomingCall, sdp);
                incomingCall.getOperationExecutor().addOperationToQueue(callPreAcceptOperation);
            }
        } else if ("respondCallUpdate".equals(eventType)) {
            CallUpdateNotification callUpdateNotification = new CallUpdateNotification(
                    notification);
            String sdp = callUpdateNotification.getSessionParams().getSdp();
            String callId = callUpdateNotification.getSessionParams()
                    .getSessionData();

            LogManager.log(LogLevel.TRACE, TAG,
                    "Respond call update remote sdp is " + sdp);

            Call call = callService.getCall(callId);

            if (call != null) {

                // update caller address and callee address
                String callerAddress = notification.getSubDataString(
                        "callNotificationParams", "callerDisplayNumber");
                String calleeAddress = notification.getSubDataString(
                        "callNotificationParams", "calleeDisplayNumber");
                LogManager.log(LogLevel.TRACE, TAG, eventType + " , RespondCalUpdate caller address is: " + callerAddress);
                LogManager.log(LogLevel.TRACE, TAG, eventType + " , Incoming call callee address is: " + calleeAddress);

                // Display numbers are replaced for any known call on every respond-call-update,
                // before the executor state is checked and whether or not the status code signals
                // success.
                call.setCallerAddress(callerAddress);
                call.setCalleeAddress(calleeAddress);

                // When the executor is waiting for a reply to its own call update, this
                // notification completes that operation. Otherwise it is treated as the remote
                // answer: the answer time is recorded and an AnswerOperation is queued.
                if (call.getOperationExecutor().getExecuterState() == ExecutorStates.WAITING_RESPOND_CALL_UPDATE) {

                    // Codes "200" and "0" both count as success. Any other code, for example
                    // "488", fails the pending operation with MobileError 488, the reason text and
                    // the retry-after value. A code that is not a number makes Integer.parseInt
                    // throw NumberFormatException.
                    if (!callUpdateNotification.getSessionParams().getStatusCode().equals("200") && !callUpdateNotification.getSessionParams().getStatusCode().equals("0")) {
                        MobileError error = new MobileError(Integer.parseInt(callUpdateNotification.getSessionParams()
                                .getStatusCode()), callUpdateNotification.getSessionParams().getReasonText());

                        error.retryAfter = callUpdateNotification.getSessionParams().getRetryAfter();

                        call.getOperationExecutor().finishOperationWithError(error);
                    } else {
                        // On success the SDP is handed to the waiting operation as the remote
                        // answer.
                        call.getOperationExecutor().setRemoteAnswer(sdp);
                    }

                } else {
                    call.additionalInfo("callMetric", "callAnswerReceived", System.currentTimeMillis());

                    AnswerOperation answerOperation = new AnswerOperation(call,
                            sdp);
                    call.getOperationExecutor().addOperationToQueue(
                            answerOperation);
                }

            } else {
                LogManager.log(LogLevel.WARNING, TAG, "Call is not found for respond call update ID " + callId);
            }

        } else if ("startCallUpdate".equals(eventType)) {
            CallUpdateNotification callUpdateNotification = new CallUpdateNotification(notification);
            String sdp = callUpdateNotification.getSessionParams().getSdp();
            String callId = callUpdateNotification.getSessionParams()
                    .getSessionData();

            LogManager.log(LogLevel.TRACE, TAG,
                    "Start call update remote sdp is " + sdp);

            Call call = callService.getCall(callId);
            if (call != null) {
                // An update with a null or empty SDP is handled by SlowStartRemoteOfferOperation,
                // which receives only the call. Otherwise the SDP is queued as a remote offer
                // together with the notification's event id.
                if (sdp == null || sdp.length() == 0) {
                    SlowStartRemoteOfferOperation remoteOfferOpeartion = new SlowStartRemoteOfferOperation(call);
                    call.getOperationExecutor().addOperationToQueue(remoteOfferOpeartion);
                } else {
                    RemoteOfferOperation remoteOfferOpeartion = new RemoteOfferOperation(call,
                            sdp, callUpdateNotification.getEventId());
                    call.getOperationExecutor().addOperationToQueue(remoteOfferOpeartion);
                }

            } else {
                LogManager.log(LogLevel.WARNING, TAG, "Call is not found for start call update ID " + callId);
            }
        } else if ("callCancel".equals(eventType)) {
            CallCancelNotification callCancelNotification = new CallCancelNotification(notification);
            String callId = callCancelNotification.getSessionParams()
                    .getSessionData();


            Call call = callService.getCall(callId);
            if (call != null) {
                // A cancel ends only a call that is still RINGING, and calls in any other state
                // are left alone. Disposal here happens at once with status 9904 rather than
                // through the operation queue.
                if (call.getCallState().getType() == CallState.Type.RINGING) {
                    call.dispose(new CallState(CallState.Type.ENDED,
                            "Responded from another device", 9904));
                }

            }

        } else if ("callEnd".equals(eventType)) {
            CallEndNotification callEndNotification = new CallEndNotification(notification);
            String callId = callEndNotification.getSessionParams()
                    .getSessionData();
            // These defaults are kept when the notification carries an empty reason or status
            // code. For example, reasonText "" with statusCode "486" ends the call with "Reason
            // not provided" and 486.
            String reason = "Reason not provided";
            int statusCode = 9900;

            Call call = callService.getCall(callId);
            if (call != null) {
                if (!callEndNotification.getSessionParams().getReasonText().equals("")) {
                    reason = callEndNotification.getSessionParams().getReasonText();
                }

                if (!callEndNotification.getSessionParams().getStatusCode().equals("")) {
                    // A non-numeric status code makes Integer.parseInt throw NumberFormatException
                    // out of this handler.
                    statusCode = Integer.parseInt(callEndNotification.getSessionParams().getStatusCode());
                }


                CallState callState = new CallState(CallState.Type.ENDED, reason, statusCode);
                EndCallOperation endCallOperation = new EndCallOperation(call, callState, false);
                call.getOperationExecutor().addOperationToQueue(endCallOperation);
            } else {
                LogManager.log(LogLevel.TRACE, TAG, "There is no call associated with this call Id. Call will added to black list, callId: " + callId);
                // An end for an id the service does not hold is recorded by blacklisting the id on
                // the CallService singleton, not on the service returned by createCallService.
                CallService.getInstance().addBlacklist(callId);
            }

        } else if ("ringing".equals(eventType)) {

            CallRingNotification callRingingNotification = new CallRingNotification(notification);

            String callId = callRingingNotification.getSessionParams()
                    .getSessionData();

            Call call = callService.getCall(callId);
            // Ringing moves a call to RINGING only from DIALING or SESSION_PROGRESS, so a late
            // ringing event leaves a call in any other state unchanged. The ring time is recorded
            // as a metric before the state changes.
            if (call != null
                    && (call.getCallState().getType() == CallState.Type.DIALING || (call.getCallState().getType() == CallState.Type.SESSION_PROGRESS))) {
                call.additionalInfo("callMetric", "calRinging", System.currentTimeMillis());
                call.setCallState(CallState.Type.RINGING);
            }

        } else if ("sessionComplete".equals(eventType)) {
            CallSessionNotification sessionNotification = new CallSessionNotification(notification);
            String callId = sessionNotification.getSessionParams().getSessionData();

            Call call = callService.getCall(callId);
            if (call != null) {
                // Any operation still running on the executor is finished first, with a null
                // error, before the end operation with status 9905 is queued.
                call.getOperationExecutor().finishOperationWithError(null);
                CallState state = new CallState(CallState.Type.ENDED, "Session completed", 9905);
                EndCallOperation endOp = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(endOp);
            }
        } else if ("sessionFail".equals(eventType)) {
            CallSessionNotification sessionNotification = new CallSessionNotification(notification);
            String callId = sessionNotification.getSessionParams().getSessionData();

            Call call = callService.getCall(callId);
            // This is ignored for calls already ENDED. Otherwise the running operation fails with
            // MobileError 4015, and an end with status 9901 is queued behind it.
            if (call != null && (call.getCallState().getType() != CallState.Type.ENDED)) {
                MobileError err = new MobileError(4015, "Session failed");

                call.getOperationExecutor().finishOperationWithError(err);
                CallState state = new CallState(CallState.Type.ENDED, "Transfer Session failed", 9901);
                EndCallOperation endOp = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(endOp);
            }
        } else if ("sessionProgress".equals(eventType)) {
            CallSessionNotification sessionNotification = new CallSessionNotification(notification);
            String callId = sessionNotification.getSessionParams().getSessionData();
            String reason = "Reason not provided";
            int statusCode = 9900;

            Call call = callService.getCall(callId);

            if (call != null && (call.getCallState().getType() != CallState.Type.ENDED)) {
                // Reason and status default to "Reason not provided" and 9900, as in callEnd.
                if (!sessionNotification.getSessionParams().getReasonText().equals("")) {
                    reason = sessionNotification.getSessionParams().getReasonText();
                }

                if (!sessionNotification.getSessionParams().getStatusCode().equals("")) {
                    statusCode = Integer.parseInt(sessionNotification.getSessionParams().getStatusCode());
                }


                CallState state = new CallState(CallState.Type.SESSION_PROGRESS, reason, statusCode);

                SessionProgressOperation op = new SessionProgressOperation(call, sessionNotification.getSessionParams().getSdp());

                // The SESSION_PROGRESS state is not applied here but given to the operation as the
                // state it sets when it succeeds.
                op.setSuccessState(state);
                call.getOperationExecutor().addOperationToQueue(op);
            }

        } else if ("registerFailure".equals(eventType)) {
            AnonymousCall anonymousCall = getActiveAnonymousCall(callService);

            anonymousCall.registrationFailed();

        } else if ("registerSuccess".equals(eventType)) {
            AnonymousCall anonymousCall = getActiveAnonymousCall(callService);

            anonymousCall.registrationSucceeded();

        } else if ("unregisterFailure".equals(eventType)) {

            LogManager.log(LogLevel.ERROR, TAG,
                    "Unregister Failed");
            // The failure is reported to the service, which decides what follows.
            callService.unregisterFailed();

        } else if ("activeNetworkChanged".equals(eventType)) {
            // A network change queues an IPChangeOperation on every active call, so each call
            // handles it in order with its other pending operations.
            Iterator callIter = callService.getActiveCalls().listIterator();
            while (callIter.hasNext()) {
                Call call = (Call) callIter.next();
                IPChangeOperation op = new IPChangeOperation(call);
                call.getOperationExecutor().addOperationToQueue(op);
            }
        } else if ("webSocketEventConnected".equals(eventType)) {
            // On a websocket connect, ICE is restarted on each active call directly, without going
            // through the call's operation queue.
            Iterator callIter = callService.getActiveCalls().listIterator();
            while (callIter.hasNext())
                ((Call) callIter.next()).restartICE();
        } else if ("unregisterSuccess".equals(eventType)) {
            LogManager.log(LogLevel.INFO, TAG,
                    "Unregister Succeeded");
            callService.unregisterSucceeded();
        } else if ("endAllCalls".equals(eventType)) {
            LogManager.log(LogLevel.INFO, TAG,
                    "End all calls");
            // endAllCalls takes the same unregisterSucceeded path as a successful unregister.
            callService.unregisterSucceeded();
        } else if ("IceCandidate".equals(eventType)) {
            LogManager.log(LogLevel.INFO, TAG,
                    "ICE Candidate received");
            CallUpdateNotification callUpdateNotification = new CallUpdateNotification(
                    notification);

            String callId = callUpdateNotification.getSessionParams().getSessionData();
            // The candidate list is passed to the call as one batch. For an unknown id the
            // candidates are dropped with a warning.
            ArrayList iceCandidates = callUpdateNotification.getSessionParams().getIceCandidates();

            Call call = callService.getCall(callId);
            if (call != null) {
                call.addIceCandidate(iceCandidates);
            } else {
                LogManager.log(LogLevel.WARNING, TAG, "Call is not found for ice candidate update ID " + callId);
            }
        } else {
            // Types handled by none of the branches above, including a missing type, end here with
            // only an error log.
            LogManager.log(LogLevel.ERROR, TAG, "Unknown event type!!");
        }
    }

    /**
     * This is a factory method for creating an CallService instance.
     *
     * @return A CallService instance.
     */
    protected CallServiceBase createCallService() {
        // This is protected so a subclass can supply its own service. It is called once at the
        // start of each handleNotification.
        return (CallServiceProvider.createCallService());
    }

    /**
     * Registration outcomes are applied to the first of the active calls, which must be an
     * AnonymousCall for the cast to succeed.
     */
    protected AnonymousCall getActiveAnonymousCall(CallServiceBase callService) {
        return (AnonymousCall) callService.getActiveCalls().firstObject();
    }

}
