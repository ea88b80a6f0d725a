/*
 * Bridges the SDK's call API to the mobile call service as a lazily created singleton that
 * registers itself as the service's call application, so the service's call and audio callbacks
 * arrive here. Outgoing calls are made in two ways: the synchronous creators build a CallImpl
 * locally and return it without contacting the service, while the async creators ask callService
 * to create the call and let an OutgoingCallListener wrap the result. All tracking rests on one
 * shared currentCall delegate: callbacks read it, cast its call to CallSession, update state and
 * relay to the session or to the dispatcher superclass, and only log when no call is tracked.
 * Ending a call runs handleCallTermination, which stops GSM listening, stamps duration, sends
 * reports and finally clears currentCall. Audio route events are converted to SDK device types and
 * fanned out to a set of registered listeners.
 */
package com.ixroto.kandy.call.spidr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixroto.kandy.analytics.AnalyticsReport;
import com.ixroto.kandy.analytics.AnalyticsReportFactory;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.analytics.TimeFormatter;
import com.ixroto.kandy.analytics.UuidUtils;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.request.audio.api.AudioServiceApi;
import com.ixroto.kandy.request.audio.convert.AudioDeviceConverter;
import com.ixroto.kandy.calls.CallNotificationDispatcher;
import com.ixroto.kandy.call.impl.CallDelegate;
import com.ixroto.kandy.call.impl.PhoneNumberUtils;
import com.ixroto.kandy.call.listeners.GsmCallStateListener;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.calls.api.CallRoute;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.account.CallImpl;
import com.ixroto.kandy.account.EventManager;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.services.call.AudioDevice;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as notification dispatcher, audio service API and service call application at once, so
 * one object both issues requests and receives their results. Only one call is tracked at a time;
 * events that do not match the tracked call by direction, party or call id are dropped.
 */
public class CallManager extends CallNotificationDispatcher implements KandyAudioServiceNotificationListener,
        AudioServiceApi, CallApplicationListener {

    /**
     * Log tag shared by the outer class and its inner and anonymous classes.
     */
    private static final String TAG = CallManager.class.getSimpleName();

    /**
     * Created on the first getInstance call under the class lock and never reset in this class.
     */
    private static CallManager instance = null;

    /**
     * Set by initCallService; stays null when the service provider throws a MobileException there.
     */
    private CallServiceInterface callService = null;

    /**
     * Assigned on the main looper by the constructor's runnable. Started whenever a call becomes
     * current and stopped by handleCallTermination and by establishCallFailed.
     */
    private GsmCallStateListener gsmPhoneStateListener = null;

    /**
     * Created on the first addListener call and null until then; both notify methods skip the loop
     * while it is null. Being a HashSet, adding the same listener twice keeps a single entry and
     * so a single notification.
     */
    protected Set<KandyAudioServiceNotificationListener> audioListeners;

    /**
     * Carries what the async creators know about a call across the service's asynchronous creation
     * step: the service calls back callCreated or callCreationFailed, and this object turns those
     * into a CallSession or a failure report on the caller's listener.
     */
    public class OutgoingCallListener implements KandyCallResponseListener, OutgoingCallCreateInterface {

        /**
         * The record actually dialled, so for SIP trunk and PSTN calls it already holds the
         * numeric prefixes added by the async creators.
         */
        private KandyRecord callee;
        private KandyOutgingVoipCallOptions options;
        /**
         * Stamped onto the CallSession built in callCreated so the session knows its route.
         */
        private CallRoute callType;
        /**
         * May be null; both failure paths check before calling it, and callCreated hands it to
         * establish.
         */
        private KandyCallResponseListener listener;

        public OutgoingCallListener(KandyRecord callee,
                                    KandyOutgingVoipCallOptions options,
                                    CallRoute callType,
                                    KandyCallResponseListener listener) {
            this.callee = callee;
            this.options = options;
            this.callType = callType;
            this.listener = listener;
        }

        @Override
        public void callCreationFailed(final MobileError err) {
            KandyLog.e(TAG, "callCreationFailed:  " + err.getErrorMessage());
            if (null != listener) {
                listener.onRequestFailed(null, err.getErrorCode(), err.getErrorMessage());
            }
        }

        /**
         * When currentCall already holds a call, its local and remote video views are copied onto
         * the new session before it replaces that call; otherwise a new current call is created
         * for it. The new session starts unestablished
         * and is then established with the caller's listener.
         */
        @Override
        public void callCreated(final OutgoingCallInterface callInteface) {
            KandyLog.d(TAG, "callCreated: callInteface: CallId:" + callInteface.getCallId());
            // The options given to the async creator reach the call only through this session; the
            // service's createOutgoingCall request itself never receives them.
            CallSession call = new CallSession(callee, callInteface, options);
            call.setCallType(callType);
            if (null != currentCall) {
                call.setLocalVideoView(currentCall.getCall().getLocalVideoView());
                call.setRemoteVideoView(currentCall.getCall().getRemoteVideoView());
            } else {
                currentCall = new CallDelegate(call);
            }
            // Marking the delegate unestablished before swapping in the new session means
            // incomingCall and receivePushNotification2 treat it as not yet in call until
            // establish completes.
            currentCall.setEstablished(false);
            currentCall.setCall(call);
            // establish gets the app's listener, so success and failure of establishing reach the
            // caller through it rather than through this object.
            currentCall.establish(listener);
        }

        @Override
        public void onRequestSucceeded(IKandyCall call) {
        }

        @Override
        public void onRequestFailed(IKandyCall call, int responseCode, String error) {
            KandyLog.e(TAG, "callCreationFailed:  " + error);
            if (null != listener) {
                listener.onRequestFailed(null, responseCode, error);
            }
        }
    }

    /**
     * Private Constructor
     */
    private CallManager() {
        // The call service is registered first so that service callbacks can already reach this
        // instance while the GSM listener is still being created.
        KandyLog.d(TAG, "initialize " + TAG);
        initCallService();
        // make sure that we instantiate this object on the UI thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Builds the GSM phone-state listener with the application context and this manager, which
        // it needs to report GSM call events back.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                KandyLog.d(TAG, "run:  create GSMCallPhoneStateListener object");
                gsmPhoneStateListener = new GsmCallStateListener(Kandy.getApplicationContext(), CallManager.this);
            }
        };
        // On the main thread the runnable runs at once, so the field is set before the constructor
        // returns; on any other thread it is posted and the field stays null until the main looper
        // executes it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            myRunnable.run();
        } else {
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Init
     */
    private void initCallService() {
        KandyLog.d(TAG, "init: ");
        // ServiceProvider.getInstance can throw MobileException; it is caught and logged, so
        // construction still finishes with callService left null.
        try {
            ServiceProvider mobileAPI = ServiceProvider.getInstance(Kandy.getApplicationContext());
            callService = mobileAPI.getCallService();
            // Registering this object as the call application is what routes incomingCall,
            // callStatusChanged and the other service callbacks into this class.
            callService.setCallApplication(this);
        } catch (MobileException ex) {
            KandyLog.e(TAG, "SPiDRCallService:  " + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Get SPiDR call manager instance
     */
    public static synchronized CallManager getInstance() {
        // Synchronized so two threads calling first at the same moment still build a single
        // instance; the first call also runs the constructor with its main-looper work.
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Create Voip call for a given caller and callee.
     */
    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions options) {
        KandyLog.d(TAG, "createVoipCall: caller: " + caller + " callee: " + callee + " outgoingVoipCallOptions: " + options);
        // Returns null when the callee or its uri is null. createPassiveOutgoingCall wraps a
        // CallImpl, which is what the cast here expects; the returned call has not been sent to
        // the service.
        CallDelegate callDelegate = createPassiveOutgoingCall(caller, callee, options);
        if (callDelegate != null) {
            ((CallImpl)callDelegate.getCall()).setCallType(CallRoute.VOIP);
        }
        return callDelegate;
    }

    /**
     * Create PSTN call for a given caller and callee.
     */
    public IKandyOutgoingCall createPstnCall(KandyRecord caller, String outgoingCallee, KandyOutgoingPSTNCallOptions options) {
        KandyLog.d(TAG, "createOutCall: caller: " + caller + " number: "
                + outgoingCallee + " outgingPSTNCallOption: " + options);
        // A null or empty number returns null before any state changes, so currentCall keeps
        // whatever it held.
        if (null == outgoingCallee || TextUtils.isEmpty(outgoingCallee)) {
            KandyLog.e(TAG, "createOutCall:  invalid callee");
            return null;
        }
        KandyRecord callee = null;
        // The number is normalized and wrapped in a record; if the record constructor rejects it
        // with KandyIllegalArgumentException, null is returned and currentCall is left untouched.
        // Unlike createPstnCallAsync, no numeric prefix is added here.
        String normalizedCallee = KandyRecord.normalize(outgoingCallee);
        try {
            callee = new KandyRecord(normalizedCallee);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createOutCall:  " + e.getLocalizedMessage(), e);
            return null;
        }
        // PSTN calls are always audio only here; the PSTN options are not used for media and are
        // only stored on the call afterwards.
        CallDelegate callDelegate = createPassiveOutgoingCall(caller, callee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
        if (callDelegate != null) {
            CallImpl call = (CallImpl)callDelegate.getCall();
            call.setCallType(CallRoute.PSTN);
            call.setPstnCallOptions(options);
        }
        return callDelegate;
    }

    /**
     * Builds a locally created SIP trunk call from the record's uri; unlike
     * createSipTrunkCallAsync it dials the normalized number without the "72" prefix.
     */
    public IKandyOutgoingCall createCall(KandyRecord caller, KandyRecord outgoingCallee) {
        KandyLog.d(TAG, "createSIPTrunkCall: caller: " + caller + " callee: "
                + outgoingCallee);
        if (null == outgoingCallee) {
            KandyLog.e(TAG, "createSIPTrunkCall:  invalid callee");
            return null;
        }
        String number = outgoingCallee.getUri();
        // TextUtils.isEmpty is true for both a null and an empty uri, so either returns null
        // before currentCall changes.
        if (TextUtils.isEmpty(number)) {
            KandyLog.e(TAG, "createSIPTrunkCall:  invalid number");
            return null;
        }
        KandyRecord callee = null;
        String normalizedNumber = KandyRecord.normalize(number);
        try {
            callee = new KandyRecord(normalizedNumber);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createSIPTrunkCall:  " + e.getLocalizedMessage(), e);
            return null;
        }
        // Audio only, the same as the PSTN path; the route is then set to SIP_TRUNK on the created
        // call.
        CallDelegate callDelegate = createPassiveOutgoingCall(caller, callee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
        if (callDelegate != null) {
            ((CallImpl)callDelegate.getCall()).setCallType(CallRoute.SIP_TRUNK);
        }
        return callDelegate;
    }

    private CallDelegate createPassiveOutgoingCall(KandyRecord caller, KandyRecord outgoingCallee,
                                                   KandyOutgingVoipCallOptions outgoingCallOptions) {
        KandyLog.d(TAG, "createPassiveOutgoingCall: caller: " + caller + " callee: "
                + outgoingCallee + " outgoingCallOptions: " + outgoingCallOptions);
        // Both guards return null before currentCall is touched, so a rejected request leaves any
        // tracked call in place.
        if (null == outgoingCallee) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee");
            return null;
        }
        if (null == outgoingCallee.getUri()) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee uri");
            return null;
        }
        final CallImpl call = new CallImpl(caller, outgoingCallee, outgoingCallOptions);
        // currentCall is assigned without looking at what it held, so this new call becomes the
        // one every later callback is matched against.
        currentCall = new CallDelegate(call);
        // A fresh random UUID becomes the delegate's remote id, and the same string is sent with
        // the wake-up event, tying that event to this call.
        final String remoteID = UuidUtils.generateUuid().toString();
        currentCall.setRemoteId(remoteID);
        // The wake-up is sent only when the global setting allows it; its result is only logged,
        // so the call is returned whether or not the message gets through.
        if (KandyGlobalSettingsImpl.getInstance().isWakeupDestinationBeforeCallEnabled()) {
            sendWakeUpMessage(outgoingCallee, remoteID);
        }
        // gsmPhoneStateListener is assigned on the main looper, directly when the constructor runs
        // there and otherwise once the posted runnable has run.
        gsmPhoneStateListener.startListening(currentCall);
        return currentCall;
    }

    private void sendWakeUpMessage(KandyRecord callee, String remoteID) {
        // Fire-and-forget: neither outcome changes any call state.
        EventManager.getInstance().sendWakeupEvent(callee, remoteID, new KandyResponseListener() {
            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, "onRequestSucceded:  sending wake up message suceeded");
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: failed to send wake up message " + err);
            }
        });
    }

    private void startOutgoingCall(KandyRecord caller,
                                   KandyRecord callee,
                                   KandyOutgingVoipCallOptions options,
                                   OutgoingCallCreateInterface createCallListener) {
        KandyLog.d(TAG, "createOutgoingCall: caller: " + caller + " callee: " + callee + " outgoingCallOptions: " + options);
        // Both guards report a 400 MobileError through callCreationFailed, which
        // OutgoingCallListener relays to the app listener; createCallListener must therefore be
        // non-null.
        if (null == callee) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee");
            createCallListener.callCreationFailed(new MobileError(400, "callee can not be null"));
            return;
        }
        if (null == callee.getUri()) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee uri");
            createCallListener.callCreationFailed(new MobileError(400, "callee Uri can not be null"));
            return;
        }
        String outgoingCallee = callee.getUri();
        // With a caller the service is given the caller's uri as origin; without one the
        // two-argument overload is used, which takes no originating address.
        if (null != caller) {
            // This manager is passed as the call's application, so the new call's state callbacks
            // come back here, while createCallListener receives callCreated or callCreationFailed.
            callService.createOutgoingCall(caller.getUri(), outgoingCallee, this, createCallListener);
        } else {
            callService.createOutgoingCall(outgoingCallee, this, createCallListener);
        }
    }

    /**
     * Only relays to the session; the call is neither terminated nor cleared, so currentCall stays
     * set after a failed accept.
     */
    public void acceptCallFailed(IncomingCallInterface incomingCall, MobileError err) {
        KandyLog.e(TAG, "acceptCallFailed: callInterface: " + incomingCall
                + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall)
                activeCall.acceptCallFailed(incomingCall, err);
        } else {
            KandyLog.w(TAG, "acceptCallFailed:  call was disposed");
        }
    }

    /**
     * Relays success to the session without updating its state; later state comes through
     * callStatusChanged.
     */
    public void acceptCallSucceed(IncomingCallInterface incomingCall) {
        KandyLog.d(TAG, "acceptCallSucceed: callInterface: " + incomingCall);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall)
                activeCall.acceptCallSucceed(incomingCall);
        } else {
            KandyLog.w(TAG, "enclosing_method:  call was disposed");
        }
    }

    public void callStatusChanged(CallInterface callInterface, CallState callState) {
        KandyLog.d(TAG, "callStatusChanged: call: " + callState.getType());
        // Either no tracked call or a tracked delegate without a session means there is nothing to
        // update, so the event is dropped.
        CallSession activeCall = (null == currentCall) ? null : (CallSession) currentCall.getCall();
        if (null == activeCall) {
            KandyLog.w(TAG, "callStatusChanged: call: NULL call object ");
            return;
        }
        // Direction must match: for example an IncomingCall callback while an outgoing call is
        // current is ignored instead of changing the outgoing call's state.
        boolean isIncomingCall = callInterface instanceof IncomingCall;
        if (isIncomingCall != currentCall.isIncomingCall()) {
            KandyLog.w(TAG,
                    "callStatusChanged: curently we not supporting more than 1 active call call.getCallId is different the active.getCallId");
            return;
        }
        try {
            KandyRecord caller = null;
            // The remote party is the caller for incoming calls and the callee for outgoing ones;
            // it is normalized and compared with currentCall's callee through isSameCallee, which
            // ignores a leading plus.
            String plainUri = isIncomingCall ? callInterface.getCallerAddress() : callInterface.getCalleeAddress();
            String callerUri = KandyRecord.normalize(plainUri);
            caller = new KandyRecord(callerUri);
            if (!isSameCallee(currentCall.getCallee(), caller)) {
                KandyLog.w(TAG,
                        "callStatusChanged: curently we not supporting more than 1 active call call.caller"
                                + callInterface.getCallerAddress()
                                + " is different the active.caller: " + currentCall.getCallee().getUri());
                return;
            }
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "callStatusChanged:  " + e.getLocalizedMessage(), e);
        }
        // While currentCall is not wrapping a new call, INITIAL and RINGING are dropped; any later
        // state such as IN_CALL or ENDED still passes.
        if (!currentCall.isWrappingNewCall()
                && (CallState.Type.INITIAL.equals(callState.getType())
                        || CallState.Type.RINGING.equals(callState.getType()))) {
            KandyLog.w(TAG,
                    "callStatusChanged:  ignore this status change we are in the PASSIVE_PUSH this call will be unswered");
            return;
        }
        // For a delegate wrapping a new call, a non-null call id that differs from the tracked id
        // is rejected; a null id from the service passes this check.
        if (currentCall.isWrappingNewCall() && null != callInterface.getCallId()
                && !callInterface.getCallId().equals(currentCall.getCallId())) {
            KandyLog.w(TAG,
                    "callStatusChanged: curently we not supporting more than 1 active call call.getCallId is different the active.getCallId");
            return;
        }
        // The converted state is stored and analytics are sent for each accepted change before the
        // ENDED branch runs, because handleCallTermination can clear currentCall, which
        // sendCallAnalytics is given.
        KandyCallState kandyCallState = CallStateConverter.toKandyCallState(callState.getType());
        activeCall.setCallState(kandyCallState);
        sendCallAnalytics(currentCall, AnalyticsReport.ClientAction.CALL_STATE_CHANGED);
        if (CallState.Type.IN_CALL.equals(callState.getType())) {
            // The start time is set only on the first IN_CALL, so a later IN_CALL, for example
            // after unhold, keeps the original start and the duration spans the whole call.
            if (null == activeCall.getStartTime()) {
                activeCall.setStartTime(new Date(System.currentTimeMillis()));
            }
        } else if (CallState.Type.ENDED.equals(callState.getType())) {
            // The service's status code and reason are kept on the session as its termination
            // reason before the code is examined.
            KandyCallTerminationReason terminationReason = new KandyCallTerminationReason(
                    callState.getStatusCode(), callState.getReason());
            activeCall.setTerminationReason(terminationReason);
            KandyLog.d(TAG, "callStatusChanged:  terminationReason: " + terminationReason);
            // Status codes 9901, 9902 and 9903 skip handleCallTermination here, so currentCall
            // stays set; any other code runs it and clears currentCall.
            switch (activeCall.getTerminationReason().getStatusCode()) {
                case 9901:
                case 9902:
                case 9903:
                    break;
                default:
                    handleCallTermination(activeCall);
                    break;
            }
        }
        // Listeners are told after termination handling, so for ENDED currentCall may already be
        // null when they run; the session is passed through the local variable.
        super.onCallStateChanged(kandyCallState, activeCall);
    }

    public void endCallFailed(CallInterface callInterface, MobileError err) {
        // Relays the failure to the session; currentCall is kept, so the call is still tracked
        // after a failed end request.
        KandyLog.e(TAG, "endCallFailed: callInterface: " + callInterface
                + " error: " + err);
        if (null != currentCall) {
            ((CallSession) currentCall.getCall()).endCallFailed(callInterface, err);
        } else {
            KandyLog.w(TAG, "endCallFailed:  Active call is disposed already");
        }

    }

    public void endCallSucceeded(CallInterface callInterface) {
        KandyLog.d(TAG, "endCallSucceeded: callInterface: " + callInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            // The session hears of the end first, then handleCallTermination runs, which still
            // needs currentCall for its analytics report before clearing it.
            activeCall.endCallSucceeded(callInterface);
            handleCallTermination(activeCall);
        } else {
            KandyLog.w(TAG, "endCallFailed:  Active call is disposed already");
        }
    }

    public void handleCallTermination(final CallSession spidrCall) {
        KandyLog.d(TAG, "handleCallTermination: spidrCall: " + spidrCall.getCallId());
        // GSM listening is stopped before the null check, so it is stopped even when no call is
        // tracked any more.
        gsmPhoneStateListener.stopListening();

        // With no tracked call there is nothing to report or dispose, so the method returns before
        // any timing or reporting.
        if (null == currentCall) {
            KandyLog.e(TAG, "handleCallTermination:  mActiveCall == null ");
            return;
        }
        // Timing is recorded only for a call that started and has not ended yet, so a second
        // termination does not overwrite it. Example: start 1,000,000 ms and end 1,150,000 ms give
        // a duration of 150,000 ms; the activity record is created once, here.
        if (null != spidrCall.getStartTime() && null == spidrCall.getEndTime()) {
            spidrCall.setEndTime(new Date(System.currentTimeMillis()));
            long duration = spidrCall.getEndTime().getTime() - spidrCall.getStartTime().getTime();
            spidrCall.setDuration(duration);
            spidrCall.setDurationString(TimeFormatter.getRelativeTime(spidrCall.getStartTime().getTime()));
            spidrCall.createActivityRecord();
        }
        // The analytics report is built from currentCall, which is why this must run before
        // disposeCall; the session's statistics are attached and the send result is only logged.
        if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
            AnalyticsReport report =
                    AnalyticsReportFactory.createCallReport(currentCall, AnalyticsReport.ClientAction.CALL_TERMINATED);
            report.setCallStatistics(spidrCall.getStatistics());
            AnalyticsReporter.getInstance().sendAnalyticsReport(report, new KandyResponseListener() {

                @Override
                public void onRequestSucceded() {
                    KandyLog.d(TAG, "handleCallTermination:sendAnalyticsReport:onRequestSucceded:");
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    KandyLog.e(TAG, "handleCallTermination:sendAnalyticsReport:onRequestFailed:"
                                    + " error: " + err + " responseCode: " + responseCode);
                }
            });
        }
        // A quality report needs both the setting and a positive duration; it is built and sent on
        // its own thread by reportCallQuality.
        if (KandyGlobalSettingsImpl.getInstance().isQualityCallReportEnabled()) {
            if (spidrCall.getDuration() > 0) {
                reportCallQuality(spidrCall);
            }
        }
        // Disposal comes last so that every report above could still read currentCall.
        disposeCall(spidrCall);
    }

    public void disposeCall(final CallSession spidrCall) {
        KandyLog.d(TAG, "disposeCall: callId: " + spidrCall.getCallId());
        // Clears currentCall whatever session was passed in; the argument is used only for
        // logging.
        currentCall = null;
    }

    public void errorReceived(MobileError err) {
        KandyLog.e(TAG, "errorReceived: error: " + err);
        if (null != currentCall) {
            // Marks the tracked session terminated with code 9951 and reason "Unknown error" and
            // notifies listeners, but termination handling is not run here, so currentCall is left
            // set.
            CallSession activeCall = (CallSession) currentCall.getCall();
            activeCall.setCallState(KandyCallState.TERMINATED);
            activeCall.setTerminationReason(new KandyCallTerminationReason(9951, "Unknown error"));
            onCallStateChanged(KandyCallState.TERMINATED, activeCall);
        } else {
            KandyLog.w(TAG, "errorReceived:  call was disposed");
        }
    }

    /**
     * Same marking as the overload without a call, here guarded against a null session; the
     * callInterface argument is not used to choose which call is affected.
     */
    public void errorReceived(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "errorReceived: callInterface: " + callInterface
                + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                activeCall.setCallState(KandyCallState.TERMINATED);
                activeCall.setTerminationReason(new KandyCallTerminationReason(9951, "Unknown error"));
                onCallStateChanged(KandyCallState.TERMINATED, activeCall);
            }
        } else {
            KandyLog.w(TAG, "errorReceived:  call already disposed");
        }
    }

    public void establishCallFailed(OutgoingCallInterface outgoingCallInterface, MobileError err) {
        KandyLog.e(TAG, "establishCallFailed: outgoingCallInterface: "
                + outgoingCallInterface + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // The session's state is re-read from the service's call, the session is told of
                // the failure, and GSM listening stops; currentCall itself is not cleared here.
                activeCall.setCallState(CallStateConverter.toKandyCallState(outgoingCallInterface.getCallState().getType()));
                activeCall.establishCallFailed(outgoingCallInterface, err);
                gsmPhoneStateListener.stopListening();
            }
        } else {
            KandyLog.w(TAG, "establishCallFailed:  call was disposed");
        }
    }

    public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {
        KandyLog.d(TAG, "establishCallSucceeded: outgoingCallInterface: " + outgoingCallInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // The service's call id is copied to the session before it is told of success, so
                // from then on the session carries the id the service uses.
                activeCall.setCallId(outgoingCallInterface.getCallId());
                activeCall.setCallState(CallStateConverter.toKandyCallState(outgoingCallInterface.getCallState().getType()));
                activeCall.establishCallSucceeded(outgoingCallInterface);
            } else {
                KandyLog.w(TAG, "establishCallSucceeded: doing noting since mActiveCall is null");
            }
        } else {
            KandyLog.w(TAG, "establishCallSucceeded:  call was disposed");
        }
    }

    public void holdCallFailed(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "holdCallFailed: callInterface: " + callInterface
                + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // State is refreshed from the service's call even though the hold failed, so the
                // session reflects whatever state the service reports rather than an assumed one.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.holdCallFailed(callInterface, err);
            }
        } else {
            KandyLog.w(TAG, "holdCallFailed:  call was disposed");
        }
    }

    public void holdCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "holdCallSucceed: callInterface: " + callInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // The session's state is synced from the service's call before the success is
                // relayed, so the session sees the post-hold state when handling it.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.holdCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "holdCallSucceed:  call was disposed");
        }
    }

    public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError err) {
        KandyLog.e(TAG, "ignoreFailed: incomingCallInterface: " + incomingCallInterface
                + " error: " + err);
        if (null != currentCall) {
            ((CallSession) currentCall.getCall()).ignoreFailed(incomingCallInterface, err);
        } else {
            KandyLog.w(TAG, "ignoreFailed:  call was disposed");
        }
    }

    public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {
        KandyLog.d(TAG, "ignoreSucceed: incomingCallInterface: " + incomingCallInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            // After the session handles a successful ignore, the call is ended through
            // handleCallTermination, which clears currentCall.
            activeCall.ignoreSucceed(incomingCallInterface);
            handleCallTermination(activeCall);
        } else {
            KandyLog.w(TAG, "ignoreSucceed:  call was already disposed");
        }

    }

    public void incomingCall(final IncomingCallInterface incomingCall) {
        KandyLog.d(TAG, "incomingCall: incomingCallInterface: CallerAddress: "
                + incomingCall.getCallerAddress() + " CallId: " + incomingCall.getCallId());
        // An unparseable caller address leaves caller null; the session is still built, but with a
        // tracked call isSameCallee then returns false and the call falls into the ignore branch.
        KandyRecord caller = null;
        String plainUri = incomingCall.getCallerAddress();
        try {
            String callerUri = KandyRecord.normalize(plainUri);
            caller = new KandyRecord(callerUri);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "incomingCall:  " + e.getLocalizedMessage(), e);
        }
        CallSession call = new CallSession(caller, incomingCall);
        // With no tracked call, the incoming call is adopted directly: a new delegate, a remote id
        // from setCallSessionId, GSM listening, and an incoming-call notification.
        if (currentCall == null){
            currentCall = new CallDelegate(call);
            setCallSessionId();
            gsmPhoneStateListener.startListening(currentCall);
            KandyLog.d(TAG,
                    "incomingCall: handle call like a regular SPiDR call since we probably did not recieved Push for it");
            super.onIncomingCall(currentCall);
            return;
        }
        // Same party as the tracked call: an unestablished delegate gets the new session and is
        // announced as incoming; an established one in ANSWERING gets the session and is accepted
        // at once; an established one in any other state is left as it is.
        if (isSameCallee(currentCall.getCallee(), caller)) {
            if (!currentCall.isEstablished()) {
                currentCall.setCall(call);
                KandyLog.d(TAG, "incomingCall: ACTIVE Call CallId: " + incomingCall.getCallId());
                gsmPhoneStateListener.startListening(currentCall);
                KandyLog.d(TAG, "incomingCall: handle call like a regular SPiDR call since state is Active");
                super.onIncomingCall(currentCall);
            } else if (KandyCallState.ANSWERING.equals(currentCall.getCallState())) {
                currentCall.setCall(call);
                KandyLog.d(TAG, "incomingCall: PASSIVE Call CallId: " + incomingCall.getCallId());
                // The accept keeps the media of the session just set, with video only when that
                // call is a video call. A failed accept with a non-null call ends it through
                // handleCallTermination; success is only logged.
                currentCall.accept(currentCall.getCall().isVideoCall(), new KandyCallResponseListener() {
                    @Override
                    public void onRequestSucceeded(IKandyCall kandyCall) {
                        KandyLog.d(TAG, "onRequestSucceeded: call: " + kandyCall);
                    }

                    @Override
                    public void onRequestFailed(IKandyCall kandyCall, int responseCode, String error) {
                        KandyLog.e(TAG, "onRequestFailed: call: " + kandyCall
                                        + " responseCode: " + responseCode
                                        + " error: " + error);
                        if (kandyCall != null) {
                            handleCallTermination((CallSession) kandyCall);
                        }
                    }
                });
            }

        } else {
            // A call from another party is not rejected with the service; it is only logged and,
            // when analytics are enabled, reported through a throwaway delegate so currentCall is
            // not touched.
            KandyLog.w(TAG, "incomingCall: IGNORE CALL since current SPiDR call is from other destination");
            if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
                CallDelegate callDelegate = new CallDelegate(call);
                sendCallAnalytics(callDelegate, AnalyticsReport.ClientAction.IGNOR_CALL);
            }
        }
    }

    public void joinFailed(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "joinFailed: callInterface: " + callInterface + " error: " + err);
        throw new UnsupportedOperationException();
    }

    public void joinSucceeded(CallInterface callInterface) {
        KandyLog.d(TAG, "joinSucceeded: callInterface: " + callInterface);
        throw new UnsupportedOperationException();
    }

    public void muteCallFailed(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "muteCallFailed: callInterface: " + callInterface
                + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.muteCallFailed(callInterface, err);
            }
        } else {
            KandyLog.w(TAG, "muteCallFailed:  call was disposed");
        }
    }

    public void muteCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "muteCallSucceed: callInterface: " + callInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.muteCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "muteCallSucceed:  call was disposed");
        }
    }

    public void notifyCallProgressChange(CallInterface callInterface) {
        // Only the session's state is updated; no listener is notified from here.
        KandyLog.d(TAG, "notifyCallProgressChange: callInterface: " + callInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));
            }
        } else {
            KandyLog.w(TAG, "notifyCallProgressChange:  call was disposed");
        }
    }

    public void rejectCallFailed(IncomingCallInterface incomingCallInterface, MobileError err) {
        KandyLog.e(TAG, "rejectCallFailed: incomingCallInterface: "
                + incomingCallInterface + " error: " + err);
        // Only relays to the session; currentCall stays set after a failed reject.
        if (null != currentCall) {
            ((CallSession) currentCall.getCall()).rejectCallFailed(incomingCallInterface, err);
        } else {
            KandyLog.w(TAG, "rejectCallFailed:  call was disposed");
        }

    }

    public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {
        KandyLog.d(TAG, "rejectCallSuccedded: incomingCallInterface: " + incomingCallInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            // The session handles the reject first, then the call is ended and currentCall cleared
            // by handleCallTermination.
            activeCall.rejectCallSuccedded(incomingCallInterface);
            handleCallTermination(activeCall);
        } else {
            KandyLog.w(TAG, "rejectCallSuccedded:  call was disposed");
        }
    }

    public void transferCallFailed(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "transferCallSucceed: callInterface: "
                + callInterface + " error: " + err);
        // Transfer callbacks relay without syncing state, unlike the hold, mute and video
        // callbacks.
        if (null != currentCall) {
            ((CallSession) currentCall.getCall()).transferCallFailed(callInterface, err);
        } else {
            KandyLog.w(TAG, "transferCallFailed:  call was disposed");
        }
    }

    public void transferCallSucceed(CallInterface callInterface) {
        KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface);
        // Relays the success to the session without changing its state here.
        if (null != currentCall) {
            ((CallSession) currentCall.getCall()).transferCallSucceed(callInterface);
        } else {
            KandyLog.w(TAG, "transferCallSucceed:  call was disposed");
        }
    }

    public void unHoldCallFailed(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "unHoldCallFailed: callInterface: " + callInterface
                + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // As with hold, the session's state is synced from the service's call even on
                // failure.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.unHoldCallFailed(callInterface, err);
            }
        } else {
            KandyLog.w(TAG, "unHoldCallFailed:  call was disposed");
        }

    }

    public void unHoldCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "unHoldCallSucceed: callInterface: " + callInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // Syncs state from the service's call, then relays the successful unhold to the
                // session.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.unHoldCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "unHoldCallSucceed:  call was disposed");
        }

    }

    public void unMuteCallFailed(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "unMuteCallFailed: callInterface: " + callInterface
                + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // The failed unmute still refreshes the session's state from the service's call
                // before relaying.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.unMuteCallFailed(callInterface, err);
            }
        } else {
            KandyLog.w(TAG, "unMuteCallFailed:  call was disposed");
        }
    }

    public void unMuteCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "unMuteCallSucceed: callInterface: " + callInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // Syncs state from the service's call, then relays the successful unmute.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.unMuteCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "unMuteCallSucceed:  call was disposed");
        }
    }

    public void videoStartFailed(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "videoStartFailed: callInterface: " + callInterface
                + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // State is refreshed from the service's call before the video start failure
                // reaches the session.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.videoStartFailed(callInterface, err);
            }
        } else {
            KandyLog.w(TAG, "videoStartFailed:  call was disposed");
        }
    }

    public void videoStartSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "videoStartSucceed: callInterface: " + callInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // State is synced from the service's call before the session handles the video
                // start.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.videoStartSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "videoStartSucceed:  call was disposed");
        }
    }

    public void videoStopFailed(CallInterface callInterface, MobileError err) {
        KandyLog.e(TAG, "videoStopFailed: callInterface: " + callInterface
                + " error: " + err);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // State is refreshed from the service's call before the video stop failure reaches
                // the session.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.videoStopFailed(callInterface, err);
            }
        } else {
            KandyLog.w(TAG, "videoStopFailed:  call was disposed");
        }
    }

    public void videoStopSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "videoStopSucceed: callInterface: " + callInterface);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // State is synced from the service's call before the session handles the video
                // stop.
                activeCall.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));
                activeCall.videoStopSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "videoStopSucceed:  call was disposed");
        }
    }

    public void setVideoImageOrientation(final KandyVideoCallImageOrientation deviceOrientation) {
        KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + deviceOrientation);
        // A null orientation is logged and ignored, leaving both orientation mode and camera
        // position unchanged.
        if (null == deviceOrientation) {
            KandyLog.e(TAG, "rotateCameraOrientationToPosition:  invalied parameter orientation: "
                    + deviceOrientation);
            return;
        }
        ScreenOrientation screenOrientation;
        // LANDSCAPE_LEFT maps to LANDSCAPE, LANDSCAPE_RIGHT to REVERSE_LANDSCAPE,
        // PORTRAIT_UPSIDEDOWN to REVERSE_PORTRAIT, and PORTRAIT or any other value to PORTRAIT.
        switch (deviceOrientation) {
            case LANDSCAPE_LEFT:
                screenOrientation = ScreenOrientation.LANDSCAPE;
                break;
            case LANDSCAPE_RIGHT:
                screenOrientation = ScreenOrientation.REVERSE_LANDSCAPE;
                break;
            case PORTRAIT_UPSIDEDOWN:
                screenOrientation = ScreenOrientation.REVERSE_PORTRAIT;
                break;
            case PORTRAIT:
                screenOrientation = ScreenOrientation.PORTRAIT;
                break;
            default:
                screenOrientation = ScreenOrientation.PORTRAIT;
                break;
        }
        KandyLog.d(TAG,
                "rotateCameraOrientationToPosition:  OrientationMode set to: CAMERA_ORIENTATION_USES_NONE");
        // The orientation mode is set on the shared Configuration on each call, before the
        // rotation is requested; neither step needs a tracked call.
        Configuration.getInstance().setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_NONE);
        KandyLog.d(TAG, "rotateCameraOrientationToPosition:  set to: " + screenOrientation);
        callService.rotateCameraOrientationToPosition(screenOrientation);
    }

    public void mediaStatusChanged(CallInterface callInterface, MediaState state) {
        // The state argument is only logged; the video flags are read from the session instead.
        KandyLog.d(TAG, "mediaStatusChanged: state: localVideo:" + state.localVideo + " remoteVideo:" + state.remoteVideo);
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            if (null != activeCall) {
                // The flag is OR-ed with its previous value, so once a call counts as video it
                // stays video here: a video call that stops sending and receiving keeps
                // isVideoCall true.
                boolean isGoingVideo = activeCall.isVideoCall()
                        || activeCall.isReceivingVideo()
                        || activeCall.isSendingVideo();
                activeCall.setVideoCall(isGoingVideo);
                super.onVideoStateChanged(activeCall, activeCall.isReceivingVideo(), activeCall.isSendingVideo());
            }
        } else {
            KandyLog.w(TAG, "mediaStatusChanged:  call was disposed");
        }
    }

    public void forwardAck(String callId, String data, SdpResponseListener listener) {
        KandyLog.d(TAG, "forwardACK: callId: " + callId);
        throw new UnsupportedOperationException();
    }

    public boolean isVoipEnabled() {
        // True whenever a call is tracked, whether or not it is established.
        return (null != getCurrentCall());
    }

    public boolean isPstnEnabled() {
        KandyLog.d(TAG, "isInGSMCall");
        throw new UnsupportedOperationException();
    }

    public void receivePushNotification2(boolean inCallCapableDevice, String pushNotification) throws MobileException {
        // If we are already in call we ignore the push
        boolean isInCall = isVoipEnabled() && ((CallDelegate) getCurrentCall()).isEstablished();
        KandyLog.d(TAG, "receivePushNotification: useSDP: " + inCallCapableDevice + " isInCall:" + isInCall
                + " data: " + pushNotification);
        if (inCallCapableDevice && null != pushNotification && !isInCall) {
            KandyLog.d(TAG, "receivePushNotification: called receivePushNotification");
            // ServiceProvider.getInstance can throw MobileException here, and it propagates to the
            // caller as the method declares.
            ServiceProvider mobileAPI = ServiceProvider.getInstance(Kandy.getApplicationContext());
            mobileAPI.getEventService().receivePushNotification(pushNotification);
        } else {
            KandyLog.w(TAG, "receivePushNotification:  we are in call so igonre event");
        }
    }

    public void subscribeToCallEvents(String fromAddress, KandyResponseListener listener) {
        KandyLog.d(TAG, "associateDID");
        throw new UnsupportedOperationException();
    }

    public void unsubscribeFromCallEvents(String fromAddress, KandyResponseListener listener) {
        KandyLog.d(TAG, "associateDID");
        throw new UnsupportedOperationException();
    }

    public KandyCallSettings getCallSettings() {
        KandyLog.d(TAG, "getSettings");
        throw new UnsupportedOperationException();
    }

    @Override
    public void createVoipCallAsync(KandyRecord caller,
                                    KandyRecord callee,
                                    KandyCallResponseListener listener,
                                    KandyOutgingVoipCallOptions options) {
        KandyLog.d(TAG, "createVoipCallAsync: caller: " + caller + " callee: "
                + callee + " outgoingVoipCallOptions: " + options);
        // No validation happens here; startOutgoingCall checks the callee and reports problems
        // through this listener.
        OutgoingCallListener call = new CallManager.OutgoingCallListener(callee, options, CallRoute.VOIP, listener);
        startOutgoingCall(caller, callee, options, call);
    }

    @Override
    public void createSipTrunkCallAsync(KandyRecord caller, KandyRecord outgoingCallee,
                                        KandyCallResponseListener listener) {
        KandyLog.d(TAG, "createSIPTrunkCallAsync: caller: " + caller + " callee: "
                + outgoingCallee);
        // Each rejection is reported to a non-null listener with code 400 and returns before the
        // service is contacted.
        if (null == outgoingCallee) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  invalid callee");
            if (null != listener) {
                listener.onRequestFailed(null, 400, "createSIPTrunkCall:  invalid callee");
            }
            return;
        }
        String number = outgoingCallee.getUri();
        if (TextUtils.isEmpty(number)) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  invalid number");
            if (null != listener) {
                listener.onRequestFailed(null, 400, "createSIPTrunkCall:  invalid number");
            }
            return;
        }
        // The service dials the normalized number with "72" in front, e.g. "5551234" becomes
        // "725551234". The listener below keeps the prefixed record.
        String normalizedNumber = KandyRecord.normalize(number);
        String sipTrunk = "72" + normalizedNumber;
        KandyRecord callee = null;
        try {
            callee = new KandyRecord(sipTrunk);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  " + e.getLocalizedMessage(), e);
            if (null != listener) {
                listener.onRequestFailed(null, 400, "createSIPTrunkCall:  invalid number");
            }
            return;
        }
        // SIP trunk calls start without video; the same option is given to the listener, which
        // passes it on to the session.
        OutgoingCallListener call = new CallManager.OutgoingCallListener(callee, KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO,
                CallRoute.SIP_TRUNK, listener);
        startOutgoingCall(caller, callee, KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO, call);
    }

    @Override
    public void createPstnCallAsync(KandyRecord caller, String outgoingCallee,
                                    KandyOutgoingPSTNCallOptions options,
                                    KandyCallResponseListener listener) {
        KandyLog.d(TAG, "createOutCallAsync: caller: " + caller + " number: "
                + outgoingCallee + " outgingPSTNCallOption: " + options);
        // A null or empty number is reported to a non-null listener with code 400, and no call is
        // requested.
        if (null == outgoingCallee || TextUtils.isEmpty(outgoingCallee)) {
            KandyLog.e(TAG, "createOutCallAsync:  invalid callee");
            if (null != listener) {
                listener.onRequestFailed(null, 400, "createSIPTrunkCall:  invalid callee");
            }
            return;
        }
        String normalizedNumber = KandyRecord.normalize(outgoingCallee);
        // BLOCKED adds "73" first and every call then gets "71" in front: "5551234" becomes
        // "71735551234" when blocked and "715551234" otherwise.
        if (options == KandyOutgoingPSTNCallOptions.BLOCKED) {
            normalizedNumber = "73" + normalizedNumber;
        }
        normalizedNumber = "71" + normalizedNumber;
        KandyRecord callee = null;
        try {
            callee = new KandyRecord(normalizedNumber);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createOutCallAsync:  " + e.getLocalizedMessage(), e);
        }
        // PSTN calls are audio only, whatever PSTN options were given; those options only
        // influence the prefix above.
        OutgoingCallListener call = new CallManager.OutgoingCallListener(callee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL,
                CallRoute.PSTN, listener);
        startOutgoingCall(caller, callee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL, call);
    }

    public void reportCallQuality(final CallSession callSession) {
        // Each report runs on a new thread, so handleCallTermination returns without waiting for
        // the upload.
        new Thread(new Runnable() {

            @Override
            public void run() {
                KandyLog.d(TAG, "callReport:  on thread: "
                        + Thread.currentThread().getName() + " id: " + Thread.currentThread().getId());
                String source = null;
                String type = null;
                String destination = null;
                // For an incoming call the remote party is the source and the signed-in user the
                // destination, with type "callee"; for an outgoing call the roles swap and the
                // type is "caller".
                if (callSession.isIncomingCall()) {
                    type = "callee";
                    source = callSession.getCallee().getUri();
                    destination = Kandy.getSession().getKandyUser().getUserId();
                } else {
                    type = "caller";
                    destination = callSession.getCallee().getUri();
                    source = Kandy.getSession().getKandyUser().getUserId();
                }
                IKandyCallStatistics statistics = callSession.getStatistics();
                // Without statistics nothing is sent at all.
                if (statistics == null) {
                    KandyLog.w(TAG, "callReport: no quality call statistics");
                    return;
                }
                JSONObject statsJson = statistics.toJson();
                JSONObject jsonToSend = new JSONObject();
                // Each field is put in its own try block so a failure on one still lets the others
                // be added and the report be sent.
                try {
                    jsonToSend.put("source", source);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "callReport:onReportReceived: " + e.getMessage());
                    e.printStackTrace();
                }
                try {
                    jsonToSend.put("destination", destination);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "callReport:onReportReceived: " + e.getMessage());
                    e.printStackTrace();
                }
                try {
                    jsonToSend.put("call_statistics", statsJson);
                } catch (JSONException e) {
                    KandyLog.d(TAG, "callReport:onReportReceived: " + e.getMessage());
                    e.printStackTrace();
                }
                KandyLog.d(TAG, "callReport json: " + jsonToSend.toString());
                AnalyticsReporter.getInstance().sendQualityAnalytics(callSession.getCallId(),
                        type, jsonToSend, new KandyResponseListener() {

                    @Override
                    public void onRequestSucceded() {
                        KandyLog.d(TAG,
                                "callReport:sendQualityAnalytics:onRequestSucceded:  on thread: "
                                        + Thread.currentThread().getName()
                                        + " thread id: " + Thread.currentThread().getId());
                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(TAG, "callReport:sendQualityAnalytics:onRequestFailed:"
                                + "  error: " + err
                                + "errorCode: " + responseCode
                                + " on thread: "
                                + Thread.currentThread().getName()
                                + " thread id: " + Thread.currentThread().getId());

                    }
                });
            }
        }).start();
    }

    @Override
    public synchronized void onPassiveIncomingCall(CallImpl call) {
        // Synchronized with onActiveIncomingCall so two push-driven calls cannot both become
        // current; a second call is ignored while one is tracked.
        if (null != currentCall) {
            KandyLog.d(TAG, "onPassiveIncomingCall:  ignore the call from:"
                    + call.getCallee() + " we are already in call with:" + currentCall.getCallee());
            return;
        }
        KandyLog.d(TAG, "onPassiveIncomingCall: CallId: "
                + call.getCallId() + " from:" + call.getCallee());
        currentCall = new CallDelegate(call);
        // Marking it established with RINGING state means a later service incomingCall from the
        // same party is not announced again but goes to the ANSWERING auto-accept branch.
        currentCall.setEstablished(true);
        call.setCallState(KandyCallState.RINGING);
        gsmPhoneStateListener.startListening(currentCall);

        // Listeners learn of the incoming call first and of its RINGING state second.
        super.onIncomingCall(currentCall);
        super.onCallStateChanged(KandyCallState.RINGING, call);
    }

    @Override
    public synchronized void onActiveIncomingCall(CallImpl call) {
        if (null != currentCall) {
            KandyLog.d(TAG, "onActiveIncomingCall:  ignore the call from:"
                    + call.getCallee() + " we are already in call with:" + currentCall.getCallee());
            return;
        }
        KandyLog.d(TAG, "onActiveIncomingCall: CallId: "
                + call.getCallId() + " from:" + call.getCallee());
        currentCall = new CallDelegate(call);
        // Left unestablished, so the later incomingCall from the same party replaces the session
        // and announces it; no listener is notified and GSM listening does not start until then.
        currentCall.setEstablished(false);
        setCallSessionId();
    }

    private void setCallSessionId() {
        // Prefers a session id reported earlier for this callee; otherwise falls back to the
        // call's own id. currentCall must already be set before this runs.
        String deferredSessionId = AnalyticsReporter.getInstance().getReportedSessionId(currentCall.getCallee());
        if (!TextUtils.isEmpty(deferredSessionId)) {
            KandyLog.d(TAG, "setCallSessionId:  Yes: " + deferredSessionId);
            currentCall.setRemoteId(deferredSessionId);
        } else {
            KandyLog.d(TAG, "setCallSessionId:  No");
            currentCall.setRemoteId(currentCall.getCallId());
        }
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage event) {
        KandyLog.d(TAG, "onMissedCall: call: " + event);
        // The superclass is told of the missed call first, whether or not it matches the tracked
        // one.
        super.onMissedCall(event);
        // Only a missed call whose source equals the tracked callee ends the tracked call: it is
        // marked missed with code 9900, listeners are notified, then handleCallTermination clears
        // it.
        if (null != currentCall
                && event.getSource().equals(currentCall.getCallee())) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            activeCall.setCallState(KandyCallState.TERMINATED);
            activeCall.setTerminationReason(new KandyCallTerminationReason(9900,
                    "Reason not provided"));
            activeCall.setMissed(true);
            onCallStateChanged(KandyCallState.TERMINATED, activeCall);
            handleCallTermination(activeCall);
        }
    }

    @Override
    public void onCallAnsweredByOtherDevice(KandyAnsweredByAnotherDeviceCallMessage event) {
        KandyLog.d(TAG, "onCallAsweredByOtherDevice: event: " + event);
        // With no tracked call the event is dropped without a log.
        if (null != currentCall) {
            CallSession activeCall = (CallSession) currentCall.getCall();
            // if we are in ringing the we didn't even answered this call so we have to change the status to handled
            // by other device
            if (KandyCallState.RINGING.equals(activeCall.getCallState())) {
                KandyLog.d(TAG, "onCallAsweredByOtherDevice: terminating");
                // A ringing call is marked terminated with code 9904, listeners are notified, then
                // handleCallTermination clears it; any other state leaves the call alone.
                activeCall.setCallState(KandyCallState.TERMINATED);
                activeCall.setTerminationReason(new KandyCallTerminationReason(
                        9904, "Responded from another device"));
                onCallStateChanged(KandyCallState.TERMINATED, activeCall);
                handleCallTermination(activeCall);
            } else {
                KandyLog.d(TAG, "onCallAsweredByOtherDevice: " + event.getEventType() + " ignored");
            }
        }
    }

    /**
     * Checks whether both records refer to the same user name
     */
    public static boolean isSameCallee(KandyRecord activeCallee, KandyRecord callee) {
        // A null on either side returns false, so two null records never count as the same party.
        if (activeCallee == null || callee == null) {
            KandyLog.d(TAG, "isSameCallee: one of the callee is null "
                            + " activeCallee = " + activeCallee
                            + " incomingCallee = " + callee
            );
            return false;
        }
        // Only user names are compared, after a leading plus is removed: "+4930123" and "4930123"
        // count as the same party.
        String activeCalleeName = PhoneNumberUtils.stripLeadingPlus(activeCallee.getUserName());
        String incomingCalleeName = PhoneNumberUtils.stripLeadingPlus(callee.getUserName());
        return activeCalleeName.equals(incomingCalleeName);
    }


    @Override
    public void audioRouteChanged(AudioDevice activeAudioDevice, MobileError error) {
        KandyLog.d(TAG, "audioRouteChanged: "
                        + " audioDevice: " + activeAudioDevice
                        + " mobileErr: " + error
        );
        // The service device is converted first so listeners always receive the SDK type, whether
        // or not there was an error.
        IKandyAudioDevice kandyAudioDevice = AudioDeviceConverter.toKandyDevice(activeAudioDevice);
        if (error != null) {
            KandyLog.d(TAG, "audioRouteChanged:  error = " + error);
            // The service error is turned into a KandyError carrying its message and code; the
            // change then fans out through onAudioRouteChanged.
            this.onAudioRouteChanged(kandyAudioDevice, new KandyError(error.getErrorMessage(), error.getErrorCode()));
        } else {
            this.onAudioRouteChanged(kandyAudioDevice, null);
        }
    }

    @Override
    public void availableAudioRoutesChanged(final ArrayList<AudioDevice> availableAudioDevices) {
        KandyLog.d(TAG, "availableAudioRoutesChanged: "
                        + " audioDeviceList: " + availableAudioDevices
        );
        // The converted list is fanned out to the registered listeners through
        // onAvailableAudioRoutesChanged.
        this.onAvailableAudioRoutesChanged(AudioDeviceConverter.toKandyDevices(availableAudioDevices));
    }


    @Override
    public void addListener(KandyAudioServiceNotificationListener listener) {
        // The set is created on first use; removing a listener never recreates it.
        if (audioListeners == null) {
            audioListeners = new HashSet<KandyAudioServiceNotificationListener>();
        }
        audioListeners.add(listener);
    }

    @Override
    public void removeListener(KandyAudioServiceNotificationListener listener) {
        if (audioListeners != null) {
            audioListeners.remove(listener);
        }
    }

    @Override
    public void selectDevice(KandyAudioDeviceType audioDeviceType) {
        KandyLog.d(TAG, "setAudioDevice: "
                        + " audioDeviceType = " + audioDeviceType
        );
        // A null type is reported to listeners as a route change with no device and error code
        // 60001, without asking the service.
        if (audioDeviceType == null) {
            this.onAudioRouteChanged(null,
                    new KandyError("KandyAudioDeviceType is null", 60001)
            );
            return;
        }
        // The device is looked up among the routes the service offers at this moment, so a type
        // that is not currently available is not found.
        AudioDevice audioDevice = AudioDeviceConverter.findDeviceByType(
                audioDeviceType,
                callService.getAvailableAudioRoutes()
        );
        if (audioDevice != null) {
            KandyLog.d(TAG, "setAudioDevice: "
                            + " audioDevice = " + audioDevice
            );
            // Only the request is made here; listeners are notified here only on the two failure
            // paths.
            callService.setActiveAudioRoute(audioDevice);
        } else {
            // An unavailable type is reported with the same error code 60001 as a null type, with
            // no device.
            this.onAudioRouteChanged(null,
                    new KandyError("This device is unavliable", 60001)
            );
        }

    }

    @Override
    public IKandyAudioDevice getActiveDevice() {
        AudioDevice activeAudioRoute = callService.getActiveAudioRoute();
        // Returns null when the service reports no active route.
        if (activeAudioRoute == null) {
            KandyLog.d(TAG, "getActiveAudioDevice: "
                            + " audioDevice = " + activeAudioRoute
            );
            return null;
        }
        IKandyAudioDevice kandyAudioDevice = AudioDeviceConverter.toKandyDevice(activeAudioRoute);
        KandyLog.d(TAG, "getActiveAudioDevice: "
                        + " kandyAudioDevice = " + kandyAudioDevice
        );
        return kandyAudioDevice;
    }

    @Override
    public List<IKandyAudioDevice> getAvailableDevices() {
        ArrayList<AudioDevice> availableAudioRoutes = callService.getAvailableAudioRoutes();
        KandyLog.d(TAG, "getAvailableAudioDevices: "
                        + " availableAudioRoutes = " + availableAudioRoutes
        );
        // The service's route list is converted as a whole to SDK device types.
        return AudioDeviceConverter.toKandyDevices(availableAudioRoutes);
    }

    @Override
    public void onAudioRouteChanged(IKandyAudioDevice activeAudioDevice, KandyError error) {
        KandyLog.d(TAG, "onAudioRouteChanged: "
                        + " activeAudioDevice = " + activeAudioDevice
                        + " error = " + error
                        + " audioListeners = " + audioListeners
        );
        // Calls each registered listener in HashSet order, which is unspecified; with no listeners
        // registered yet, nothing happens.
        if (audioListeners != null) {
            for (KandyAudioServiceNotificationListener audioListener : audioListeners) {
                audioListener.onAudioRouteChanged(activeAudioDevice, error);
            }
        }
    }

    @Override
    public void onAvailableAudioRoutesChanged(ArrayList<IKandyAudioDevice> availableAudioDevices) {
        KandyLog.d(TAG, "onAvailableAudioRoutesChanged: "
                        + " availableAudioDevices = " + availableAudioDevices
                        + " audioListeners = " + audioListeners
        );
        // Same fan-out as route changes, passing the same list object to each listener.
        if (audioListeners != null) {
            for (KandyAudioServiceNotificationListener audioListener : audioListeners) {
                audioListener.onAvailableAudioRoutesChanged(availableAudioDevices);
            }
        }
    }
}
