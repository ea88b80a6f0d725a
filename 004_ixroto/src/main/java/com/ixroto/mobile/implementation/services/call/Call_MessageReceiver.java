/*
 * Turns server notifications on its topic into call changes. handleNotification gets the current
 * call service from CallServiceProvider, stops early if no application listener is set, and then
 * branches on the eventType field. New calls are built and added to the service's call list, SDP
 * updates go to WebRTCCallManager, and cancel, end, ringing and session-complete events change a
 * call found by its session id. Anonymous registration results go to the first call in the list,
 * and unregister results go to the service's abstract hooks.
 */
package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.notificationmanager.MessageReceiver;
import com.ixroto.mobile.core.notificationmanager.NotificationData;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;

/**
 * Message Receiver class that listens to notifications from the cloud for 
 * incoming calls, call updates, session events and notifications 
 * for anonymous calls
 */
public class Call_MessageReceiver extends MessageReceiver {

	private static final String TAG = "Call_MessageReceiver";


	public Call_MessageReceiver(String topicName) {
		super(topicName);
	}


	/**
	 *  Receives notifications from the cloud and forwards it to respective classes and events
	 */
	@Override
	public void handleNotification(NotificationData data) 
	{
		// The service is looked up again for each notification, so it follows the current login
		// type.
		CallServiceBase service = createCallService();
		CallApplicationListener app = service.getCallApplicationInterface();
		// Without a listener every event is dropped, including events that never use it, such as
		// SDP updates and unregister results.
		if(app == null)
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Callservice Listener was not set correctly!!");

			return;
		}
		LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleNotification");
		String eventType = data.getDataString("eventType");
		
		/**
		 * Checks for  various notifications that may be received from server
		 */
		LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);
		if("call".equals(eventType))
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, "call event received");
			IncomingCallNotification callNotification = new IncomingCallNotification(data);
			String remoteSDP = callNotification.getSessionParams().getSdp();
			String remoteSessionId = callNotification.getSessionParams().getSessionData();
			String callerName = callNotification.getCallNotificationParams().getCallerName();
			String from = callNotification.getCallNotificationParams().getCallerDisplayNumber();
			String to =callNotification.getCallNotificationParams().getCalleeDisplayNumber();
			// The notification's session id becomes the call id, which is how later cancel, end,
			// ringing and sessionComplete events find this call through getCall.
			IncomingCall call = new IncomingCall(remoteSessionId, remoteSDP, app);
			
			LogManager.log(Constants.LogLevel.TRACE, TAG, "Incoming call :: caller name = " + callerName);
			call.setCallerName(callerName);
			call.setCallerAddress(from);
			call.setCalleeAddress(to);
			// The call is added to the list before the application is told, so getCall can already
			// find it while the listener runs.
			service.getActiveCalls().add(call);
			app.incomingCall(call);
			
			LogManager.log(Constants.LogLevel.INFO, TAG, "Incoming Call remote sdp is " + remoteSDP);
					
		}else if("respondCallUpdate".equals(eventType))
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, "respondCallUpdate event received");
			CallUpdateNotification callUpdateNotification = new CallUpdateNotification(data);
			String remoteSDP = callUpdateNotification.getSessionParams().getSdp();
			String remoteSessionId = callUpdateNotification.getSessionParams().getSessionData();
			
			LogManager.log(Constants.LogLevel.INFO, TAG, "Respond call update remote sdp is " + remoteSDP);
			
			// The remote SDP goes to incomingAnswer here, whereas startCallUpdate below uses
			// updateRemoteSDP; neither branch touches the call list or any call state.
			getWebRTCCallManager().incomingAnswer(remoteSessionId, remoteSDP);
			
		}else if("startCallUpdate".equals(eventType))
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, "startCallUpdate event received");
			CallUpdateNotification callUpdateNotification = new CallUpdateNotification(data);
			String remoteSDP = callUpdateNotification.getSessionParams().getSdp();
			String remoteSessionId = callUpdateNotification.getSessionParams().getSessionData();
			LogManager.log(Constants.LogLevel.INFO, TAG, "Start call update remote sdp is " + remoteSDP);
			getWebRTCCallManager().updateRemoteSDP(remoteSessionId, remoteSDP);
		}
		else if("callCancel".equals(eventType))
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, "cancelCall event received");
			CallCancelNotification callCancelNotification = new CallCancelNotification(data);
			String remoteSessionId = callCancelNotification.getSessionParams().getSessionData();
			Call call = service.getCall(remoteSessionId);
			if(call!= null)
			{
			    // Only a call still in INITIAL is marked CANCELLED and disposed; a cancel for an
			    // unknown id or a call in any other state changes nothing.
			    if(call.getCallState() == CallStates.INITIAL)
			    {
		            call.setCallState(CallStates.CANCELLED);
        			call.dispose();
			    }
			}

		}
		
		else if("callEnd".equals(eventType))
		{
		   LogManager.log(Constants.LogLevel.INFO, TAG, "endCall event received");
			CallEndNotification callEndNotification = new CallEndNotification(data);
			Call call = service.getCall(callEndNotification.getSessionParams().getSessionData());
			if(call != null)
			{
			    // Reason text Decline maps to DECLINED and Temporarily Unavailable to
			    // NOT_AVAILABLE. Any other reason leaves the state as it was, but a found call is
			    // disposed in every case.
			    if(callEndNotification.getReasonText().equals("Decline"))
			    {
			    	call.setCallState(CallStates.DECLINED);
			    }
			    else if(callEndNotification.getReasonText().equals("Temporarily Unavailable"))
			    {
	                 call.setCallState(CallStates.NOT_AVAILABLE);

			    }
			    call.dispose();
			}
		}
		else if("ringing".equals(eventType))
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, "ringing event received");
			CallRingNotification callCancelNotification = new CallRingNotification(data);
			Call call = service.getCall(callCancelNotification.getSessionParams().getSessionData());
			if(call != null)
			{
		        call.setCallState(CallStates.RINGING);

			}
		}
		else if("sessionComplete".equals(eventType))
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, "session complete event received");
			CallSessionCompeleteNotification callSessionCompeleteNotification = new CallSessionCompeleteNotification(data);
			Call call = service.getCall(callSessionCompeleteNotification.getSessionParams().getSessionData());
			if(call != null)
			{
			    // A MobileException from endCall is printed to standard error and never passed to
			    // the listener.
			    try {
			        call.endCall();
			        LogManager.log(Constants.LogLevel.ERROR, TAG, "call ended");
			    } catch (MobileException e) {
			        e.printStackTrace();
			    }
			}
		}
		else if("registerAnonymousFailure".equals(eventType))
		{
			AnonymousCall activeAnonymousCall = getActiveAnonymousCall(service);
			activeAnonymousCall.registrationFailed();
		}
		else if("registerAnonymousSuccess".equals(eventType))
		{
			AnonymousCall activeAnonymousCall = getActiveAnonymousCall(service);
			activeAnonymousCall.registrationSucceeded();
		}
		else if("unregisterAnonymousFailure".equals(eventType))
		{
	        LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Deregister Failed");
		    // Unregister outcomes go to the service itself, through its abstract hooks, rather
		    // than to a call.
		    service.unregisterFailed();
		}
		else if("unregisterAnonymousSuccess".equals(eventType))
		{
		    LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Deregister Succeeded");
		    service.unregisterSucceeded();
		}
		else
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unknown event type!!");
		}
	}


	/**
	 * Creates instance of Call Service
	 * @return CallServiceBase instance 
	 */
	protected CallServiceBase createCallService() {
		return CallServiceProvider.createCallService();
	}

	/**
	 * Gets instance of WebRTCCallManager 
	 * @return {@link WebRTCCallManager} instance
	 */
	protected WebRTCCallManager getWebRTCCallManager() {
		return WebRTCCallManager.getInstance();
	}
	
	/**
	 * Gets instance of currently active anonymous call
	 * @return {@link AnonymousCall} instance
	 */
	protected AnonymousCall getActiveAnonymousCall(CallServiceBase instance) {
	    // Requires a non-empty list whose first entry is an AnonymousCall; both registration
	    // events rely on this.
	    return (AnonymousCall) instance.getActiveCalls().get(0);
	}

}
