/*
 * Connects the app's call API to the mobile call service: it creates outgoing calls, injects
 * incoming calls that arrive by push, and turns the call service's callbacks into call state
 * changes, analytics reports and notifications on the base class. Calls live in the base class
 * registry, and most callbacks find their wrapper through getCall by the remote address; a missing
 * wrapper is logged as a disposed call. Outgoing calls take two steps: a make*Call method
 * registers a passive placeholder, then the matching create*Async asks the call service for the
 * real call, and CallCreationListener.callCreated swaps that call into the placeholder and
 * establishes it. Push messages are injected as SDP, or acknowledged through forwardAck to fetch
 * the SDP first. While the connection is down they wait in pendingCalls until
 * onConnectionStateChanged reports CONNECTED, and pendingEventMap supplies push session ids. Audio
 * route changes from the call service are passed on to the registered audio listeners.
 */
package com.ixroto.kandy.call.spidr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.GSMCallPhoneStateListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMediaState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.core.impl.PushMode;
import com.ixroto.kandy.analytics.settings.CallConfig;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.calls.core.CallCoreService;
import com.ixroto.kandy.calls.api.CallRoute;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.core.services.calls.core.CallWrapper;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.core.services.EventsCoreService;
import com.ixroto.kandy.core.services.SpidrPassiveCall;
import com.ixroto.kandy.route.call.RouteCallCoreService;
import com.ixroto.kandy.e.c.a.registration.RegistrationCoreService;
import com.ixroto.kandy.util.TimeFormatter;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;
import com.ixroto.mobile.EventService;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.request.audio.convert.AudioDeviceConverter;
import com.ixroto.mobile.impl.services.call.AudioDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SPiDR Call Core service is responsible for all call related operations and defines the
 * Call Service implementation for SPiDR.
 */
public final class SpidrCallCoreService extends CallCoreService implements KandyConnectServiceNotificationListener, CallApplicationListener,
		KandyAudioServiceNotificationListener {

	private static final String TAG = "SpidrCallCoreService";

	/***************************************************************************************************************/
	/** ---------------------------------- Members (PRIVATE) ------------------------------------------------*/
    /***************************************************************************************************************/

	private GSMCallPhoneStateListener phoneStateListener = null;

	/**
	 * Access settings read once, when the singleton's fields are initialised, so the access module
	 * must already hold a session by then. makePstnCall points them at the backup access data, and
	 * handleCallTermination points them back at the default access data when a PSTN call ends.
	 */
	private KandyAccessSettings spidrConfig = KandyCore.getInstance().getModules().getAccessModule().getSession();

	/**
	 * Lazily created singleton, guarded by the class lock in getInstance; handleCall reaches back
	 * into it through getInstance.
	 */
	private static SpidrCallCoreService instance = null;

	/**
	 * Mobile call service this object is registered with as call application; it creates outgoing
	 * calls, rotates the camera and owns the audio routes. Assigned once in the constructor and
	 * left null if the provider throws there.
	 */
	private CallServiceInterface callService;

	/**
	 * Push call messages that arrived while the connection was not CONNECTED.
	 * receivePushNotification appends them unless an equal one is present,
	 * onConnectionStateChanged replays and then clears them, and onMissedCall and
	 * onCallAnsweredByOtherDevice drop the first one from the same source. The copy-on-write list
	 * lets those loops walk a snapshot while another thread adds, without
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<KandyIncomingCallMessage> pendingCalls;

	/**
	 * The first call runs the constructor under the class lock, which starts the dummy-call
	 * thread, posts the phone-state listener creation to the main thread and registers for
	 * connection notifications; later calls return the same object.
	 */
	public synchronized static SpidrCallCoreService getInstance() {
		if (instance == null)
			instance = new SpidrCallCoreService();
		return instance;
	}

	/**
	 * Order matters here. callService must be set up before emulateIncommingDummyCall, because
	 * its thread injects a dummy incoming call that comes back through setCallApplication. If
	 * getCallService throws, the field stays null and that thread's exception is only logged. pendingCalls is created before the notification listener
	 * is registered, since onConnectionStateChanged iterates it.
	 */
	private SpidrCallCoreService() {
		KandyLog.d(TAG, "initialize SpidrCallCoreService");
		try {
			KandyLog.d(TAG, "init: ");
			callService = ServiceProvider.getInstance(Kandy.getApplicationContext()).getCallService();
			callService.setCallApplication(this);
		} catch (MobileException e) {
			KandyLog.e(TAG, "SPiDRCallService:  "
					+ e.getLocalizedMessage(), e);
		}
		// On a background thread, DummyCallThread feeds the event service a dummy incoming call
		// from the webrtcinit caller. incomingCall and callStatusChanged recognise that caller and
		// drop its events. Any exception from the attempt is ignored.
		emulateIncommingDummyCall();
		// initGSMListener only posts the creation, so phoneStateListener is still null when the
		// constructor returns and is set once the main looper runs the posted task.
		initGSMListener();
		pendingCalls = new CopyOnWriteArrayList<KandyIncomingCallMessage>();
		KandyCore.getInstance();
		KandyCore.getAccess().registerNotificationListener(this);
	}

	/**
	 * Pending push events keyed by the remote record; used to look up the session id of a call.
	 */
	public Map<KandyRecord, IKandyEvent> pendingEventMap = new HashMap<KandyRecord, IKandyEvent>();


    /***************************************************************************************************************/
    /** ---------------------------------- Members (INITIALIZERS) ------------------------------------------------*/
    /***************************************************************************************************************/
	/**
	 * Phone state listener.
	 */
	private void initGSMListener() {
		// Builds the GSMCallPhoneStateListener on the main thread through a Handler bound to the
		// main looper; the field is assigned from that thread, whichever thread ran the
		// constructor.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				KandyLog.d(TAG, "run:  create GSMCallPhoneStateListener object");
				phoneStateListener = new GSMCallPhoneStateListener(Kandy.getApplicationContext(), SpidrCallCoreService.this);
			}
		});
	}

	/**
	 * Returns at once; the background thread's outcome is only logged, as Completed on success or
	 * as a warning carrying the exception.
	 */
	private void emulateIncommingDummyCall() {
		KandyLog.d(TAG, "emulateIncommingDummyCall: start");
		new Thread() {
			@Override
			public void run() {
				try {
					// run() is invoked directly, so DummyCallThread's work executes on this
					// anonymous thread rather than on a thread of its own, and its exceptions
					// reach the catch below.
					new DummyCallThread().run();
					KandyLog.d(TAG, "Completed");
				} catch (Exception e) {
					KandyLog.w(TAG, "emulateIncommingDummyCall: Ignore e:" + e);
				}
			}
		}.start();
	}
	
    /***************************************************************************************************************/
    /** ---------------------------------- Methods ------------------------------------------------*/
    /***************************************************************************************************************/

	@Override
	public void answerCall(KandyIncomingCallMessage incomingCall,
	                       KandyResponseListener listener) {
		// Entry point for an incoming-call push. It first finds a session id, from the registered
		// wrapper for the source URI or else from pendingEventMap, and files an INCOMING_CALL_PUSH
		// report. When connected with a user access token it hands the message to handleCall.
		// Otherwise it handles a message carrying SDP at once and tries to reconnect with the
		// stored user's credentials, finishing the push in the login callback; without a stored
		// user the listener gets code 1004.
		KandyLog.d(TAG, "handleReceivedIncomingCall: incomingCall: " + incomingCall);
		String sessionId = null;
		final CallWrapper call = (CallWrapper) getCall(incomingCall.getSource().getUri());
		if (call == null) {
			// => We have no existing call object
			IKandyEvent mIKandyEvent = pendingEventMap.containsKey(incomingCall.getSource()) ? pendingEventMap.get(incomingCall.getSource()) : null;
			sessionId = mIKandyEvent != null ? mIKandyEvent.getSessionId() : null;
		} else {
			// => We already have an existing call object
			sessionId = call.getUniqueId();
		}
		// Pn received report
		try {
			// The JSON text is parsed leniently, so an unquoted session id becomes a string value:
			// session id abc-42 yields {"uniqueId":"abc-42"}. Without a session id the report
			// carries only pushMethod. A JSONException drops the report but not the call handling
			// below.
			JSONObject sourceInfo = null != sessionId ?
					new JSONObject("{uniqueId:" + sessionId + "}") : new JSONObject();
			sourceInfo.put("pushMethod", incomingCall.getRecevieMethod().toString());
			Report report = new Report(ReportType.PUSH, ClientAction.INCOMING_CALL_PUSH, sourceInfo);
			KandyCore.getInstance();
			KandyServices.getEngine().addReport(report);
		} catch (JSONException e) {
			Log.e(TAG, "Incoming call push event could not be reported, " + e.getLocalizedMessage());
		}

		// Both a CONNECTED state and a non-empty user access token are required; either one
		// missing sends the push down the reconnect branch.
		KandyConnectionState connectionState = Kandy.getAccess().getConnectionState();
		String accessTokenKey = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
		if (connectionState.equals(KandyConnectionState.CONNECTED) && !TextUtils.isEmpty(accessTokenKey)) {
			KandyLog.d(TAG, "handleReceivedIncomingCall:  Application is connected," +
					" handling event from: " +
					incomingCall.getSource());
			handleCall(incomingCall, listener);
		} else {
			// With the connection down, the receivePushNotification inside handleCall only queues
			// the message in pendingCalls for onConnectionStateChanged to replay; a passive push
			// still creates its ringing call right away.
			if (!TextUtils.isEmpty(incomingCall.getSDP())) {
				//There is an incoming call to be handled
				handleCall(incomingCall, listener);
			}
			// Reconnecting needs the stored user; with none, the listener gets code 1004 and
			// nothing more is attempted.
			IKandyUser kandyUser = Kandy.getSession().getKandyUser();
			if (kandyUser != null) {
				try {
					KandyRecord kandyRecord = new KandyRecord(kandyUser.getUserId());
					KandyLog.d(TAG, "handleReceivedIncomingCall Application disconnected try to connect");
					// The reconnect completes asynchronously, so answerCall returns before the
					// push is finished; the callbacks below capture incomingCall and listener.
					KandyCore.getInstance().getModules().getAccessModule().reconnect(kandyRecord, kandyUser.getPassword(), new KandyLoginResponseListener() {

						@Override
						public void onLoginSucceeded() {
							// Rechecked after login because a wrapper for the same source may have
							// been registered meanwhile, for example by handleCall above or by an
							// incoming call from the call service; a duplicate is dropped without
							// calling the listener.
							boolean ignoreCall = shouldIgnoreCall(incomingCall);
							if (ignoreCall) {
								KandyLog.w(TAG, "handleReceivedIncomingCall:  ignore duplicate event," +
										" we're already handling call from: " + incomingCall.getSource());
								return;
							}
							KandyLog.d(TAG, "handleReceivedIncomingCall Login succeeded, forward push event");
							// A message with SDP is injected directly, and a MobileException here
							// is only logged without calling the listener; a message without SDP
							// goes through forwardAck, which fetches it from the server and
							// reports to the listener.
							if (!TextUtils.isEmpty(incomingCall.getSDP())) {
								try {
									receivePushNotification(true, incomingCall);
								} catch (MobileException e) {
									KandyLog.e(TAG, "onLoginSucceeded:  " + e.getLocalizedMessage());
								}
							} else {
								forwardAck(incomingCall, listener);
							}
						}

						@Override
						public void onRequestFailed(int responseCode, String err) {
							KandyLog.e(TAG, "handleReceivedIncomingCall Application is not connected, push event" +
									" cannot be handled");
							// Every login failure is reported as code 1004, whatever responseCode
							// the access module gave.
							if (null != listener) {
								listener.onRequestFailed(1004, "Application is not connected, push event cannot be handled");
							}
						}
					});
				} catch (KandyIllegalArgumentException e) {
					KandyLog.e(TAG, "handleReceivedIncomingCall Application is not connnected, push event cannot be handled");
					if (listener != null) {
						listener.onRequestFailed(1004, "Application is not connnected, push event cannot be handled");
					}
				}
			} else {
				KandyLog.e(TAG, "handleReceivedIncomingCall Application is not connected, push event cannot be handled");
				if (null != listener) {
					listener.onRequestFailed(1004, "Application is not connected, push event cannot be handled");
				}
			}
		}
	}
	
	/**
	 * Routes one push message. A message whose source already has a registered wrapper is dropped
	 * with no listener callback. A PASSIVE_PUSH message becomes a ringing passive call right away,
	 * also without calling the listener. Otherwise a message with SDP is injected, and one without
	 * SDP is acknowledged through forwardAck to obtain it.
	 */
	private void handleCall(final KandyIncomingCallMessage incomingCall,
	                        KandyResponseListener listener) {
		boolean ignoreCall = shouldIgnoreCall(incomingCall);
		if (ignoreCall) {
			KandyLog.w(TAG, "handleCall:  ignore duplicate event, we're already handling call from: "
					+ incomingCall.getSource());
			return;
		}
		// If passive push handle call and return
		if(incomingCall.getPushType() == PushMode.PASSIVE_PUSH){
			SpidrPassiveCall passiveCall = new SpidrPassiveCall(incomingCall);
			KandyLog.d(TAG, "handleCall:  We are in PASSIVE PUSH call with: " + passiveCall.getCallee());
			// getInstance returns this same singleton; onPassiveIncomingCall registers the
			// wrapper, so a second push from that source is then dropped by shouldIgnoreCall.
			SpidrCallCoreService.getInstance().onPassiveIncomingCall(passiveCall);
			return;
		}

		KandyLog.d(TAG,
			   "handleCall:  We are in Active Push with: " + incomingCall.getSource());
		if (!TextUtils.isEmpty(incomingCall.getSDP())) {
			//There is an incoming call to be handled
			KandyLog.d(TAG,
				   "handleCall:  we have SDP no need to forward call, SDP: "
				   + incomingCall.getSDP());
			try {
				// Success is reported as soon as receivePushNotification returns, which also
				// happens when it only queued the message because the connection was down.
				receivePushNotification(true, incomingCall);
				if (listener != null) {
					listener.onRequestSucceded();
				}
			} catch (MobileException e) {
				KandyLog.e(TAG, "receivePushNotification MobileException: " + e.getLocalizedMessage(), e);
				if (listener != null) {
					// Injection failures reach the listener as code 10501 with the exception's
					// message.
					listener.onRequestFailed(10501, e.getLocalizedMessage());
				}
			}
		} else {
			//Incoming call does not have SDP it is regular call -> we need to forward ack
			forwardAck(incomingCall, listener);
		}
	}
	
	/*
	 * Check whether currently we're handling a call with same destination.
	 * @return True if currently a call is being handled with same destination.
	 */
	private boolean shouldIgnoreCall(KandyIncomingCallMessage incomingCall) {
		// Keys the check on the source URI: source stays null when the message, its source or the
		// URI is null, and getCall is then asked with null. Returns true exactly when a wrapper is
		// registered under that URI; a second push from a caller whose ringing call still exists
		// returns true, while a push after that call was removed returns false.
		KandyLog.d(TAG, "shouldIgnoreCall: incomingCall: " + incomingCall);
		String source = null;
		if (null != incomingCall && null != incomingCall.getSource()) {
			if (incomingCall.getSource().getUri() != null) {
				source = incomingCall.getSource().getUri();
			}
		}
		CallWrapper call = (CallWrapper) getCall(source);

		if (call != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Forwards an acknowledgement to the server. The answer carries the SDP
	 * which is used to handle the call.
	 *
	 * @param incomingCall, listener
	 */
	private void forwardAck(final KandyIncomingCallMessage incomingCall, final KandyResponseListener listener) {
		// Asks RouteCallCoreService to forward the call by the message's call id and session id;
		// the answer arrives asynchronously. On SDP the message is updated in place and injected
		// with the server's useSdp flag; when useSdp is false receivePushNotification logs and
		// drops it, yet the listener still gets success. Route errors pass through with their own
		// code, and injection failures become code 10501.
		KandyLog.d(TAG, "forwardAck: incomingCall: " + incomingCall);
		String callId = incomingCall.getCallId();

		// The call id and session id come straight from the push message; the server's reply
		// decides whether its SDP is used.
		RouteCallCoreService.getInstance().forwardCall(callId,
		                                     incomingCall.getSessionId(),
		                                     new SdpResponseListener() {
			                                     @Override
			                                     public void onRequestFailed(int errorCode, String err) {
				                                     KandyLog.e(TAG, "onRequestFailed: responseCode: " + errorCode + " err: " + err);
				                                     if(listener != null){
				                                     	listener.onRequestFailed(errorCode, err);
				                                     }
			                                     }
			
			                                     @Override
			                                     public void onSdpReceived(boolean useSdp, String sdp) {
				                                     KandyLog.d(TAG, "onRequestSuccess: SDP: " + sdp);
				                                     try {
					                                     incomingCall.setSDP(sdp);
					                                     receivePushNotification(useSdp, incomingCall);
					                                     if (listener != null) listener.onRequestSucceded();
				                                     } catch (MobileException e) {
					                                     KandyLog.e(TAG,
					                                                "receivePushNotification MobileException: " + e.getLocalizedMessage(), e);
					                                     if (listener != null) listener.onRequestFailed(10501, e.getLocalizedMessage());
				                                     }
			                                     }
		                                     });
	}

	/**
	 * Hold and resume are not handled by this service: both log and throw
	 * UnsupportedOperationException.
	 */
	@Override
	public void holdCall(String Id, KandyResponseListener listener) {
		KandyLog.d(TAG, "associateDID");
		throw new UnsupportedOperationException();
	}

	@Override
	public void resumeCall(String callId, KandyResponseListener listener) {
		KandyLog.d(TAG, "associateDID");
		throw new UnsupportedOperationException();
	}

	/**
	 * callStatusChanged reads call settings from the call module; this method throws
	 * UnsupportedOperationException.
	 */
	@Override
	public KandyCallSettings getCallSettings() {
		KandyLog.d(TAG, "getSettings");
		throw new UnsupportedOperationException();
	}

	@Override
	public IKandyOutgoingCall makeVoipCall(KandyRecord caller,
	                                       KandyRecord callee,
	                                       KandyOutgingVoipCallOptions outgingVoipCallOption) {
		// Synchronous first half of an outgoing VoIP call: it only registers a passive placeholder
		// wrapper for the callee and returns it, or null for a null callee or URI. Nothing is sent
		// to the call service here; createVoipCallAsync must follow with the same callee, since
		// callCreated finds the placeholder by that URI and reports code 9901 when it is missing.
		KandyLog.d(TAG, "createVoipCall: caller: " + caller + " callee: " + callee + " outgoingVoipCallOptions: " + outgingVoipCallOption);
		IKandyOutgoingCall ret = null;
		CallWrapper call = createPassiveOutgoingCall(caller, callee, CallRoute.VOIP, outgingVoipCallOption);
		if (call != null) {
			((SpidrPassiveCall)call.getCall()).setCallType(CallRoute.VOIP);
			ret = call;
		}
		return ret;
	}

	public void createVoipCallAsync(KandyRecord fromRecord,
	                                final KandyRecord toRecord,
	                                final KandyCallResponseListener listener,
	                                KandyOutgingVoipCallOptions outgingVoipCallOptions) {
		// Second half of an outgoing VoIP call: toRecord serves both to find the placeholder from
		// makeVoipCall and as the dialed callee, so the two must carry the same URI. The outcome
		// reaches listener through CallCreationListener.
		KandyLog.d(TAG, "createVoipCallAsync: caller: " + fromRecord + " callee: " + toRecord + " outgoingVoipCallOptions: " + outgingVoipCallOptions);
		final CallCreationListener voipCallCreationListener = new CallCreationListener(toRecord, outgingVoipCallOptions, CallRoute.VOIP, listener);
		createOutgoingCall(fromRecord, toRecord, outgingVoipCallOptions, voipCallCreationListener);
	}

	@Override
	public IKandyOutgoingCall makePstnCall(KandyRecord caller,
	                                       String destinationNumber,
	                                       KandyOutgoingPSTNCallOptions outgingPSTNCallOption) {
		// Registers the PSTN placeholder under the normalized number without any prefix, the same
		// record createOutCallAsync uses for its lookup. Both the placeholder here and the real
		// call there use AUDIO_ONLY_CALL; the PSTN options are stored on the passive call.
		KandyLog.d(TAG, "createOutCall: caller: " + caller + " number: " + destinationNumber + " outgingPSTNCallOption: " + outgingPSTNCallOption);
		IKandyOutgoingCall ret = null;
		if (null == destinationNumber || TextUtils.isEmpty(destinationNumber)) {
			KandyLog.e(TAG, "createOutCall:  invalid callee");
			return null;
		}
		String number = KandyRecord.normalize(destinationNumber);
		KandyRecord callee = null;
		try {
			callee = new KandyRecord(number);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "createOutCall:  " + e.getLocalizedMessage(), e);
			return null;
		}
		CallWrapper call = createPassiveOutgoingCall(caller, callee, CallRoute.PSTN, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
		if (call != null) {
			SpidrPassiveCall sCall = (SpidrPassiveCall) call.getCall();
			sCall.setCallType(CallRoute.PSTN);
			sCall.setPstnOptions(outgingPSTNCallOption);
			//Set Spidr Back-up PSTN configuration data for PSTN calls.
			final CallConfig config = spidrConfig.getBackupAccessData();
			spidrConfig.setConfiguration(config);
			KandyLog.w(TAG, "Setting Spidr PSTN configuration.");
			KandyLog.w(TAG, " PSTN Rest Server Adress " + config.getServerUrl());
			ret = call;
		}

		return ret;
	}

	/**
	 * Creates an outgoing PSTN call asynchronously; the result is reported to the given listener.
	 *
	 * @param fromRecord the caller record.
	 * @param destinationNumber the number to call.
	 * @param outgingPSTNCallOption The {@link KandyOutgoingPSTNCallOptions} for the outgoing call.
	 * @param cb The listener notified about the call creation result.
	 */
	public void createOutCallAsync(KandyRecord fromRecord,
	                               String destinationNumber,
	                               KandyOutgoingPSTNCallOptions outgingPSTNCallOption,
	                               KandyCallResponseListener cb) {
		// cb is called directly on an empty number, so it must not be null here. The dialed callee
		// carries the prefixes, while fakeTargetNumber, the plain normalized number, is what finds
		// the makePstnCall placeholder.
		KandyLog.d(TAG, "createOutCallAsync: caller: " + fromRecord + " number: " + destinationNumber + " outgingPSTNCallOption: " + outgingPSTNCallOption);
		if (null == destinationNumber || TextUtils.isEmpty(destinationNumber)) {
			KandyLog.e(TAG, "createOutCallAsync:  invalid callee");
			cb.onRequestFailed(null, 2003, "createSIPTrunkCall:  invalid callee");
			return;
		}
		String number = KandyRecord.normalize(destinationNumber);
		String dialedNumber = number;
		// Example: a normalized number 5551234 is dialed as 715551234, or as 71735551234 when
		// BLOCKED.
		if(outgingPSTNCallOption == KandyOutgoingPSTNCallOptions.BLOCKED) {
			// prefix "73" marks a PSTN call with blocked caller id
			dialedNumber = "73" + number;
		}
		// prefix "71" marks a PSTN call
		KandyRecord callee = null;
		try {
			callee = new KandyRecord("71" + dialedNumber);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "createOutCallAsync:  " + e.getLocalizedMessage(), e);
		}

		KandyRecord fakeTargetNumber = null;
		try {
			fakeTargetNumber = new KandyRecord(number);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "createOutCallAsync:  " + e.getLocalizedMessage(), e);
		}
		// The two-record constructor keeps fakeTargetNumber for the placeholder lookup and callee
		// as the dialed record handed to the real SpidrCall.
		CallCreationListener creationListener = new CallCreationListener(fakeTargetNumber,
				callee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL, CallRoute.PSTN, cb);
		createOutgoingCall(fromRecord, callee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL, creationListener);
	}

	@Override
	public IKandyOutgoingCall makeCall(KandyRecord caller,
	                                   KandyRecord callee) {
		// Registers a SIP trunk placeholder under the normalized callee URI, audio only; null
		// comes back for a null callee, an empty URI or a normalized URI that does not form a
		// record.
		KandyLog.d(TAG, "createSIPTrunkCall: caller: " + caller + " callee: " + callee);
		IKandyOutgoingCall ret = null;
		if (null == callee) {
			KandyLog.e(TAG, "createSIPTrunkCall:  invalid callee");
			return null;
		}
		String toDestination = callee.getUri();
		if (TextUtils.isEmpty(toDestination)) {
			KandyLog.e(TAG, "createSIPTrunkCall:  invalid number");
			return null;
		}
		String number = KandyRecord.normalize(toDestination);

		KandyRecord destination;
		try {
			destination = new KandyRecord(number);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "createSIPTrunkCall:  " + e.getLocalizedMessage(), e);
			return null;
		}
		CallWrapper call = createPassiveOutgoingCall(caller, destination, CallRoute.SIP_TRUNK, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
		if (call != null) {
			((SpidrPassiveCall) call.getCall()).setCallType(CallRoute.SIP_TRUNK);
			ret = call;
		}
		return ret;
	}

	/**
	 * cb is called directly on each validation failure, each time as code 2003, so it must not be
	 * null.
	 */
	public void createSIPTrunkCallAsync(KandyRecord fromRecord,
	                                    KandyRecord toRecord,
	                                    KandyCallResponseListener cb) {
		KandyLog.d(TAG, "createSIPTrunkCallAsync: caller: " + fromRecord + " callee: " + toRecord);
		if (null == toRecord) {
			KandyLog.e(TAG, "createSIPTrunkCallAsync:  invalid callee");
			cb.onRequestFailed(null, 2003, "createSIPTrunkCall:  invalid callee");
			return;
		}
		String toDestination = toRecord.getUri();
		if (TextUtils.isEmpty(toDestination)) {
			KandyLog.e(TAG, "createSIPTrunkCallAsync:  invalid number");
			cb.onRequestFailed(null, 2003, "createSIPTrunkCall:  invalid number");
			return;
		}
		String num = KandyRecord.normalize(toDestination);

		// prefix "72" marks a SIP trunk call
		String number = "72" +num;
		KandyRecord toRecordToSend = null;
		try {
			toRecordToSend = new KandyRecord(number);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG,
			           "createSIPTrunkCallAsync:  " + e.getLocalizedMessage(), e);
			cb.onRequestFailed(null, 2003, "createSIPTrunkCall:  invalid number");
			return;
		}
		// As for PSTN, toRecord (neither normalized nor prefixed) finds the passive call, and the
		// "72" record SPiDR dials is the one its call events are matched by. callCreated finds the
		// passive call only if makeCall's normalized URI equals toRecord's URI.
		CallCreationListener creationListener = new CallCreationListener(toRecord, toRecordToSend,
				KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO, CallRoute.SIP_TRUNK, cb);
		// Unlike the makeCall placeholder, the real SIP trunk call is created with
		// START_CALL_WITHOUT_VIDEO rather than AUDIO_ONLY_CALL.
		createOutgoingCall(fromRecord, toRecordToSend, KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO, creationListener);
	}

	/**
	 * Generic method to handle creation a passive calls like: VOIP, PSTN, SIPTrunk
	 * @param caller	- the caller record
	 * @param callee	- the callee record
	 * @param callRoute	- Type of call
	 * @param outgingVoipCallOption	- all call option: audio only, with video audio and sendin video...
	 * @return	The CallWrapper object
	 */
	private CallWrapper createPassiveOutgoingCall(KandyRecord caller, KandyRecord callee, final CallRoute callRoute, KandyOutgingVoipCallOptions outgingVoipCallOption) {
		// Builds the passive placeholder, tracks it in the phone-state listener and registers it
		// with the base class, where the getCall lookups in this class search for it. Nothing goes
		// to the call service; a null callee or URI gives null.
		KandyLog.d(TAG, "createPassiveOutgoingCall: caller: " + caller + " callee: " + callee + " outgoingCallOptions: " + outgingVoipCallOption);
		if (callee == null) {
			KandyLog.e(TAG, "createVoipCall:  invalid callee");
			return null;
		}
		if (callee.getUri() == null) {
			KandyLog.e(TAG, "createVoipCall:  invalid callee uri");
			return null;
		}
		CallWrapper call = new CallWrapper(new SpidrPassiveCall(caller, callee, outgingVoipCallOption));
		// This unique id is both the wakeup event's call id and, through createOutgoingCall, the
		// toWakeupByPushId sent when the real call is created.
		final String callId = call.getUniqueId();
		// The wakeup push goes only to VoIP callees and only when the global setting enables it;
		// creation does not wait for it, and a failure is only logged.
		if (KandyGlobalSettingsImpl.getInstance().isWakeupDestinationBeforeCallEnabled()) {
			if (CallRoute.VOIP.equals(callRoute)) {
				// Lets wake up the destination
				EventsCoreService.getInstance().sendWakeupEvent(callee, callId, new KandyResponseListener() {
					@Override
					public void onRequestSucceded() {
					}

					@Override
					public void onRequestFailed(int code,
					                    String message) {
						KandyLog.e(TAG, "createPassiveOutgoingCall wakeupFailed: code: " + code + " message: " + message);
					}
				});
			}
		}
		// Relies on phoneStateListener having been created on the main thread by this point.
		phoneStateListener.startToListenState(call);
		addCall(call);
		return call;
	}

	/**
	 * Validates the callee and its URI, failing through the listener with code 2003, and falls
	 * back to the logged-in user when caller is null. The call service creates the real call and
	 * later calls callCreated or callCreationFailed on callCreationListener.
	 */
	private void createOutgoingCall(KandyRecord caller,
	                                KandyRecord callee,
	                                KandyOutgingVoipCallOptions outgingVoipCallOption,
	                                OutgoingCallCreateInterface callCreationListener) {
		KandyLog.d(TAG, "createOutgoingCall: caller: " + caller + " callee: " + callee + " outgoingCallOptions: " + outgingVoipCallOption);
		if (callee == null) {
			KandyLog.e(TAG, "createVoipCall:  invalid callee");
			callCreationListener.callCreationFailed(new MobileError(2003, "callee can not be null"));
			return;
		}
		final String mFakeTargetNumber;
		if (callee.getUri() == null) {
			KandyLog.e(TAG, "createVoipCall:  invalid callee uri");
			callCreationListener.callCreationFailed(new MobileError(2003, "callee Uri can not be " +
					"null"));
			return;
		}
		mFakeTargetNumber = callee.getUri();
		if (caller == null) {
			try {
				// With no caller given, the logged-in user's id is used; an id that does not form
				// a record fails with code 2003.
				caller = new KandyRecord(Kandy.getSession().getKandyUser().getUserId());
			} catch (KandyIllegalArgumentException e) {
				KandyLog.e(TAG, "createVoipCall:  invalid caller uri " + e.toString());
				callCreationListener.callCreationFailed(new MobileError(2003, "caller Uri can not be" +
						" null"));
				return;
			}
		}
		// A wrapper registered under the callee URI lends its unique id as toWakeupByPushId; with
		// none, null is sent and no OUTGOING_CALL_CREATE report is filed.
		CallWrapper call = (CallWrapper) getCall(callee.getUri());
		String toWakeupByPushId = call != null ? call.getUniqueId() : null;
		// this is passed as the call application listener for the new call, so that call's events
		// arrive in the callbacks below.
		callService.createOutgoingCall(toWakeupByPushId, caller.getUri(),  mFakeTargetNumber, this, callCreationListener);
		if (call == null) {
			// There is no call
			return;
		}
		call.reportEvent(ClientAction.OUTGOING_CALL_CREATE);
	}

	/**
	 * Throws UnsupportedOperationException; the connection state is read from Kandy.getAccess()
	 * elsewhere in this class.
	 */
	@Override
	public boolean isConnected() {
		KandyLog.d(TAG, "isInGSMCall");
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes a pending incoming call from the list
	 * @param incomingCall
	 * @return true if the call was removed
	 */
	private boolean removePendingCall(KandyIncomingCallMessage incomingCall){
		// Removes by equality; returns false for a null message or one not in the list.
		boolean result = false;
		if(incomingCall != null){
			result = pendingCalls.remove(incomingCall);
			KandyLog.d(TAG, "removePendingCall:  from:" + incomingCall.getSource() + ", session ID: " + incomingCall.getSessionId()
					+ " pending calls left: " + pendingCalls.size());
		}
		return result;
	}

	/**
	 * Copies the call service's current state onto the SpidrCall only: no report is filed and the
	 * base class listeners are not told, unlike callStatusChanged.
	 */
	@Override
	public void notifyCallProgressChange(final CallInterface callInterface) {
		KandyLog.d(TAG, "notifyCallProgressChange: callInterface: " + callInterface);
		CallWrapper findCall = findCall(callInterface);
		if (findCall != null) {
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
		} else {
			KandyLog.w(TAG, "notifyCallProgressChange:  call was disposed");
		}
	}

	/**
	 * Main state path from the call service. Events of the dummy caller and of calls with no
	 * registered wrapper are dropped. Other states are converted and stored; IN_CALL stamps the
	 * start time and ENDED tears the call down before listeners hear of it.
	 */
	@Override
	public void callStatusChanged(final CallInterface callInterface,
	                              final CallState callState) {
		KandyLog.d(TAG, "callStatusChanged: call: " + callState.getType());
		SpidrCall call = null;
		CallWrapper findCall = findCall(callInterface);
		if (findCall != null) {
			call = (SpidrCall) findCall.getCall();
		}
		// dummy WebRTC initialization call
		String fromDest = callInterface.getCallerAddress();
		// The dummy check comes after the lookup but before the null check, so dummy events are
		// dropped quietly even when no wrapper exists.
		if("webrtcinit@webrtcinit.webrtcinit<mailto:webrtcinit@webrtcinit.webrtcinit>".equals(fromDest)){
			KandyLog.d(TAG,  "callStatusChanged: ignore, it is dummy call");
			return;
		}
		if(call ==null){
			//Call might have been disposed already
			KandyLog.w(TAG,  "callStatusChanged: call: NULL call object ");
			return;
		}

		// Only INITIAL and RINGING are held back while the wrapper's reporting is off, and neither
		// the state nor the listeners change; later states such as IN_CALL or ENDED still go
		// through.
		if(!findCall.isReportEnabled() && 
				(CallState.Type.INITIAL.equals(callState.getType()) ||
						CallState.Type.RINGING.equals(callState.getType()))){
			KandyLog.w(TAG, "callStatusChanged:  ignore this status change we are "
					+ "in the PASSIVE_PUSH this call will be unswered");
			return;
		}
		
		KandyCallState mcs = CallStateWrapper.convertState(callState.getType());
		call.setCallState(mcs);
		if (CallState.Type.IN_CALL.equals(callState.getType())) {
			// The start time is kept from the first IN_CALL, so a repeated IN_CALL does not
			// restart the duration measured in handleCallTermination.
			if(call.getStartTime()==null)
				call.setStartTime(new Date(System.currentTimeMillis()));
		} else if (CallState.Type.ENDED.equals(callState.getType())) {
			// Termination runs first: handleCallTermination stops phone-state tracking, restores
			// the default access data after PSTN, stamps the end time and removes the wrapper,
			// while the local findCall still holds it for the reporting and notification below.
			final KandyCallTerminationReason reason = new KandyCallTerminationReason(callState.getStatusCode(), callState.getReason());
			call.setTerminationReason(reason);
			KandyLog.d(TAG, "callStatusChanged:  terminationReason: " + reason);
			handleCallTermination(call);
			// A missed call is raised locally only while termination push is disabled, and then
			// only when isMissedCall is true; with termination push enabled this path raises none.
			if(!KandyCore.getInstance().getModules().getCallModule().getCallSettings().isCallTerminationPushEnabled()){
				KandyLog.d(TAG, "callStatusChanged: Call Termination Push Disabled - will check if the call is missed call");
				if(call.isMissedCall()){
					createMissedCallEvent(findCall);
				}
			}
			//Collect Data
			findCall.reportCallStatistics();
			// ENDED returns here, so it files call statistics instead of a CALL_STATE_CHANGED
			// report.
			super.onCallStateChanged(mcs, findCall);
			return;
		}
		findCall.reportEvent(ClientAction.CALL_STATE_CHANGED);
		super.onCallStateChanged(mcs, findCall);
	}

	/**
	* This method creates a missed call event, notifies the application of a missed call,
	* and reports this event to the server. 
	*/
	private void createMissedCallEvent(CallWrapper cw){
		// Builds the missed-call message from the ended call: its getCallee() record as source,
		// video if either direction carried video, PSTN for an IN route, and the current time
		// rather than the call's start. It files a MISSED_CALL_PUSH report keyed by the wrapper's
		// unique id and then goes through onMissedCall, which also prunes pendingCalls.
		CallWrapper call = cw;
		IKandyCall iKandyCall = call.getCall();
		KandyLog.d(TAG, "createMissedCallEvent from: " + iKandyCall.getCallee());
		KandyMissedCallMessage missedCallMessage = new KandyMissedCallMessage();
		missedCallMessage.setSource(iKandyCall.getCallee());
		missedCallMessage.setIsVideo(iKandyCall.isReceivingVideo() || iKandyCall.isSendingVideo());
		missedCallMessage.setIsPSTN(iKandyCall.getCallType() == CallRoute.IN);
		missedCallMessage.setTimestamp(System.currentTimeMillis());

		// Missed call event report
		Report report = null;
		try {
			JSONObject sourceInfo = new JSONObject("{uniqueId:" + call.getUniqueId() + "}");
			sourceInfo.put("pushMethod", missedCallMessage.getRecevieMethod().toString());

			report = new Report(ReportType.PUSH, ClientAction.MISSED_CALL_PUSH, sourceInfo);
		} catch (JSONException e) {
			Log.e(TAG, "Missed call push event could not be reported, " + e.getLocalizedMessage());
		}
		KandyCore.getInstance();
		KandyServices.getEngine().addReport(report);
		onMissedCall(missedCallMessage); 
	}

	/**
	 * Handles the end of a call: restores the default configuration after a PSTN call,
	 * completes the call times and disposes the call.
	 */
	public void handleCallTermination(SpidrCall call) {
		// Phone-state tracking stops before the null check, so it stops even for a null call.
		// Duration and the activity record are set only for a call with a start time and no end
		// time yet, so a call that never reached IN_CALL gets neither and a second termination
		// does not recount. Example: start 1,000,000 ms and end 1,065,000 ms give a duration of
		// 65,000 ms.
		phoneStateListener.stopToListenState();
		if (call == null) {
			KandyLog.e(TAG, "handleCallTermination:  mActiveCall == null ");
			return;
		}
		// Undoes the backup access data set by makePstnCall.
		if (call.getCallType() == CallRoute.PSTN) {
			final CallConfig config = spidrConfig.getAccessData();
			spidrConfig.setConfiguration(config);
			KandyLog.w(TAG, "Spidr default configuration is set after ended PSTN call.");
			KandyLog.w(TAG, " Spidr rest server adress " + config.getServerUrl());
		}
		KandyLog.d(TAG, "handleCallTermination: spidrCall: " + call.getCallId());
		if (call.getStartTime() != null && call.getEndTime() == null) {
			call.setEndTime(new Date(System.currentTimeMillis()));
			call.setDuration(call.getEndTime().getTime() - call.getStartTime().getTime());
			call.setDurationString(TimeFormatter.formatRelativeTime(call.getStartTime().getTime()));
			call.createActivityRecord();
		}
		// Dispose the call
		KandyLog.d(TAG, "disposeCall: callId: " + call.getCallId());
		// The wrapper is found again by the original callee URI, so it is removed only when it was
		// registered under that URI.
		removeCall((CallWrapper) getCall(call.getOriginalCallee().getUri()));
	}

	/**
	 * Hold, mute and video results share one pattern: find the wrapper through findCall, stop with
	 * a log if it is gone, copy the call service state onto the SpidrCall, pass the result to it
	 * and file the matching report.
	 */
	@Override
	public void holdCallSucceed(final CallInterface callInterface) {
		KandyLog.d(TAG, "holdCallSucceed: callInterface: " + callInterface);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG, "holdCallSucceed:  call was disposed");
			return;
		}
		SpidrCall call = (SpidrCall) findCall.getCall();
		findCall.reportEvent(ClientAction.HOLD_CALL_SUCCESS);
		if (call != null) {
			call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
			call.holdCallSucceed(callInterface);
		}
	}

	/**
	 * Failure callbacks forward the error to RegistrationCoreService.onInternalError even when the
	 * wrapper is gone, after updating any call that was found.
	 */
	@Override
	public void holdCallFailed(final CallInterface callInterface,
	                           final MobileError error) {
		KandyLog.e(TAG, "holdCallFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG, "holdCallFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			findCall.reportEvent(ClientAction.HOLD_CALL_FAIL);
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.holdCallFailed(callInterface, error);
			}
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	@Override
	public void unHoldCallSucceed(final CallInterface callInterface) {
		KandyLog.d(TAG, "unHoldCallSucceed: callInterface: " + callInterface);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG, "unHoldCallSucceed:  call was disposed");
			return;
		}
		SpidrCall call = (SpidrCall) findCall.getCall();
		findCall.reportEvent(ClientAction.UNHOLD_CALL_SUCCESS);
		if (call != null) {
			call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
			call.unHoldCallSucceed(callInterface);
		}
	}

	@Override
	public void unHoldCallFailed(final CallInterface callInterface,
	                             final MobileError error) {
		KandyLog.e(TAG, "unHoldCallFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG, "unHoldCallFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			findCall.reportEvent(ClientAction.UNHOLD_CALL_FAIL);
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.unHoldCallFailed(callInterface, error);
			}
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * On success the SpidrCall takes the call id that extractCallId derives from the call
	 * service's id; the ESTABLISH_CALL_SUCCESS report is filed even when the wrapper holds no
	 * call.
	 */
	@Override
	public void establishCallSucceeded(final OutgoingCallInterface outgoingCallInterface) {
		KandyLog.d(TAG, "establishCallSucceeded: outgoingCallInterface: " + outgoingCallInterface);
		CallWrapper findCall = findCall(outgoingCallInterface);
		if(findCall==null){
			KandyLog.w(TAG, "establishCallSucceeded:  call was disposed");
			return;
		}
		SpidrCall call = (SpidrCall) findCall.getCall();
		if (call != null) {
			call.setCallId(extractCallId(outgoingCallInterface.getCallId()));
			call.setCallState(CallStateWrapper.convertState(outgoingCallInterface.getCallState().getType()));
			call.establishCallSucceeded(outgoingCallInterface);
		} else {
			KandyLog.w(TAG, "establishCallSucceeded: doing noting since mActiveCall is null");
		}
		findCall.reportEvent(ClientAction.ESTABLISH_CALL_SUCCESS);
	}

	@Override
	public void establishCallFailed(final OutgoingCallInterface outgoingCallInterface,
	                                final MobileError error) {
		KandyLog.e(TAG, "establishCallFailed: outgoingCallInterface: " + outgoingCallInterface + " error: " + error);
		CallWrapper findCall = findCall(outgoingCallInterface);
		if(findCall ==null){
			KandyLog.w(TAG, "establishCallFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(outgoingCallInterface.getCallState().getType()));
				call.establishCallFailed(outgoingCallInterface, error);
				// Phone-state tracking stops on a failed establish, while the wrapper stays
				// registered here.
				phoneStateListener.stopToListenState();
			}
			findCall.reportEvent(ClientAction.ESTABLISH_CALL_FAIL);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * Accept and ringing-feedback results find the wrapper by the caller address exactly as the
	 * call service gives it, not through findCall, and do not copy the call state.
	 */
	@Override
	public void acceptCallSucceed(final IncomingCallInterface callInterface) {
		KandyLog.d(TAG, "acceptCallSucceed: callInterface: " + callInterface);
		CallWrapper findCall = (CallWrapper) getCall(callInterface.getCallerAddress());
		if(findCall==null){
			KandyLog.w(TAG,"enclosing_method:  call was disposed");
			return;
		}
		SpidrCall call = (SpidrCall) findCall.getCall();
		if (call != null) {
			call.acceptCallSucceed(callInterface);
		}
		findCall.reportEvent(ClientAction.ACCEPT_CALL_SUCCESS);
	}

	@Override
	public void acceptCallFailed(final IncomingCallInterface callInterface,
	                             final MobileError error) {
		KandyLog.e(TAG, "acceptCallFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = (CallWrapper) getCall(callInterface.getCallerAddress());
		if(findCall==null){
			KandyLog.w(TAG,"acceptCallFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.acceptCallFailed(callInterface, error);
			}
			findCall.reportEvent(ClientAction.ACCEPT_CALL_FAIL);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * A successful reject needs no call update; a failed one only forwards the error.
	 */
	@Override
	public void rejectCallSuccedded(IncomingCallInterface callInterface) {
		KandyLog.d(TAG, "rejectCallSuccedded: incomingCallInterface: " + callInterface);
	}

	@Override
	public void rejectCallFailed(IncomingCallInterface callInterface, MobileError error) {
		KandyLog.e(TAG, "rejectCallFailed: incomingCallInterface: " + callInterface + " error: " + error);
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * Ignore results only file a report; no call state changes.
	 */
	@Override
	public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {
		KandyLog.d(TAG, "ignoreSucceed: incomingCallInterface: " + incomingCallInterface);
		CallWrapper findCall = findCall(incomingCallInterface);
		if (findCall == null) {
			return;
		}
		findCall.reportEvent(ClientAction.IGNORE_CALL_SUCCESS);
	}

	@Override
	public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
		KandyLog.e(TAG, "ignoreFailed: incomingCallInterface: " + incomingCallInterface + " error: " + error);
		CallWrapper findCall = findCall(incomingCallInterface);
		if (findCall != null) {
			findCall.reportEvent(ClientAction.IGNORE_CALL_FAIL);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * Called by the call service for each incoming call, including those injected from push SDP.
	 * The dummy caller is ignored outright. If a wrapper with the same direction already exists
	 * for the normalized caller, the call interface takes that wrapper's unique id and the new
	 * call is either merged into a passive call being answered or set aside. Otherwise a new
	 * wrapper is registered and announced as a regular incoming call.
	 */
	@Override
	public void incomingCall(IncomingCallInterface incomingCallInterface) {
		KandyLog.d(TAG, "incomingCall: incomingCallInterface: CallerAddress: " + incomingCallInterface.getCallerAddress()
				+ " CallId: " + incomingCallInterface.getCallId());
		String callerAddress = incomingCallInterface.getCallerAddress();
		// dummy WebRTC initialization call
		if ("webrtcinit@webrtcinit.webrtcinit<mailto:webrtcinit@webrtcinit.webrtcinit>".equals(callerAddress)) {
			incomingCallInterface.ignoreCall();
			KandyLog.d(TAG, "incomingCall: ignore, it is dummy call");
			return;
		}
		KandyRecord caller = null;
		try {
			// If the address does not form a record, caller stays null and the SpidrCall is built
			// with it.
			callerAddress = KandyRecord.normalize(callerAddress);
			caller = new KandyRecord(callerAddress);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "incomingCall:  " + e.getLocalizedMessage(), e);
		}
		SpidrCall spidrCall = new SpidrCall(caller, incomingCallInterface);
		IKandyCall existingCall = getCall(callerAddress);
		// Only calls of the same direction count as duplicates; an existing outgoing call to this
		// address does not block a new incoming wrapper.
		if (existingCall != null && spidrCall.isIncomingCall() == existingCall.isIncomingCall()) {
			CallWrapper existingWrapper = (CallWrapper) existingCall;
			// The call interface adopts the existing wrapper's unique id in every duplicate case
			// below.
			incomingCallInterface.setId(existingWrapper.getUniqueId());
			if (existingWrapper.isPassiveCall()) {
				// A passive push call in ANSWERING state was answered before the real call
				// arrived: the real SpidrCall replaces it in the same wrapper and is accepted at
				// once, with video if the new call is a video call; an accept failure tears the
				// call down through handleCallTermination.
				if (KandyCallState.ANSWERING.equals(existingWrapper.getCallState())) {
					existingWrapper.setCall(spidrCall);
					KandyLog.d(TAG, "incomingCall: PASSIVE Call CallId: " + incomingCallInterface.getCallId());
					existingWrapper.accept(existingWrapper.getCall().isVideoCall(), new KandyCallResponseListener() {
						@Override
						public void onRequestSucceeded(IKandyCall call) {
							KandyLog.d(TAG, "onRequestSucceeded: call: " + call);
						}

						@Override
						public void onRequestFailed(IKandyCall call, int responseCode, String err) {
							KandyLog.e(TAG, "onRequestFailed: call: " + call + " responseCode: " + responseCode + " error: " + err);
							if (call != null) {
								handleCallTermination((SpidrCall) call);
							}
						}
					});
					return;
				}
			} else {
				// A passive call in any other state is left untouched, and a non-passive duplicate
				// is only reported as IGNORE_CALL, with nothing sent to the call service.
				KandyLog.w(TAG, "incomingCall: IGNORE CALL since we already have SPiDR call is from same destination");
				existingWrapper.reportEvent(ClientAction.IGNORE_CALL);
			}
			return;
		}
		CallWrapper callWrapper = new CallWrapper(spidrCall);
		addCall(callWrapper);
		// The session id is taken over from a pending push event before the id is copied to the
		// call interface, so both carry the same value.
		setCallSessionId(callWrapper);
		incomingCallInterface.setId(callWrapper.getUniqueId());
		phoneStateListener.startToListenState(callWrapper);
		KandyLog.d(TAG, "incomingCall: handle call like a regular SPiDR call since we probably did not recieved Push for it");
		super.onIncomingCall(callWrapper);
	}

	/**
	 * Takes over the session id of a pending push event for the call's remote party, if there is one.
	 */
	private void setCallSessionId(CallWrapper call) {
		// Looks up pendingEventMap by the call's getCallee() record; a non-empty session id
		// replaces the wrapper's unique id and the entry is removed, so it is used once. Example:
		// a pending event with session S for the caller gives the wrapper the unique id S and
		// drops that entry, so a later call from that caller keeps its own id.
		IKandyEvent pendingEvent = pendingEventMap.containsKey(call.getCallee()) ? pendingEventMap.get(call.getCallee()) : null;
		String sessionId = pendingEvent != null ? pendingEvent.getSessionId() : null;
		if (!TextUtils.isEmpty(sessionId)) {
			KandyLog.d(TAG, "setCallSessionId:  Yes: " + sessionId);
			call.setUniqueId(sessionId);
			Log.d(TAG, "setCallSessionId: Deleting sessionId from mPendingEventMap , key: " + call.getCallee()
					+ ", value:" + call.getUniqueId());
			pendingEventMap.remove(call.getCallee());
			Log.d(TAG, "setCallSessionId: sessionId deleted from mPendingEventMap , size of map : " + pendingEventMap.size());
		} else {
			KandyLog.d(TAG, "setCallSessionId: No: SessionId not found in mPendingEventMap,previous sessionId will use. sessionId:"
					+ call.getUniqueId());
		}
	}

	/**
	 * Ringing feedback results go to the SpidrCall only; no report is filed.
	 */
	@Override
	public void ringingFeedbackSucceeded(IncomingCallInterface incomingCallInterface) {
		KandyLog.d(TAG, "ringingFeedbackSucceeded: incomingCallInterface: " + incomingCallInterface);
		CallWrapper findCall = (CallWrapper) getCall(incomingCallInterface.getCallerAddress());
		if(findCall==null){
			KandyLog.w(TAG,"ringingFeedbackSucceeded:  call was disposed");
			return;
		}
		SpidrCall call = (SpidrCall) findCall.getCall();
		if (call != null) {
			call.ringingFeedbackSucceeded(incomingCallInterface);
		}
	}

	@Override
	public void ringingFeedbackFailed(IncomingCallInterface callInterface, MobileError error) {
		KandyLog.e(TAG, "ringingFeedbackFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = (CallWrapper) getCall(callInterface.getCallerAddress());
		if(findCall==null){
			KandyLog.w(TAG,"ringingFeedbackFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.ringingFeedbackFailed(callInterface, error);
			}
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * A failure to end is passed to the SpidrCall without changing its state, and the call stays
	 * registered.
	 */
	@Override
	public void endCallFailed(CallInterface callInterface, MobileError error) {
		KandyLog.e(TAG, "endCallFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall ==null){
			KandyLog.w(TAG,"endCallFailed:  Active call is disposed already");
		}else{
			SpidrCall mActiveCall = (SpidrCall) findCall.getCall();
			mActiveCall.endCallFailed(callInterface, error);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * Nothing happens on success; the call is torn down when callStatusChanged reports ENDED.
	 */
	@Override
	public void endCallSucceeded(CallInterface callInterface) {
		KandyLog.d(TAG, "endCallSucceeded: callInterface: " + callInterface);
	}

	/**
	 * Transfer results do not copy the call state, unlike hold, mute and video results.
	 */
	@Override
	public void transferCallFailed(final CallInterface callInterface,
	                               final MobileError error) {
		KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"transferCallFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			call.transferCallFailed(callInterface, error);
			findCall.reportEvent(ClientAction.TRANSFER_CALL_FAIL);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	@Override
	public void transferCallSucceed(final CallInterface callInterface) {
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"transferCallSucceed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			call.transferCallSucceed(callInterface);
			findCall.reportEvent(ClientAction.TRANSFER_CALL_SUCCESS);
		}
	}

	/**
	 * Joining is not supported here; joinFailed still forwards the error before throwing.
	 */
	@Override
	public void joinSucceeded(final CallInterface callInterface) {
		KandyLog.d(TAG, "joinSucceeded: callInterface: " + callInterface);
		throw new UnsupportedOperationException();
	}

	@Override
	public void joinFailed(final CallInterface callInterface,
	                       final MobileError error) {
		KandyLog.e(TAG, "joinFailed: callInterface: " + callInterface + " error: " + error);
		RegistrationCoreService.getInstance().onInternalError(error);
		throw new UnsupportedOperationException();
	}

	/**
	 * Mute and unmute results copy the state and update the SpidrCall, then file their report.
	 */
	@Override
	public void muteCallSucceed(final CallInterface callInterface) {
		KandyLog.d(TAG, "muteCallSucceed: callInterface: " + callInterface);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"muteCallSucceed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.muteCallSucceed(callInterface);
			}
			findCall.reportEvent(ClientAction.MUTE_SUCCESS);
		}
	}

	@Override
	public void muteCallFailed(final CallInterface callInterface,
	                           final MobileError error) {
		KandyLog.e(TAG, "muteCallFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"muteCallFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.muteCallFailed(callInterface, error);
			}
			findCall.reportEvent(ClientAction.MUTE_FAIL);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	@Override
	public void unMuteCallSucceed(final CallInterface callInterface) {
		KandyLog.d(TAG, "unMuteCallSucceed: callInterface: " + callInterface);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"unMuteCallSucceed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.unMuteCallSucceed(callInterface);
			}
			findCall.reportEvent(ClientAction.UNMUTE_SUCCESS);
		}
	}

	@Override
	public void unMuteCallFailed(final CallInterface callInterface,
	                             final MobileError error) {
		KandyLog.e(TAG, "unMuteCallFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"unMuteCallFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.unMuteCallFailed(callInterface, error);
			}
			findCall.reportEvent(ClientAction.UNMUTE_FAIL);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * Every info map with a callId is reported through reportDetailedInfo. Only an iceState action
	 * becomes a media state, read from the type entry, and it reaches listeners only when the
	 * wrapper's unique id equals callId and the call is TALKING. Example: {callId=U,
	 * action=iceState, type=T} with wrapper id U in TALKING notifies, while the same map in
	 * RINGING is reported but not delivered; an unknown type yields null and is skipped.
	 */
	@Override
	public void callAdditionalInfoChanged(CallInterface callInterface, Map<String, String> info) {
		KandyLog.d(TAG, "callAdditionalInfoChanged: callInterface: " + callInterface + " map: " + info);
		if (info == null || info.isEmpty()) {
			KandyLog.d(TAG, "callAdditionalInfoChanged:  info is null");
			return;
		}
		// A map without a callId is dropped before anything is reported.
		String callId = info.get("callId");
		if (TextUtils.isEmpty(callId)) {
			KandyLog.d(TAG, "callAdditionalInfoChanged:  call ID is null.");
			return;
		}
		reportDetailedInfo(info);
		String action = info.get("action");
		if (!TextUtils.isEmpty(action) && "iceState".equals(action)) {
			KandyMediaState mediaState = KandyMediaState.fromString(info.get("type"));
			if (mediaState != null) {
				CallWrapper findCall = findCall(callInterface);
				if (findCall != null && callId.equals(findCall.getUniqueId())
						&& KandyCallState.TALKING.equals(findCall.getCallState())) {
					super.onMediaStateChanged(findCall, mediaState);
				}
			}
		}
	}

	/**
	 * Reports the detailed call information received from SPiDR.
	 */
	private static void reportDetailedInfo(Map<String, String> info) {
		// Copies the whole map into a CALL report shaped {"detailedInfo": {...}, "uniqueId":
		// callId}, then logs each entry under a separate tag. A JSONException only skips the
		// report; the logging still runs.
		JSONObject detailedInfo = new JSONObject(info);
		try {
			String callId = info.get("callId");
			JSONObject sourceInfo = new JSONObject().put("detailedInfo", detailedInfo);
			sourceInfo.put("uniqueId", callId);
			Report report = new Report(ReportType.CALL, ClientAction.SDK_DETAILED_INFO, sourceInfo);
			KandyCore.getInstance();
			KandyServices.getEngine().addReport(report);
		} catch (JSONException e) {
			KandyLog.e(TAG, "detailedInfo:Error relieved when putting object, reasons: " + e.toString());
		}
		for (String key : info.keySet()) {
			KandyLog.d("SPiDRSDK_SpidrCallCoreService", "detailedInfo: key: " + key + " value: " + info.get(key));
		}
	}
	
	/**
	 * Forwarding goes through RouteCallCoreService in forwardAck; this override throws
	 * UnsupportedOperationException.
	 */
	@Override
	public void forwardCall(String destId,
	                        String pushServiceId,
	                        SdpResponseListener callback) {
		KandyLog.d(TAG, "forwardACK: callId: " + destId);
		throw new UnsupportedOperationException();
	}

	/**
	 * Video start and stop results follow the same steps as mute and unmute.
	 */
	@Override
	public void videoStartSucceed(final CallInterface callInterface) {
		KandyLog.d(TAG, "videoStartSucceed: callInterface: " + callInterface);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"videoStartSucceed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.videoStartSucceed(callInterface);
			}
			findCall.reportEvent(ClientAction.START_VIDEO_SUCCESS);
		}
	}

	@Override
	public void videoStartFailed(final CallInterface callInterface,
	                             final MobileError error) {
		KandyLog.e(TAG, "videoStartFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"videoStartFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.videoStartFailed(callInterface, error);
			}
			findCall.reportEvent(ClientAction.START_VIDEO_FAIL);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	@Override
	public void videoStopSucceed(final CallInterface callInterface) {
		KandyLog.d(TAG, "videoStopSucceed: callInterface: " + callInterface);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"videoStopSucceed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.videoStopSucceed(callInterface);
			}
			findCall.reportEvent(ClientAction.STOP_VIDEO_SUCCESS);
		}
	}

	@Override
	public void videoStopFailed(final CallInterface callInterface,
	                            final MobileError error) {
		KandyLog.e(TAG, "videoStopFailed: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"videoStopFailed:  call was disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {
				call.setCallState(CallStateWrapper.convertState(callInterface.getCallState().getType()));
				call.videoStopFailed(callInterface, error);
			}
			findCall.reportEvent(ClientAction.STOP_VIDEO_FAIL);
		}
		RegistrationCoreService.getInstance().onInternalError(error);
	}

	/**
	 * A null orientation changes nothing; PORTRAIT and any value outside the four cases map to
	 * PORTRAIT.
	 */
	@Override
	public void setVideoImageOrientation(KandyVideoCallImageOrientation orientation) {
		KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + orientation);
		if (orientation == null) {
			KandyLog.e(TAG, "rotateCameraOrientationToPosition:  invalied parameter orientation: " + orientation);
			return;
		}
		ScreenOrientation screenOrientation;
		switch (orientation) {
			case PORTRAIT:
				screenOrientation = ScreenOrientation.PORTRAIT;
				break;
			case LANDSCAPE_LEFT:
				screenOrientation = ScreenOrientation.LANDSCAPE;
				break;
			case LANDSCAPE_RIGHT:
				screenOrientation = ScreenOrientation.REVERSE_LANDSCAPE;
				break;
			case PORTRAIT_UPSIDEDOWN:
				screenOrientation = ScreenOrientation.REVERSE_PORTRAIT;
				break;
			default:
				screenOrientation = ScreenOrientation.PORTRAIT;
				break;
		}
		KandyLog.d(TAG, "rotateCameraOrientationToPosition:  OrientationMode set to: CAMERA_ORIENTATION_USES_NONE");
		// The global orientation mode is set on every call, before the rotation is requested from
		// the call service.
		Configuration.getInstance().setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_NONE);
		KandyLog.d(TAG, "rotateCameraOrientationToPosition:  set to: " + screenOrientation);
		callService.rotateCameraOrientationToPosition(screenOrientation);
	}

	/**
	 * Logs the attributes, files a MEDIA_ATTRIBUTES_CHANGED report with the five values, then
	 * tells the base class the call's current receiving and sending video.
	 */
	@Override
	public void mediaAttributesChanged(CallInterface callInterface, MediaAttributes attributes) {
		if (attributes != null) {
			KandyLog.d(TAG, String.format("mediaAttributesChanged::  LocalVideoAspectRatio: %f RemoteVideoAspectRatio: %f LocalAudio: %s LocalVideo: %s RemoteVideo: %s",
					Float.valueOf(attributes.getLocalVideoAspectRatio()),
					Float.valueOf(attributes.getRemoteVideoAspectRatio()), Boolean.valueOf(attributes.getLocalAudio()),
					Boolean.valueOf(attributes.getLocalVideo()), Boolean.valueOf(attributes.getRemoteVideo())));
		}
		CallWrapper findCall = findCall(callInterface);
		if (findCall == null) {
			KandyLog.w(TAG, "mediaStatusChanged:  call was disposed");
			return;
		}
		JSONObject attributesInfo = new JSONObject();
		try {
			attributesInfo.put("localAudio", attributes.getLocalAudio());
			attributesInfo.put("localVideo", attributes.getLocalVideo());
			attributesInfo.put("remoteVideo", attributes.getRemoteVideo());
			attributesInfo.put("remoteVideoAspectRatio", attributes.getRemoteVideoAspectRatio());
			attributesInfo.put("localVideoAspectRatio", attributes.getLocalVideoAspectRatio());
		} catch (JSONException e) {
			// A failing put keeps the fields added so far, and the report below is still filed
			// with them.
			e.printStackTrace();
		}
		findCall.reportEventWithData(ClientAction.MEDIA_ATTRIBUTES_CHANGED, attributesInfo);
		SpidrCall call = (SpidrCall) findCall.getCall();
		if (call != null) {
			// isVideoCall is sticky: once any video was seen the call stays a video call. Example:
			// an audio call whose remote video starts becomes a video call and remains one after
			// that video stops.
			call.setVideoCall(call.isVideoCall() || call.isReceivingVideo() || call.isSendingVideo());
			super.onVideoStateChanged(call, call.isReceivingVideo(), call.isSendingVideo());
		}
	}

	/**
	 * Errors not tied to a call are only logged.
	 */
	@Override
	public void errorReceived(MobileError error) {
		KandyLog.e(TAG, "errorReceived: error: " + error);
	}

	/**
	 * A call error marks the SpidrCall TERMINATED with code 9951 and notifies listeners; only the
	 * state, reason and notification change here, and the wrapper stays registered.
	 */
	@Override
	public void errorReceived(CallInterface callInterface, MobileError error) {
		KandyLog.e(TAG, "errorReceived: callInterface: " + callInterface + " error: " + error);
		CallWrapper findCall = findCall(callInterface);
		if(findCall==null){
			KandyLog.w(TAG,"errorReceived:  call already disposed");
		}else{
			SpidrCall call = (SpidrCall) findCall.getCall();
			if (call != null) {// If there is call we just notify state
				call.setCallState(KandyCallState.TERMINATED);
				call.setTerminationReason(new KandyCallTerminationReason(9951, "Unknown error"));
				onCallStateChanged(KandyCallState.TERMINATED, call);
			}
		}
	}

	///////////Media State Changed Listener///////////////
	@Override
	public void onMediaStateChanged(IKandyCall call, KandyMediaState state) {
		// Logs and defers to the base class; callAdditionalInfoChanged calls the base class
		// directly instead of this override.
		KandyLog.d(TAG, "onMediaStateChanged:  state: " + state + " call: "
				+ call.getCallId());
		super.onMediaStateChanged(call, state);
	}

	/**
	 * Listeners hear of the missed call first; then the first pending push from the same source is
	 * dropped, so a later reconnect does not replay a call already reported missed. Removing
	 * inside the loop works because the copy-on-write iterator walks a snapshot.
	 */
	@Override
	public void onMissedCall(KandyMissedCallMessage missedCallEvent) {
		KandyLog.d(TAG, "onMissedCall: call: " + missedCallEvent);
		super.onMissedCall(missedCallEvent);
		if(pendingCalls != null){
			for(KandyIncomingCallMessage incomingCall : pendingCalls){
				if( missedCallEvent.getSource().equals(incomingCall.getSource())){
					removePendingCall(incomingCall);
					break;
				}
			}
		}
	
	}

	/**
	 * Handles a push saying another device answered. The session lookup and the ANSWERED_CALL_PUSH
	 * report follow the same steps as answerCall. Only a RINGING call is ended, with code 9904;
	 * other states and a missing wrapper leave calls alone, while a queued push from the same
	 * source is dropped in each case.
	 */
	public void onCallAnsweredByOtherDevice(KandyAnsweredByAnotherDeviceCallMessage externalCallEvent) {
		KandyLog.d(TAG, "onCallAsweredByOtherDevice: event: " + externalCallEvent);
		String sessionId = null;
		final CallWrapper call = (CallWrapper) getCall(externalCallEvent.getSource().getUri());
		if (call == null) {
			// => We have no existing call object
			IKandyEvent mIKandyEvent = pendingEventMap.containsKey(externalCallEvent.getSource()) ? pendingEventMap.get(externalCallEvent.getSource()) : null;
			sessionId = mIKandyEvent != null ? mIKandyEvent.getSessionId() : null;
		} else {
			// => We already have an existing call object
			sessionId = call.getUniqueId();
		}
		// Pn received report
		try {
			JSONObject sourceInfo = null != sessionId ?
					new JSONObject("{uniqueId:" + sessionId + "}") : new JSONObject();
			sourceInfo.put("pushMethod", externalCallEvent.getRecevieMethod().toString());
			Report report = new Report(ReportType.PUSH, ClientAction.ANSWERED_CALL_PUSH, sourceInfo);
			KandyCore.getInstance();
			KandyServices.getEngine().addReport(report);
		} catch (JSONException e) {
			Log.e(TAG, "Answered call push event could not be reported, " + e.getLocalizedMessage());
		}

		if(call != null){
			SpidrCall sCall = (SpidrCall) call.getCall();
			// There is RINGING call this is same as incoming call cancel
			if (KandyCallState.RINGING.equals(sCall.getCallState())) {
				KandyLog.d(TAG, "onCallAnsweredByOtherDevice: terminating");
				sCall.setCallState(KandyCallState.TERMINATED);
				sCall.setTerminationReason(new KandyCallTerminationReason(9904, "Responded from another device"));

				// Listeners are told before handleCallTermination removes the wrapper, the reverse
				// of the order in the ENDED path of callStatusChanged.
				onCallStateChanged(KandyCallState.TERMINATED, sCall);
				handleCallTermination(sCall);
			} else {
				KandyLog.d(TAG, "onCallAsweredByOtherDevice: " + externalCallEvent.getEventType() + " ignored");
			}
		}
		if(pendingCalls != null){
			for(KandyIncomingCallMessage incomingCall : pendingCalls){
				if( externalCallEvent.getSource().equals(incomingCall.getSource())){
					removePendingCall(incomingCall);
					break;
				}
			}
		}
	
	}
	
	/**
	 * These access notifications need no action from the call service.
	 */
	@Override
	public void onSessionExpired(String reason) {
	}

	@Override
	public void onSDKNotSupported(String reason) {
	}

	@Override
	public void onCertificateError(String reason) {
	}

	@Override
	public void onInvalidUser(String reason) {
	}
	
	@Override
	public void onServerConfigurationReceived(JSONObject payload) {				
	}

	@Override
	public void onRegistrationStateChanged(KandyRegistrationState registrationState) {
	}

	/**
	 * Only CONNECTED triggers the replay. Each queued push with SDP that has not expired is
	 * injected, and as long as the access state reads CONNECTED receivePushNotification injects it
	 * instead of queueing it again. Afterwards the whole list is cleared, so expired and SDP-less
	 * entries are dropped rather than kept for a later reconnect.
	 */
	@Override
	public void onConnectionStateChanged(KandyConnectionState connectionState) {
		if (KandyConnectionState.CONNECTED.equals(connectionState)) {
			if(pendingCalls != null){
				for(KandyIncomingCallMessage incomingCall : pendingCalls){
					KandyLog.d(TAG,
					   "onSocketConnected:  handle pending incoming call from: " + incomingCall.getSource());
					if(incomingCall != null && !TextUtils.isEmpty(incomingCall.getSDP())){
						try {
							if(!incomingCall.isExpired()){
								KandyLog.d(TAG,
							   "onSocketConnected:  handle pending incoming call from: " + incomingCall.getSource());
								receivePushNotification(true, incomingCall);
							}else{
								KandyLog.d(TAG,
								   "onSocketConnected:  do not handle pending incoming call from: " +
								   incomingCall.getSource() + " call is expired");
							}
						} catch (MobileException e) {
							// A failed injection is logged and the loop moves on to the next
							// entry.
							KandyLog.e(TAG,"onSocetConnected:  " +  e.getLocalizedMessage());
						}
					}else{
						KandyLog.d(TAG,"onSocketConnected:  pending incoming call has no SDP");
					}
				}
				// Clear pending messages 
				clearPendingCalls();
			}
		}
	}
	
	private void clearPendingCalls(){
		// Clears every entry present at this moment, including any added while the replay loop
		// ran.
		pendingCalls.clear();
		KandyLog.d(TAG,
				   "clearPendingCalls:  pending calls left: " + pendingCalls.size());
	}

	/***************************************************************************************************************/
	/** ---------------------------------- Methods (PRIVATE) ------------------------------------------------*/
	/***************************************************************************************************************/

	private synchronized void onPassiveIncomingCall(SpidrPassiveCall passiveCall) {
		// Synchronized on this singleton. The passive call is shown at once: it is set RINGING,
		// registered, tracked for GSM calls, and announced through onIncomingCall followed by a
		// RINGING state change. When the user answers and the real call arrives, incomingCall
		// swaps the real SpidrCall into this same wrapper.
		KandyLog.d(TAG, "onPassiveIncomingCall: CallId: " + passiveCall.getCallId() + " from:" + passiveCall.getCallee());
		CallWrapper call = new CallWrapper(passiveCall);
		call.setReportAgain(true);
		passiveCall.setCallState(KandyCallState.RINGING);
		addCall(call);
		phoneStateListener.startToListenState(call);
		super.onIncomingCall(call);
		super.onCallStateChanged(KandyCallState.RINGING, passiveCall);
	}
	
	private CallWrapper findCall(CallInterface callInterface) {
		// Incoming calls are looked up by the caller address and all other calls by the callee
		// address, both as the call service reports them.
		String remoteUri = callInterface instanceof IncomingCall ? callInterface.getCallerAddress() : callInterface.getCalleeAddress();
		return (CallWrapper) getCall(remoteUri);
	}

	/**
	 * Listener for the creation of an outgoing SPiDR call.
	 */
	public final class CallCreationListener implements KandyCallResponseListener, OutgoingCallCreateInterface {

		/**
		 * record finds the placeholder wrapper and mCalleeRecord is the dialed record; the two
		 * differ only when the two-record constructor built this listener.
		 */
		private KandyCallResponseListener listener;
		private KandyRecord record;
		private KandyRecord mCalleeRecord;
		private KandyOutgingVoipCallOptions options;
		private CallRoute callType;


		public CallCreationListener(KandyRecord toRecord, KandyOutgingVoipCallOptions options, CallRoute type, KandyCallResponseListener cb) {
			this.record = toRecord;
			this.mCalleeRecord = toRecord;
			this.options = options;
			this.callType = type;
			this.listener = cb;
		}

		//For PSTN
		public CallCreationListener(KandyRecord fromRecord, KandyRecord toRecord, KandyOutgingVoipCallOptions options, CallRoute type, KandyCallResponseListener cb){
			// fromRecord becomes record and so finds the placeholder, and toRecord becomes the
			// dialed mCalleeRecord.
			this(fromRecord, options, type, cb);
			this.mCalleeRecord = toRecord;
		}

		/**
		 * Looks up by the dialed mCalleeRecord, not by record, to file OUTGOING_CALL_FAIL; the
		 * listener receives the error code with a null call, and the error is also forwarded to
		 * onInternalError.
		 */
		@Override
		public void callCreationFailed(MobileError error) {
			KandyLog.e(TAG, "callCreationFailed:  " + error.getErrorMessage());
			IKandyCall call = getCall(mCalleeRecord.getUri());
			if(call != null){
				((CallWrapper)call).reportEvent(ClientAction.OUTGOING_CALL_FAIL);
			}
			if (listener != null) {
				listener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
			}
			RegistrationCoreService.getInstance().onInternalError(error);
		}

		/**
		 * Finds the placeholder by record, builds the real SpidrCall from both records, the
		 * options and the route, and carries over the video views already set on the placeholder.
		 * Reporting is switched with setReportAgain(false), the real call is swapped in and
		 * establish proceeds with the caller's listener. A placeholder removed in the meantime
		 * yields code 9901.
		 */
		@Override
		public void callCreated(OutgoingCallInterface callInterface) {
			KandyLog.d(TAG, "callCreated: callInteface: " + "CallId:" + callInterface.getCallId());
			CallWrapper findCall = (CallWrapper) getCall(record.getUri());
			if (findCall != null) {
				findCall.reportEvent(ClientAction.OUTGOING_CALL_CREATED);
				SpidrCall call = new SpidrCall(record, mCalleeRecord, callInterface, options);
				call.setCallType(callType);
				call.setLocalVideoView(findCall.getCall().getLocalVideoView());
				call.setRemoteVideoView(findCall.getCall().getRemoteVideoView());
				findCall.setReportAgain(false);
				findCall.setCall(call);
				
				findCall.establish(listener);
			} else {
				if (listener != null) {
					listener.onRequestFailed(null, 9901, "Call is not exist anymore");
				}
			}
		}
		
		/**
		 * Empty; on the creation path the user's listener is handed to findCall.establish instead.
		 */
		@Override
		public void onRequestSucceeded(IKandyCall call) {
		}

		@Override
		public void onRequestFailed(IKandyCall call, int errorCode, String errorMessage) {
			KandyLog.e(TAG,
					"callCreationFailed:  " + errorMessage);
			if(listener != null)
				listener.onRequestFailed(null, errorCode, errorMessage);
		}
	}

    /**
     * While not CONNECTED the message is queued, once per equal message, and the method returns
     * normally, so callers cannot tell queueing from injection. When connected and useSdp is set
     * with a non-null SDP, an INJECT_INCOMING_CALL report keyed by any pending event's session id
     * is filed and the SDP is handed to the event service.
     */
    public void receivePushNotification(boolean useSdp, KandyIncomingCallMessage comingCall) throws MobileException {
    	if(!Kandy.getAccess().getConnectionState().equals(KandyConnectionState.CONNECTED)){
    		if(comingCall != null && !pendingCalls.contains(comingCall)){
    			pendingCalls.add(comingCall);
                KandyLog.d(TAG,
						"addPendingCall:  from:" + comingCall.getSource() + ", session ID: " + comingCall.getSessionId() + "new pending calls number: "
								+ pendingCalls.size());

    		}
    		KandyLog.d(TAG,
    			   "receivePushNotification:  application not connected add to waiting calls, new waiting calls number: "
    			   + pendingCalls.size());
    		return;
    	}
        KandyLog.d(TAG, "receivePushNotification: useSDP: " + useSdp + " SDP: " + comingCall.getSDP());
        if (useSdp && comingCall.getSDP() != null ) {
            KandyLog.d(TAG, "receivePushNotification: called receivePushNotification");
            EventService eventService = ServiceProvider.getInstance(Kandy.getApplicationContext()).getEventService();
            IKandyEvent mIKandyEvent = pendingEventMap.containsKey(comingCall.getSource()) ? pendingEventMap.get(comingCall.getSource()) : null;
            String sessionId = mIKandyEvent != null ? mIKandyEvent.getSessionId() : null; 
			// Pn processed report
			try {
				JSONObject sourceInfo = null != sessionId ?
						new JSONObject("{uniqueId:" + sessionId + "}") : new JSONObject();
				Report report = new Report(ReportType.CALL, ClientAction.INJECT_INCOMING_CALL, sourceInfo);
				KandyCore.getInstance();
				KandyServices.getEngine().addReport(report);
			} catch (JSONException e) {
				KandyLog.e(TAG,
						"receivePushNotification: inject call cannot be reported: " + e.getLocalizedMessage());
			}
            eventService.receiveNotification(comingCall.getSDP());
        } else {
            // A false useSdp or a null SDP drops the message here without an exception.
            KandyLog.w(TAG, "receivePushNotification:  we are in call so ignore event");
        }
    }

	/** Audio route listeners of the audio service; the call service reports route changes here. */
	private final Set<KandyAudioServiceNotificationListener> audioListeners = new CopyOnWriteArraySet<KandyAudioServiceNotificationListener>();

	/**
	 * A copy-on-write set: a listener added twice is kept once, and notifications walk a snapshot,
	 * so a listener may remove itself during a callback.
	 */
	public void addListener(KandyAudioServiceNotificationListener listener) {
		audioListeners.add(listener);
	}

	public void removeListener(KandyAudioServiceNotificationListener listener) {
		audioListeners.remove(listener);
	}

	/** A null type or one with no available route is reported to listeners as ERROR_ILLEGAL_ARGUMENT. */
	public void selectDevice(KandyAudioDeviceType audioDeviceType) {
		// Picks the available route matching the type and makes it active. An unmatched or null
		// type is reported synchronously to every listener instead of being thrown.
		KandyLog.d(TAG, "setAudioDevice: audioDeviceType = " + audioDeviceType);
		AudioDevice audioDevice = audioDeviceType == null ? null
				: AudioDeviceConverter.findDeviceByType(audioDeviceType, callService.getAvailableAudioRoutes());
		if (audioDevice != null) {
			callService.setActiveAudioRoute(audioDevice);
		} else {
			onAudioRouteChanged(null, new KandyError("This device is unavailable", KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT));
		}
	}

	/**
	 * Converts whichever route the call service holds as active.
	 */
	public IKandyAudioDevice getActiveDevice() {
		return AudioDeviceConverter.toKandyDevice(callService.getActiveAudioRoute());
	}

	/** Empty while no call holds the audio routes (the call service then has no route list). */
	public List<IKandyAudioDevice> getAvailableDevices() {
		// A null route list becomes an empty one before conversion.
		ArrayList<AudioDevice> routes = callService.getAvailableAudioRoutes();
		return AudioDeviceConverter.toKandyDevices(routes != null ? routes : new ArrayList<AudioDevice>());
	}

	/**
	 * Wraps a call service error into a KandyError with the same message and code; no error stays
	 * null.
	 */
	@Override
	public void audioRouteChanged(AudioDevice activeAudioDevice, MobileError error) {
		KandyLog.d(TAG, "audioRouteChanged: audioDevice: " + activeAudioDevice + " mobileErr: " + error);
		onAudioRouteChanged(AudioDeviceConverter.toKandyDevice(activeAudioDevice),
				error != null ? new KandyError(error.getErrorMessage(), error.getErrorCode()) : null);
	}

	@Override
	public void availableAudioRoutesChanged(ArrayList<AudioDevice> availableAudioDevices) {
		onAvailableAudioRoutesChanged(AudioDeviceConverter.toKandyDevices(availableAudioDevices));
	}

	@Override
	public void onAudioRouteChanged(IKandyAudioDevice activeAudioDevice, KandyError error) {
		// Listeners are called in turn on the calling thread; one that throws ends the loop for
		// the rest.
		for (KandyAudioServiceNotificationListener audioListener : audioListeners) {
			audioListener.onAudioRouteChanged(activeAudioDevice, error);
		}
	}

	@Override
	public void onAvailableAudioRoutesChanged(ArrayList<IKandyAudioDevice> availableAudioDevices) {
		for (KandyAudioServiceNotificationListener audioListener : audioListeners) {
			audioListener.onAvailableAudioRoutesChanged(availableAudioDevices);
		}
	}
}
