/*
 * Routes call-related push notifications to the call service. handleNotification reads the
 * eventType string and runs one branch per event. An incoming call is built as an IncomingCall in
 * RINGING state, added to the service's active calls, and then announced to the application
 * listener through the shared thread dispatcher. The other events find an existing call by its
 * session data and then change its state, apply remote SDP, dispose it or end it. Anonymous
 * registration results go to the first active call, and unregistration results go to the service.
 * The call service and the anonymous call come from protected methods that subclasses can
 * override.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;

/**
 * This class handles call notification messages and passes them to the application
 * listener. Instances are created by CallMessageReceiverFactory.
 */
public class CallMessageReceiver extends MessageReceiver {

	private static final String TAG = "CallMessageReceiver";
    /**
     * Shared dispatcher singleton. Only the incoming-call listener notification goes through it;
     * every other branch changes call state on the thread that delivered the notification.
     */
    private CallServiceThreadDispatcher threadDispatcher;

    /**
	 *  Constructor initializes the thread dispatcher.
	 * @param topicName topic name to which its subscribed.
	 */
	public CallMessageReceiver(String topicName) {
		super(topicName);
        this.threadDispatcher = CallServiceThreadDispatcher.getInstance();
	}
	
	/**
	 * This method is called when any notification is received. 
	 */
	@Override
	public void handleNotification(final NotificationData notificationData) {
		
		// The call service is fetched again for every notification rather than cached, so each
		// event sees whatever createCallService currently returns.
		final CallServiceBase callService = createCallService();
		final CallApplicationListener listener = callService.getCallApplicationInterface();
		
		// Without a listener the message should not be processed.
		if(listener == null) 
		{
			LogManager.log(Constants.LogLevel.ERROR, CallMessageReceiver.TAG, "Callservice Listener was not set correctly!!");
			return;
		}
		
		LogManager.log(Constants.LogLevel.TRACE, CallMessageReceiver.TAG, "started handleNotification");
		
		// A missing or unrecognised eventType matches none of the equals checks, because each
		// check calls equals on a literal, and it falls through to the final error log.
		String eventType = notificationData.getDataString("eventType");
		LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "Event Type is "+ eventType);
		
		if("call".equals(eventType))
		{
			LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "call event received");
			final IncomingCallNotification incomingCallNotification = new IncomingCallNotification(notificationData);
			
			String remoteSdp = incomingCallNotification.getSessionParams().getSdp();
			String sessionData = incomingCallNotification.getSessionParams().getSessionData();
			String callerName = incomingCallNotification.getCallNotificationParams().getCallerName();
			String callerAddress = incomingCallNotification.getCallNotificationParams().getCallerDisplayNumber();
			String destinationUri = incomingCallNotification.getCallNotificationParams().getCalleeDisplayNumber();
			
            // The call is created with the listener so it can report later events itself, and it
            // is set to RINGING before the application hears about it.
            final IncomingCall incomingCall = new IncomingCall(sessionData, remoteSdp, listener);
            LogManager.log(Constants.LogLevel.TRACE, CallMessageReceiver.TAG, "Incoming call :: caller name = "+callerName);
            incomingCall.setCallerName(callerName);
            incomingCall.setCallerAddress(callerAddress);
            incomingCall.setCalleeAddress(destinationUri);
            incomingCall.setCallState(CallStates.RINGING);
            // The call is added to the active calls before the listener is scheduled, so code run
            // from the listener callback can already find it there.
            callService.getActiveCalls().add(incomingCall);
            LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "Incoming Call remote sdp is "+remoteSdp);

            // The listener runs on whatever thread the dispatcher chooses, not inside
            // handleNotification, so the method can return before incomingCall has been delivered.
            this.threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    listener.incomingCall(incomingCall);
                }
            });
		} else if ("respondCallUpdate".equals(eventType)) {
			LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "respondCallUpdate event received");

			CallUpdateNotification respondCallUpdateNotification = new CallUpdateNotification(notificationData);
			
			String remoteSdp = respondCallUpdateNotification.getSessionParams().getSdp();
			String sessionData = respondCallUpdateNotification.getSessionParams().getSessionData();

            LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "Respond call update remote sdp is "+remoteSdp);

			// Each call whose id equals the notification's session data is handled. A RINGING call
			// takes the update through repondCallUpdateEvent, and the loop stops there. Any other
			// matching call passes the remote SDP to its operation executor as the answer, and the
			// loop goes on over the remaining calls.
			for (Call currentCall : callService.calls) {
				if (currentCall.getCallId().equals(sessionData))
				{
					if (currentCall.getCallState() == CallStates.RINGING)
					{
						currentCall.repondCallUpdateEvent(remoteSdp);
						break;
					}
					currentCall.operationExecutor.setRemoteAnswer(remoteSdp);
				}
			}
		} else if("startCallUpdate".equals(eventType)) {
			LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "startCallUpdate event received");
			CallUpdateNotification startCallUpdateNotification = new CallUpdateNotification(notificationData);
			
			String remoteSdp = startCallUpdateNotification.getSessionParams().getSdp();
			String sessionData = startCallUpdateNotification.getSessionParams().getSessionData();

            LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "Start call update remote sdp is "+remoteSdp);

			for (Call currentCall : callService.calls) {
				if (currentCall.getCallId().equals(sessionData))
				{
					// A fresh RemoteOfferOperation is built per matching call, and its validity
					// check decides between applying the remote offer and rejecting it.
					RemoteOfferOperation remoteOfferOperation = new RemoteOfferOperation(currentCall);
					if (remoteOfferOperation.isValidOperation()) {
						remoteOfferOperation.execute(remoteSdp);
					}
					else
					{
						remoteOfferOperation.sendRejectRequestToServer();
						// After a rejection the method returns at once, so any later calls with
						// the same id are not visited.
						return;
					}
				}
			}
			
		}
		else if ("callCancel".equals(eventType)) {
			LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "cancelCall event received");
			CallCancelNotification callCancelNotification = new CallCancelNotification(notificationData);
			
			String sessionData = callCancelNotification.getSessionParams().getSessionData();
			// getCall resolves the session data to a call. A null result means no call matches,
			// and the cancel is dropped without logging.
			Call currentCall = callService.getCall(sessionData);
			if (currentCall != null)
			{
                // Only a call still in INITIAL or RINGING is cancelled and disposed; in any other
                // state the cancel is ignored.
                if (currentCall.getCallState() == CallStates.INITIAL
                        || currentCall.getCallState() == CallStates.RINGING)
                {
                    currentCall.setCallState(CallStates.CANCELLED);
				    currentCall.dispose();
                }
			}
		}
		else if ("callEnd".equals(eventType)) {
			LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "endCall event received");
			CallEndNotification callEndNotification = new CallEndNotification(notificationData);
			// callEnd looks the call up the same way as callCancel but disposes it whatever its
			// current state.
			Call currentCall = callService.getCall(callEndNotification.getSessionParams().getSessionData());
			
			if (currentCall != null)
			{
				// The reason text picks the final state. For example, "Decline" sets DECLINED and
				// "Temporarily Unavailable" sets NOT_AVAILABLE, while any other text keeps the
				// existing state before dispose.
				if (callEndNotification.getReasonText().equals("Decline"))
				{
					currentCall.setCallState(CallStates.DECLINED);
				}
				else if (callEndNotification.getReasonText().equals("Temporarily Unavailable"))
				{
					currentCall.setCallState(CallStates.NOT_AVAILABLE);
				}
				currentCall.dispose();
			}
			
		}
		else if ("ringing".equals(eventType)) {
			LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "ringing event received");
			CallRingNotification callRingNotification = new CallRingNotification(notificationData);
			
			String sessionData = callRingNotification.getSessionParams().getSessionData();
			Call currentCall = callService.getCall(sessionData);
			if (currentCall != null)
			{
				// Ringing only updates the state of a known call; no listener callback is made
				// from here.
				currentCall.setCallState(CallStates.RINGING);
			}
		}
		else if ("sessionComplete".equals(eventType)) {
			LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "session complete event received");
			CallSessionCompeleteNotification callSessionCompeleteNotification = new CallSessionCompeleteNotification(notificationData);
			
			String sessionData = callSessionCompeleteNotification.getSessionParams().getSessionData();
			Call currentCall = callService.getCall(sessionData);
			if (currentCall != null)
			{
				try {
					// A MobileException from endCall is logged and swallowed, so a failed end does
					// not propagate to the notification engine.
					currentCall.endCall();
					LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "call ended");
				} catch (MobileException e) {
					LogManager.log(Constants.LogLevel.ERROR, CallMessageReceiver.TAG , "Exception while ending call", e);
				}
			}
		} else if("registerAnonymousFailure".equals(eventType)) {
		
			// The anonymous call is taken from position zero of the active-calls list, as provided
			// by getActiveAnonymousCall.
			AnonymousCall anonCall = getActiveAnonymousCall(callService);
			anonCall.registrationFailed();
		} else if("registerAnonymousSuccess".equals(eventType)) {
			AnonymousCall anonCall = getActiveAnonymousCall(callService);
			anonCall.registrationSucceeded();	
		} else if("unregisterAnonymousFailure".equals(eventType)) {
		
			LogManager.log(Constants.LogLevel.ERROR, CallMessageReceiver.TAG, "Anonymous Deregister Failed");
			// Unregistration results do not touch any call; the service itself is told about the
			// outcome.
			callService.unregisterFailed();
			
		} else if("unregisterAnonymousSuccess".equals(eventType)) {
			
			LogManager.log(Constants.LogLevel.INFO, CallMessageReceiver.TAG, "Anonymous Deregister Succeeded");
			callService.unregisterSucceeded();
			
		} else
		{
			// Unknown event types are only logged; no call or listener is affected.
			LogManager.log(Constants.LogLevel.ERROR, CallMessageReceiver.TAG, "Unknown event type!!");
		}
		
	}
	
	/**
	 * Overridable hook that supplies the call service used by handleNotification.
	 */
	protected CallServiceBase createCallService() {
		return CallServiceProvider.createCallService();
	}

	protected WebRTCCallManager getWebRTCCallManager() {
		return WebRTCCallManager.getInstance();
	}
	
	/**
	 * Casts the first active call to AnonymousCall. The registration branches depend on the
	 * anonymous call being at index zero.
	 */
	protected AnonymousCall getActiveAnonymousCall(CallServiceBase callService) {
		return (AnonymousCall) callService.getActiveCalls().get(0);
	}

}
