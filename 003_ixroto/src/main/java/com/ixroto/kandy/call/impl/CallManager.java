/*
 * Keeps one process-wide call manager that turns requests for VoIP, PSTN and SIP trunk calls into
 * outgoing calls on the mobile call service. It also receives that service's callbacks, because it
 * registers itself as the call application. At most one CallImpl is tracked in activeCall: the
 * create methods and an accepted incoming call replace it, and finishCall clears it. Most
 * callbacks copy the service's CallState onto the tracked call, forward the result to it, and
 * report changes through the base class hooks. A GSM call state listener is started when a call is
 * established or accepted, and stopped when the call finishes, is ignored or rejected, or fails to
 * connect.
 */
package com.ixroto.kandy.call.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.call.CallServiceBase;
import com.ixroto.kandy.calls.api.CallRoute;
import com.ixroto.kandy.call.listener.GsmCallStateListener;
import com.ixroto.kandy.call.listener.SdpResponseListener;
import com.ixroto.kandy.call.model.CallActivityRecordData;
import com.ixroto.kandy.modules.event.impl.EventManager;
import com.ixroto.kandy.util.TimeFormatter;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.Date;

/**
 * Singleton reached through getInstance. Building it registers this object with the call service
 * as a side effect, so it is also the receiver of the CallApplicationListener callbacks below.
 */
public class CallManager extends CallServiceBase implements CallApplicationListener {
	/**************************************************************
	 * 						Private Properties					  *
	 **************************************************************/
	private static final String TAG = CallManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance under the class lock and not reset anywhere in this class.
	 */
	private static CallManager instance = null;

	/**
	 * The single call this manager tracks. It is set by createOutgoingCall and by incomingCall,
	 * and cleared only by finishCall. Most callbacks below do nothing while it is null.
	 */
	private CallImpl activeCall;

	/**
	 * Filled in by initCallService. It stays null if obtaining the service throws MobileException,
	 * because that exception is only logged.
	 */
	private CallServiceInterface callService;
	/**
	 * Assigned by the task the constructor posts to the main looper, not during construction
	 * itself, so its value depends on that task having run.
	 */
	private GsmCallStateListener callNotifier = null;

	/**************************************************************
	 * 						Constructor							  *
	 **************************************************************/
	private CallManager() {
		KandyLog.d(TAG, "initialize " + TAG);
		// Registering with the call service first makes this object the target of the service's
		// call events before any call can be created.
		initCallService();
		// The GSM listener is always built on the main thread's looper, whichever thread first
		// calls getInstance.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				callNotifier = new GsmCallStateListener(Kandy.getApplicationContext(),
						CallManager.this);
			}
		});
	}

	/**************************************************************
	 * 						Private Methods						  *
	 **************************************************************/
	private void initCallService() {
		KandyLog.d(TAG, "init: ");
		try {

			// The service provider is looked up with the application context. setCallApplication
			// routes the service's call events to this manager's CallApplicationListener methods.
			callService = ServiceProvider.getInstance(
					Kandy.getApplicationContext()).getCallService();
			callService.setCallApplication(this);
		} catch (MobileException e) {
			// A failure is only logged, so construction still completes with callService left
			// null.
			KandyLog.e(TAG, "SPiDRCallService:  " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one manager. This also keeps the
	 * constructor's side effects (service registration and posting the listener task) to a single
	 * run.
	 */
	public static synchronized CallManager getInstance() {
		if (instance == null) {
			instance = new CallManager();
		}
		return instance;
	}

	/**************************************************************
	 * 						Public Methods 						  *
	 **************************************************************/
	public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee,
			KandyOutgingVoipCallOptions outgoingCallOptions) {
		// createOutgoingCall already stores the new call as activeCall. Only the route is set
		// here, and a null result is returned unchanged.
		CallImpl call = createOutgoingCall(caller, callee, outgoingCallOptions);
		if (null != call) {
			call.setCallType(CallRoute.VOIP);
		}
		return call;
	}

	public IKandyOutgoingCall createPstnCall(KandyRecord caller, String numberToDial,
			KandyOutgoingPSTNCallOptions outgoingCallOptions) {
		KandyLog.d(TAG, "createOutCall: number: " + numberToDial);

		// A null or empty number returns null before any call is created, so the currently tracked
		// call is left as it was.
		if (null == numberToDial || TextUtils.isEmpty(numberToDial)) {
			KandyLog.e(TAG, "createOutCall:  invalid callee");
			return null;
		}

		// The normalized number is kept separately: the prefixed form is what gets dialed, while
		// the plain form becomes the callee reported by the call.
		String normalizedNumber = KandyRecord.normalize(numberToDial);
		String dialNumber = normalizedNumber;

		// Prefixes stack with "71" outermost. For a normalized number N, BLOCKED dials "71"+"73"+N
		// and any other option dials "71"+N. For example, N = "5551234" with BLOCKED becomes
		// "71735551234".
		if(outgoingCallOptions == KandyOutgoingPSTNCallOptions.BLOCKED) {
			dialNumber = "73" + normalizedNumber;
		}
		dialNumber = "71" + dialNumber;
		KandyRecord dialRecord = null;
		// If the prefixed record is rejected, dialRecord stays null and createOutgoingCall returns
		// null because of its null-callee check.
		try {
			dialRecord = new KandyRecord(dialNumber);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "createOutCall:  " + e.getLocalizedMessage(), e);
		}
		// PSTN calls are always placed with the audio-only option, whatever options the caller
		// passed in.
		CallImpl call = createOutgoingCall(caller, dialRecord,
				 KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);

		if (call != null) {
			try {
				// Replaces the prefixed dial record with the plain number, so the call reports the
				// party dialed rather than the dial string. If this record fails, the prefixed
				// callee stays on the call.
				call.setCallee(new KandyRecord(normalizedNumber));
			} catch (KandyIllegalArgumentException e) {
				KandyLog.e(TAG, "createOutCall:  " + e.getLocalizedMessage(), e);
			}
			call.setCallType(CallRoute.PSTN);
		}
		return call;
	}

	public IKandyOutgoingCall createSipTrunkCall(KandyRecord caller, KandyRecord callee) {
		KandyLog.d(TAG, "createSIPTrunkCall: caller: " + caller + " callee: " + callee);
		// The callee is checked here, earlier than in the VoIP path, because its URI is read
		// before createOutgoingCall runs.
		if (null == callee) {
			KandyLog.e(TAG, "createSIPTrunkCall:  invalid callee");
			return null;
		}
		String number = callee.getUri();
		if (TextUtils.isEmpty(number)) {
			KandyLog.e(TAG, "createSIPTrunkCall:  invalid number");
			return null;
		}
		// For example, a callee URI that normalizes to N is dialed as "72"+N, while N alone later
		// becomes the callee.
		number = KandyRecord.normalize(number);
		String dialNumber = "72" + number;
		KandyRecord dialRecord = null;
		try {
			dialRecord = new KandyRecord(dialNumber);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "createSIPTrunkCall:  " + e.getLocalizedMessage(), e);
		}
		// Started with the no-video option, unlike the audio-only option used on the PSTN path.
		CallImpl call = createOutgoingCall(caller, dialRecord,
				 KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO);
		if (call != null) {
			try {
				// As on the PSTN path, the plain number replaces the prefixed dial record as the
				// callee. On failure the prefixed record remains.
				call.setCallee(new KandyRecord(number));
			} catch (KandyIllegalArgumentException e) {
				KandyLog.e(TAG, "createSIPTrunkCall:  " + e.getLocalizedMessage(), e);
			}
			call.setCallType(CallRoute.SIP_TRUNK);
		}
		return call;
	}

	/**
	 * Shared by all three create methods. It validates the callee, asks the call service for an
	 * outgoing call, and wraps the result in a CallImpl that becomes activeCall. It returns null
	 * for a null callee, a null URI or a MobileException, and in those cases activeCall is
	 * unchanged.
	 */
	private CallImpl createOutgoingCall(KandyRecord caller, KandyRecord callee,
			KandyOutgingVoipCallOptions outgoingCallOptions) {
		KandyLog.d(TAG, "createOutgoingCall: caller: " + caller + " callee: "
				+ callee + " outgoingCallOptions: " + outgoingCallOptions);

		if (null == callee) {
			KandyLog.e(TAG, "createVoipCall:  invalid callee");
			return null;
		}

		if (null == callee.getUri()) {
			KandyLog.e(TAG,	"createVoipCall:  invalid callee uri");
			return null;
		}

		final String calleeUri = callee.getUri();
		
		OutgoingCallInterface callInterface  = null;
		try {
			// A null caller uses the overload that takes only the callee URI. In both branches
			// this manager is passed as the call's listener.
			if (caller != null) {
				callInterface = callService.createOutgoingCall(caller.getUri(), calleeUri, this);
			} else {
				callInterface = callService.createOutgoingCall(calleeUri, this);
			}
		} catch (MobileException e) {
			KandyLog.e(TAG, "createVoipCall:  " + e.getLocalizedMessage(), e);
			return null;
		}
		// Overwrites whatever call was already held in activeCall.
		activeCall = new CallImpl(callee,callInterface, outgoingCallOptions);
		return activeCall;
	}

	@Override
	public boolean hasActiveCall() {
		// True from call creation or acceptance until finishCall clears the field.
		return getActiveCall() != null;
	}

	@Override
	public boolean isInGsmCall() {
		KandyLog.d(TAG, "isInGSMCall");
		// Throws for every caller. incomingCall queries the core call service's isInGSMCall rather
		// than this method.
		throw new UnsupportedOperationException();
	}

	@Override
	public void receivePushNotification2(boolean isVoip, String payload) {
		boolean isInCall = hasActiveCall();
		KandyLog.d(TAG, "receivePushNotification: useSDP: " + isVoip
				+ " isInCall:" + isInCall + " data: " + payload);
		// The payload goes to the event service only for a VoIP push that carries data while no
		// call is tracked. Any other push is dropped with a warning.
		if (isVoip && null != payload && !isInCall) {
			KandyLog.d(TAG, "receivePushNotification: called receivePushNotification");
			ServiceProvider.getInstance(Kandy.getApplicationContext()).getEventService().receivePushNotification(payload);
		} else {
			KandyLog.w(TAG, "receivePushNotification:  we are in call so igonre event");
		}
	}

	@Override
	public IKandyCall getActiveCall() {
		return activeCall;
	}

	@Override
	public void associateDID(String did, KandyResponseListener listener) {
		KandyLog.d(TAG, "associateDID");
		throw new UnsupportedOperationException();
	}

	@Override
	public void associateDIDAsync(String did, KandyResponseListener listener) {
		KandyLog.d(TAG, "associateDID");
		throw new UnsupportedOperationException();
	}

	@Override
	public KandyCallSettings getSettings() {
		KandyLog.d(TAG, "getSettings");
		throw new UnsupportedOperationException();
	}

	/**************************************************************
	 * 			CallApplication interface implementation 		  *
	 **************************************************************/
	
	@Override
	public void acceptCallFailed(IncomingCallInterface incomingCallInterface,
			MobileError mobileError) {
		KandyLog.e(TAG, "acceptCallFailed: callInterface: " + incomingCallInterface + " error: " + mobileError);
		// The failure is forwarded to the tracked call without changing its state or clearing it.
		if (null != activeCall) {
			activeCall.acceptCallFailed(incomingCallInterface, mobileError);
		}

	}

	@Override
	public void acceptCallSucceed(IncomingCallInterface incomingCallInterface) {
		KandyLog.d(TAG, "acceptCallSucceed: callInterface: " + incomingCallInterface);
		if (null != activeCall) {
			activeCall.acceptCallSucceed(incomingCallInterface);
			// Accepting starts the GSM listener for this call. The listener is stopped again by
			// finishCall and by the ignore, reject and establish-failed callbacks.
			callNotifier.startListening(activeCall);
		}
	}

	@Override
	public void callStatusChanged(CallInterface call) {
		KandyLog.d(TAG, "callStatusChanged: call: " + call.getCallState().getType());
		CallState callState = call.getCallState();

		// finishCall clears the field, so keep a local reference for the notification
		CallImpl currentCall = activeCall;
		if (null != currentCall) {
			// Events with a different id are dropped, while an event with a null id is treated as
			// belonging to the tracked call. For example, with tracked id "a", event id "b"
			// returns early and a null event id continues.
			if (null != call.getCallId() && !call.getCallId().equals(currentCall.getCallId())) {
				KandyLog.w(TAG, "callStatusChanged: curently we not supporting more than 1 active call" +
						" call.getCallId is different the active.getCallId");
				return;
			} 
			// The state is converted once, before the branches, so each branch and the final
			// notification use the same value.
			KandyCallState kCallState = CallStateConverter.toKandyCallState(callState.getType());
			currentCall.setCallState(kCallState);
			if (CallState.Type.INITIAL.equals(callState.getType())) {				
				// An INITIAL report clears any activity record already attached to the call
				// object.
				currentCall.setCallActivityRecord((CallActivityRecordData) null);
			} else if (CallState.Type.IN_CALL.equals(callState.getType())) {
				// Only the first IN_CALL sets the start time. A repeated IN_CALL report keeps the
				// original start, so the duration is measured from the first one.
				if (currentCall.getStartTime() == null) {
					currentCall.setStartTime(new Date(System.currentTimeMillis()));
				}
			} else if (CallState.Type.ENDED.equals(callState.getType())) {
				// The service's status code and reason become the termination reason before
				// finishCall records the duration and clears activeCall.
				KandyCallTerminationReason tr = new KandyCallTerminationReason(
						callState.getStatusCode(), callState.getReason());
				currentCall.setTerminationReason(tr);
				KandyLog.d(TAG,	"callStatusChanged:  terminationReason: " + tr);
				finishCall(currentCall);				
			}
			// For ENDED, listeners are notified after finishCall, so hasActiveCall already returns
			// false when they run. They still receive the call through currentCall.
			super.onCallStateChanged(kCallState, currentCall);
		}else{
			KandyLog.w(TAG, "callStatusChanged: call: NULL call object " );
		}

	}

	@Override
	public void endCallFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG, "endCallFailed: callInterface: " + callInterface + " error: " + mobileError);
		// A local copy is needed because finishCall nulls the field before the notification and
		// forwarding below.
		CallImpl currentCall = activeCall;
		if (null != currentCall) {
			// A failed end is handled like a termination. The state, timing and cleared field
			// match a successful end, and a termination reason with code 9951 is set.
			currentCall.setCallState(KandyCallState.TERMINATED);
			finishCall(currentCall);
			currentCall.setTerminationReason(new KandyCallTerminationReason(
					9951, "Unknown error"));
			onCallStateChanged(KandyCallState.TERMINATED, currentCall);
			// Here listeners are notified before the call's own endCallFailed runs, the reverse of
			// the order in endCallSucceeded.
			currentCall.endCallFailed(callInterface, mobileError);
		}
	}

	@Override
	public void endCallSucceeded(CallInterface callInterface) {
		KandyLog.d(TAG, "endCallSucceeded: callInterface: " + callInterface);
		CallImpl currentCall = activeCall;
		if (null != currentCall) {
			currentCall.setCallState(KandyCallState.TERMINATED);
			finishCall(currentCall);
			currentCall.setTerminationReason(new KandyCallTerminationReason(
					9951, "Unknown error"));
			currentCall.endCallSucceeded(callInterface);
			onCallStateChanged(KandyCallState.TERMINATED, currentCall);
		}
	}

	/**
	 * The parameter shadows the field, but this.activeCall is cleared regardless of which call is
	 * passed. Timing and the activity record are written only when the call has started and has no
	 * end time yet, so a second finish adds nothing. For example, a start of 1000 ms and an end of
	 * 151000 ms store a duration of 150000.
	 */
	public void finishCall(CallImpl activeCall) {		
		if (activeCall.getStartTime() != null && activeCall.getEndTime() == null) {
			activeCall.setEndTime(new Date(System.currentTimeMillis()));
			activeCall.setDuration((activeCall.getEndTime().getTime() - activeCall.getStartTime().getTime()));
			// The string is derived from the start time alone through TimeFormatter, not from the
			// duration stored just above.
			activeCall.setDurationString(TimeFormatter.getRelativeTime(activeCall.getStartTime().getTime()));	
			activeCall.createActivityRecord();
		}
		
		// Runs even for calls that never reached a start time, so the listener stops and
		// activeCall clears on every finish.
		callNotifier.stopListening();
		this.activeCall = null;
	}

	@Override
	public void errorReceived(MobileError mobileError) {
		KandyLog.e(TAG, "errorReceived: error: " + mobileError);
		// Connection-wide errors mark the tracked call terminated with code 9951 and notify
		// listeners, but finishCall is not called, so the call stays in activeCall.
		CallImpl call = (CallImpl)getActiveCall();
		if (null != call) {
			call.setCallState(KandyCallState.TERMINATED);
			call.setTerminationReason(new KandyCallTerminationReason(9951, "Unknown error"));
			onCallStateChanged(KandyCallState.TERMINATED, call);
		}		
	}

	@Override
	public void errorReceived(CallInterface call, MobileError mobileError) {
		KandyLog.e(TAG, "errorReceived: callInterface: " + call + " error: " + mobileError);
		// The CallInterface argument is not compared with the tracked call. Any per-call error
		// terminates whichever call is tracked, again without clearing it.
		if (null != activeCall) {			
			activeCall.setCallState(KandyCallState.TERMINATED);
			activeCall.setTerminationReason(new KandyCallTerminationReason(9951, "Unknown error"));
			onCallStateChanged(KandyCallState.TERMINATED, activeCall);
		}
	}

	@Override
	public void establishCallFailed(OutgoingCallInterface outgoingCallInterface,
			MobileError mobileError) {
		KandyLog.e(TAG, "establishCallFailed: outgoingCallInterface: " + outgoingCallInterface + " error: " + mobileError);
		if (null != activeCall) {
			// The state comes from the service's CallState for the failed call. The GSM listener
			// stops, but activeCall remains set.
			activeCall.setCallState(CallStateConverter.toKandyCallState(outgoingCallInterface.getCallState().getType()));
			activeCall.establishCallFailed(outgoingCallInterface, mobileError);
			callNotifier.stopListening();
		}
	}

	@Override
	public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {
		KandyLog.d(TAG, "establishCallSucceeded: outgoingCallInterface: " + outgoingCallInterface);
		if (null != activeCall) {
			// The call id is known only once establishment succeeds. callStatusChanged and the
			// reject callbacks compare event ids against it.
			activeCall.setCallId(outgoingCallInterface.getCallId());
			activeCall.setCallState(CallStateConverter.toKandyCallState(outgoingCallInterface.getCallState().getType()));
			activeCall.establishCallSucceeded(outgoingCallInterface);
			callNotifier.startListening(activeCall);
		} else {
			KandyLog.d(TAG, "establishCallSucceeded: doing noting since mActiveCall is null");
		}
	}

	@Override
	public void forwardAck(String callId, SdpResponseListener listener) {
		KandyLog.d(TAG, "forwardACK: callId: " + callId);
		throw new UnsupportedOperationException();
	}

	@Override
	public void holdCallFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG, "holdCallFailed: callInterface: " + callInterface + " error: " + mobileError);
		if (null != activeCall) {
			// The hold, unhold, mute, unmute, transfer and video callbacks all follow one pattern:
			// copy the service's current state onto the tracked call, then forward the result.
			// None of them clears the call or notifies state listeners.
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.holdCallFailed(callInterface, mobileError);
		}
	}

	@Override
	public void holdCallSucceed(CallInterface callInterface) {
		KandyLog.d(TAG, "holdCallSucceed: callInterface: " + callInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.holdCallSucceed(callInterface);
		}
	}

	@Override
	public void ignoreFailed(IncomingCallInterface incomingCallInterface,
			MobileError mobileError) {
		KandyLog.e(TAG, "ignoreFailed: incomingCallInterface: " + incomingCallInterface + " error: " + mobileError);
		if (null != activeCall) {
			// Ignoring stops the GSM listener but does not finish the call, so activeCall stays
			// set until finishCall runs.
			activeCall.setCallState(CallStateConverter.toKandyCallState(incomingCallInterface.getCallState().getType()));
			activeCall.ignoreFailed(incomingCallInterface, mobileError);
			callNotifier.stopListening();
		}
	}

	@Override
	public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {
		KandyLog.d(TAG, "ignoreSucceed: incomingCallInterface: " + incomingCallInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(incomingCallInterface.getCallState().getType()));
			activeCall.ignoreSucceed(incomingCallInterface);
			callNotifier.stopListening();
		}
	}

	@Override
	public void incomingCall(IncomingCallInterface incomingCallInterface) {
		KandyLog.d(TAG, "incomingCall: incomingCallInterface: CallerAddress: " + incomingCallInterface.getCallerAddress());
		// A second call is rejected whenever one is already tracked or the core call service
		// reports a GSM call. The rejected caller is then recorded as a missed-call event.
		if (hasActiveCall() || KandyCore.getInstance().getServices().getCallService().isInGSMCall()) {
			KandyLog.d(TAG, "incomingCall: we already in anther call, reject incoming call");
			incomingCallInterface.rejectCall();
			createMissedCallEvent(incomingCallInterface);
		} else {
			final String callerAddr = incomingCallInterface.getCallerAddress();
			KandyRecord caller = null;
			try {
				// If the caller address fails validation, the error is logged and the call is
				// still tracked, with a null caller.
				String callerUri = KandyRecord.normalize(callerAddr);
				caller = new KandyRecord(callerUri);
			} catch (KandyIllegalArgumentException e) {
				KandyLog.e(TAG,	"incomingCall:  " + e.getLocalizedMessage(), e);
			}
			activeCall = new CallImpl(caller, incomingCallInterface);
			// Incoming calls are always classed as the VOIP route here.
			activeCall.setCallType(CallRoute.VOIP);
			super.onIncomingCall(activeCall);
		}
	}

	@Override
	public void joinFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG, "joinFailed: callInterface: " + callInterface + " error: " + mobileError);
		throw new UnsupportedOperationException();
	}

	@Override
	public void joinSucceeded(CallInterface callInterface) {
		KandyLog.d(TAG, "joinSucceeded: callInterface: " + callInterface);
		throw new UnsupportedOperationException();
	}

	@Override
	public void muteCallFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG, "muteCallFailed: callInterface: " + callInterface + " error: " + mobileError);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.muteCallFailed(callInterface, mobileError);
		}

	}

	@Override
	public void muteCallSucceed(CallInterface callInterface) {
		KandyLog.d(TAG, "muteCallSucceed: callInterface: " + callInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.muteCallSucceed(callInterface);
		}
	}

	@Override
	public void notifyCallProgressChange(CallInterface callInterface) {
		KandyLog.d(TAG, "notifyCallProgressChange: callInterface: " + callInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
		}
	}

	@Override
	public void rejectCallFailed(IncomingCallInterface incomingCallInterface,
			MobileError mobileError) {
		KandyLog.e(TAG, "rejectCallFailed: incomingCallInterface: " + incomingCallInterface + " error: " + mobileError);
		// Reject results apply only when the incoming call's id equals the tracked call's id.
		// Otherwise the event is ignored.
		if (null != activeCall && incomingCallInterface.getCallId().equals(activeCall.getCallId())) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(incomingCallInterface.getCallState().getType()));
			activeCall.rejectCallFailed(incomingCallInterface, mobileError);
			callNotifier.stopListening();
		}

	}

	@Override
	public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {
		KandyLog.d(TAG, "rejectCallSuccedded: incomingCallInterface: " + incomingCallInterface);
		if (null != activeCall && incomingCallInterface.getCallId().equals(activeCall.getCallId())) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(incomingCallInterface.getCallState().getType()));
			activeCall.rejectCallSuccedded(incomingCallInterface);
			callNotifier.stopListening();
		}

	}

	@Override
	public void transferCallFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface + " error: " + mobileError);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.transferCallFailed(callInterface, mobileError);
		}
	}

	@Override
	public void transferCallSucceed(CallInterface callInterface) {
		KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.transferCallSucceed(callInterface);
		}

	}

	@Override
	public void unHoldCallFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG, "unHoldCallFailed: callInterface: " + callInterface + " error: " + mobileError);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.unHoldCallFailed(callInterface, mobileError);
		}
	}

	@Override
	public void unHoldCallSucceed(CallInterface callInterface) {
		KandyLog.d(TAG, "unHoldCallSucceed: callInterface: " + callInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.unHoldCallSucceed(callInterface);
		}
	}

	@Override
	public void unMuteCallFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG, "unMuteCallFailed: callInterface: " + callInterface + " error: " + mobileError);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.unMuteCallFailed(callInterface, mobileError);
		}

	}

	@Override
	public void unMuteCallSucceed(CallInterface callInterface) {
		KandyLog.d(TAG, "unMuteCallSucceed: callInterface: " + callInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.unMuteCallSucceed(callInterface);
		}
	}

	@Override
	public void videoStartFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG,	"videoStartFailed: callInterface: " + callInterface + " error: " + mobileError);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.videoStartFailed(callInterface, mobileError);
		}
	}

	@Override
	public void videoStartSucceed(CallInterface callInterface) {
		KandyLog.d(TAG, "videoStartSucceed: callInterface: " + callInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.videoStartSucceed(callInterface);
		}
	}

	@Override
	public void videoStopFailed(CallInterface callInterface, MobileError mobileError) {
		KandyLog.e(TAG, "videoStopFailed: callInterface: " + callInterface + " error: " + mobileError);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.videoStopFailed(callInterface, mobileError);
		}
	}

	@Override
	public void videoStopSucceed(CallInterface callInterface) {
		KandyLog.d(TAG, "videoStopSucceed: callInterface: " + callInterface);
		if (null != activeCall) {
			activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
			activeCall.videoStopSucceed(callInterface);
		}
	}

	@Override
	public void setCameraOrientation(
			KandyVideoCallImageOrientation orientation) {
		KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + orientation);
		// A null orientation returns before the orientation mode is changed.
		if (null == orientation) {
			KandyLog.e(TAG, "rotateCameraOrientationToPosition:  invalied parameter orientation: " + orientation);
			return;
		}
		ScreenOrientation newPosition;

		// LANDSCAPE_LEFT maps to LANDSCAPE and LANDSCAPE_RIGHT to REVERSE_LANDSCAPE. Any value
		// without a case falls back to PORTRAIT.
		switch (orientation) {
		case PORTRAIT:
			newPosition = ScreenOrientation.PORTRAIT;
			break;
		case LANDSCAPE_LEFT:
			newPosition = ScreenOrientation.LANDSCAPE;
			break;
		case LANDSCAPE_RIGHT:
			newPosition = ScreenOrientation.REVERSE_LANDSCAPE;
			break;
		case PORTRAIT_UPSIDEDOWN:
			newPosition = ScreenOrientation.REVERSE_PORTRAIT;
			break;
		default:
			newPosition = ScreenOrientation.PORTRAIT;
		}
		KandyLog.d(TAG,	"rotateCameraOrientationToPosition:  OrientationMode set to: CAMERA_ORIENTATION_USES_NONE");
		// The mode is set on every call, before the rotation, whether or not a call is tracked.
		Configuration.getInstance().setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_NONE);
		KandyLog.d(TAG, "rotateCameraOrientationToPosition:  set to: " + newPosition);
		callService.rotateCameraOrientationToPosition(newPosition);
	}

	@Override
	public void mediaStatusChanged(MediaState state, String callId) {
		// The MediaState values are only logged. The video flags reported below come from the
		// tracked call's own getters.
		KandyLog.d(TAG, "mediaStatusChanged: state: localVideo:" + state.localVideo + " remoteVideo:" + state.remoteVideo);
				
		if (null != activeCall) {
			// The video flag can only turn on. Once a call is marked as video, it keeps that flag
			// after sending and receiving stop.
			activeCall.setVideoCall(activeCall.isVideoCall() || activeCall.isReceivingVideo() || activeCall.isSendingVideo());
			super.onVideoStateChanged(activeCall, activeCall.isReceivingVideo(), activeCall.isSendingVideo());
		}
	}

	/**
	 * Builds a missed-call message for a rejected incoming call. The source comes from the caller
	 * address, the video flag from the call's send or receive state, the PSTN flag is fixed to
	 * false, and the timestamp is the current time in milliseconds.
	 */
	private void createMissedCallEvent(IncomingCallInterface callInterface) {
		KandyLog.d(TAG, "createMissedCallEvent from: " + callInterface.getCallerAddress());
		KandyMissedCallMessage notification = new KandyMissedCallMessage();
		try {
			// An invalid caller address leaves the source unset, but the event is still sent.
			notification.setSource(new KandyRecord(callInterface.getCallerAddress()));
		} catch (KandyIllegalArgumentException e) {
			KandyLog.d(TAG, "createMissedCallEvent exception in setSource " + e);
		}
		notification.setIsVideo((callInterface.isReceivingVideo() || callInterface.isSendingVideo()));
		notification.setIsPSTN(false);
		notification.setTimestamp(System.currentTimeMillis());
		// The locator's services object is cast to EventManager, so it must be that type for the
		// event to be delivered.
		EventManager eventMgr = (EventManager)KandyCore.getInstance().getModuleLocator().getServices();
		eventMgr.onMissedCall(notification);
	}


}
