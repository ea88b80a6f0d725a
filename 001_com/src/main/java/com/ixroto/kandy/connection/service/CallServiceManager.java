/*
 * Routes call-service operations from one singleton to two provider modules fetched from
 * KandyCore: SPIDER handles call creation, incoming, state, video and GSM events and the VoIP
 * check, and KANDY handles SDP offers, the PSTN check, voicemail and call-event subscriptions.
 * Listener registration and removal go to both modules. handleIncomingPush is the main flow. If
 * the app is connected with a user token, it may send an analytics event and handles the call at
 * once. If not, it queues the event, logs in again with the stored user and handles the call only
 * after login succeeds. handleCall wraps the message in a CallImpl and hands it to CallManager as
 * a passive or active incoming call. For an active call it supplies SDP from the push or fetches
 * it with sendSdpOffer first.
 */
package com.ixroto.kandy.connection.service;

import android.text.TextUtils;

import com.ixroto.kandy.analytics.AnalyticsReport;
import com.ixroto.kandy.analytics.AnalyticsReportFactory;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.eventhandling.PushType;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.core.request.call.types.CallService2;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.provider.ProviderType;
import com.ixroto.kandy.account.CallImpl;
import com.ixroto.kandy.call.spidr.CallManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

public class CallServiceManager implements KandyCallServiceNotificationListener, CallService2 {

    private static final String TAG = CallServiceManager.class.getSimpleName();

    /**
     * Created lazily in getInstance; the method is synchronized, so concurrent first calls still
     * create only one instance.
     */
    private static CallServiceManager instance = null;
    /**
     * Created once in the private constructor, so getCallSettings returns the same object for the
     * life of the singleton.
     */
    private KandyCallSettings callSettings;

    private CallServiceManager() {
        KandyLog.d(TAG, "initialize " + TAG);
        callSettings = new KandyCallSettings();
    }


    /**
     * Singleton
     */
    public synchronized static CallServiceManager getInstance() {
        if (instance == null) {
            instance = new CallServiceManager();
        }

        return instance;
    }


    @Override
    public void addNotificationListener(KandyCallServiceNotificationListener callServiceNotificationListener) {

        // The listener is registered with both provider modules so it hears events whichever
        // module raises them; removeNotificationListener undoes both registrations in the same
        // way.
        KandyCore.getInstance().getModule(ProviderType.KANDY).getContactService().addNotificationListener(callServiceNotificationListener);
        KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService().addNotificationListener(callServiceNotificationListener);
    }

    @Override
    public void removeNotificationListener(KandyCallServiceNotificationListener callServiceNotificationListener) {

        KandyCore.getInstance().getModule(ProviderType.KANDY).getContactService().removeNotificationListener(callServiceNotificationListener);
        KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService().removeNotificationListener(callServiceNotificationListener);
    }

    @Override
    public void onIncomingCall(IKandyIncomingCall call) {

        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService()).onIncomingCall(call);
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage call) {

        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService()).onMissedCall(call);
    }

    @Override
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage event) {

        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ProviderType.KANDY).getContactService()).onWaitingVoiceMailCall(event);
    }

    @Override
    public void onCallStateChanged(KandyCallState callState, IKandyCall call) {

        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService()).onCallStateChanged(callState, call);
    }

    @Override
    public void onVideoStateChanged(IKandyCall call, boolean isReceivingVideo, boolean isSendingVideo) {

        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService()).onVideoStateChanged(call, isReceivingVideo, isSendingVideo);

    }

    @Override
    public void onGSMCallIncoming(IKandyCall call, String phoneNumber) {

        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService()).onGSMCallIncoming(call, phoneNumber);
    }

    @Override
    public void onGSMCallConnected(IKandyCall call, String phoneNumber) {

        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService()).onGSMCallConnected(call, phoneNumber);
    }

    @Override
    public void onGSMCallDisconnected(IKandyCall call, String phoneNumber) {

        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService()).onGSMCallDisconnected(call, phoneNumber);

    }

    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions mediaConstraints) {

       // All three create methods delegate to the SPIDER module and return its call object
       // unchanged.
       return KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService().createVoipCall(caller, callee, mediaConstraints);
    }

    @Override
    public IKandyOutgoingCall createPstnCall(KandyRecord caller, String destination, KandyOutgoingPSTNCallOptions mediaConstraints) {

        return KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService().createPstnCall(caller, destination, mediaConstraints);
    }

    @Override
    public IKandyOutgoingCall createCall(KandyRecord caller, KandyRecord callee) {

        return KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService().createCall(caller, callee);
    }

    @Override
    public void setVideoImageOrientation(KandyVideoCallImageOrientation videoCallImageOrientation) {

        KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService().setVideoImageOrientation(videoCallImageOrientation);

    }

    @Override
    public void sendSdpOffer(String callId, String sessionId, SdpResponseListener responseListener) {

        // SDP offers go to the KANDY module; requestSdpAndForward relies on this to fetch SDP for
        // active pushes that carry none.
        KandyCore.getInstance().getModule(ProviderType.KANDY).getContactService().sendSdpOffer(callId, sessionId, responseListener);
    }


    @Override
    public boolean isVoipEnabled() {

        // VoIP availability comes from SPIDER and PSTN availability from KANDY, so the two checks
        // can answer from different modules.
        return KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService().isVoipEnabled();
    }

    @Override
    public boolean isPstnEnabled() {
        return KandyCore.getInstance().getModule(ProviderType.KANDY).getContactService().isPstnEnabled();
    }

    @Override
    public void handleIncomingPush(final KandyIncomingCallMessage incomingCall, final KandyResponseListener listener) {
        KandyLog.d(TAG, "handleReceivedNotification: incomingCall: " + incomingCall);

        // The connection state and user access token are each read once on entry; the branch below
        // depends only on these two values.
        KandyConnectionState connectionState = Kandy.getAccess().getConnectionState();

        final String accessToken = RequestUtils.getAccessToken2(RequestUtils.AccessTokenType.USER);

        // Both must hold. A connected session with a null or empty token takes the re-login
        // branch, because TextUtils.isEmpty is true for both null and "".
        if (connectionState.equals(KandyConnectionState.CONNECTED) && !TextUtils.isEmpty(accessToken)) {

            if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {

                KandyLog.d(TAG, "handleReceivedNotification:  different incoming call will report push receivced event");
                // The push-received event is sent only when analytics reporting is enabled, and it
                // is sent before the call is handed to CallManager.
                sendAnalyticsReport(incomingCall, AnalyticsReport.ClientAction.PUSH_RECEIVED);

            }

            handleCall(incomingCall, listener);

        } else {
            // in case when user logged out call destroyed or null, but need to try to execute login
            IKandyUser user = Kandy.getSession().getKandyUser();
            if (user != null) {
                try {

                    if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
                        // While disconnected, the report is added to the pending list instead of
                        // being sent; onLoginSucceeded flushes that list.
                        AnalyticsReport report = AnalyticsReportFactory.createEventReport(incomingCall,
                                AnalyticsReport.ReportType.CALL,
                                AnalyticsReport.ClientAction.PUSH_RECEIVED);
                        KandyCore.getInstance().getHelper().getPendingReports().add(report);
                    }


                    KandyRecord kandyRecord = new KandyRecord(user.getUserId());
                    KandyLog.d(TAG, "handlePushNotification Application disconected try to connect");
                    // The session id is keyed by the push source, the same key
                    // requestSdpAndForward uses.
                    String sessionId = AnalyticsReporter.getInstance().getReportedSessionId(incomingCall.getSource());
                    // Login runs asynchronously with the stored user id and password; the call is
                    // handled only inside onLoginSucceeded.
                    KandyCore.getInstance().getModules().getChatService().loginWithSession(kandyRecord, user.getPassword(),
                            sessionId, new KandyLoginResponseListener() {
                        @Override
                        public void onRequestFailed(int responseCode, String err) {
                            KandyLog.e(TAG, "handlePushNotification Application is not connnected, push event cannot be handled");
                            if (listener != null) {
                                // Code 1004 with the same text is used for all three failures in
                                // this branch: login failure, the argument exception and a missing
                                // session user.
                                listener.onRequestFailed(1004,
                                        "Application is not connnected, push event cannot be handled");
                            }
                        }

                        @Override
                        public void onLoginSucceeded() {

                            KandyLog.d(TAG, "handlePushNotification Login succeeded, forward push event");
                            // now login passed try to handle and report push
                            KandyCore.getInstance().getHelper().sendPendingReports();
                            handleCall(incomingCall, listener);
                        }
                    });
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "handlePushNotification Application is not connnected, push event cannot be handled");
                    if (listener != null) {
                        listener.onRequestFailed(1004,
                                "Application is not connnected, push event cannot be handled");
                    }
                }
            } else {
                KandyLog.e(TAG, "handlePushNotification Application is not connnected, push event cannot be handled");
                if (listener != null) {
                    listener.onRequestFailed(1004,
                            "Application is not connnected, push event cannot be handled");
                }
            }
        }

    }

    private void handleCall(KandyIncomingCallMessage incomingCall, KandyResponseListener listener) {
        // A new CallImpl is built from the message on each push, using the incoming-call
        // constructor.
        CallImpl call = new CallImpl(incomingCall);

        if (incomingCall.getPushType() == PushType.PASSIVE_PUSH) {
            KandyLog.d(TAG, "handleCall:  We are in PASSIVE PUSH call with: " + call.getCallee());
            // In the passive branch the call is only registered with CallManager, and the listener
            // is not called.
            CallManager.getInstance().onPassiveIncomingCall(call);
        } else {
            KandyLog.d(TAG, "handleCall:  We are in Active Push with: " + call.getCallee());

            // The call is registered as active before any SDP is delivered, so CallManager already
            // holds it when receivePushNotification2 runs.
            CallManager.getInstance().onActiveIncomingCall(call);

            if (!TextUtils.isEmpty(incomingCall.getSDP())) {
                KandyLog.d(TAG, "handleCall:  we have SDP no need to forward call, SDP: " + incomingCall.getSDP());
                try {
                    // SDP carried in the push is treated as available (true) and passed on without
                    // a server request.
                    CallManager.getInstance().receivePushNotification2(true, incomingCall.getSDP());
                    if (listener != null) {
                        listener.onRequestSucceded();
                    }
                } catch (MobileException exception) {
                    KandyLog.e(TAG, "receivePushNotification MobileException: " + exception.getLocalizedMessage(), exception);
                    if (listener != null) {
                        // A MobileException from CallManager is reported as code 501 with the
                        // exception's message.
                        listener.onRequestFailed(501, exception.getLocalizedMessage());
                    }
                }

            } else {
                // No SDP in the push, so it is fetched by call id before being forwarded.
                requestSdpAndForward(incomingCall, listener);
            }
        }
    }

    private void requestSdpAndForward(KandyIncomingCallMessage incomingCall, final KandyResponseListener listener) {

        String sessionId = AnalyticsReporter.getInstance().getReportedSessionId(incomingCall.getSource());
        sendSdpOffer(incomingCall.getCallId(), sessionId, new SdpResponseListener() {

            @Override
            public void onSdpReceived(boolean isAvailable, String sdp) {
                KandyLog.d(TAG, "onRequestSuccess: SDP: " + sdp);
                // CallManager is taken here by casting the SPIDER module's contact service, unlike
                // handleCall, which uses CallManager.getInstance().
                CallManager callService = (CallManager) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService();
                try {
                    callService.receivePushNotification2(isAvailable, sdp);
                } catch (MobileException exception) {
                    KandyLog.e(TAG, "receivePushNotification MobileException: " + exception.getLocalizedMessage(), exception);
                    if (listener != null) {
                        listener.onRequestFailed(501, exception.getLocalizedMessage());
                    }
                    // Returning here ensures the listener gets either a failure or a success,
                    // never both.
                    return;
                }
                if (listener != null) {
                    listener.onRequestSucceded();
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: " +
                        "responseCode: " + responseCode +
                        " err: " + err);
                if (listener != null) {
                    // Server failures reach the listener with their original code and text, unlike
                    // the 501 used for MobileException.
                    listener.onRequestFailed(responseCode, err);
                }
            }
        });
    }

    @Override
    public void subscribeToCallEvents(String callId, KandyResponseListener listener) {

        KandyCore.getInstance().getModule(ProviderType.KANDY).getContactService().subscribeToCallEvents(callId, listener);

    }

    @Override
    public void unsubscribeFromCallEvents(String callId, KandyResponseListener listener) {
        KandyCore.getInstance().getModule(ProviderType.KANDY).getContactService().unsubscribeFromCallEvents(callId, listener);

    }

    public KandyCallSettings getCallSettings() {
        return callSettings;
    }

    private void sendAnalyticsReport(KandyIncomingCallMessage message, AnalyticsReport.ClientAction clientAction) {
        KandyLog.d(TAG, "prepareAndSendReportData:  ");
        // The outcome of the report is only logged; neither a failed nor a successful send affects
        // the call flow that follows.
        AnalyticsReport analyticsReport = AnalyticsReportFactory.createEventReport(message,
                AnalyticsReport.ReportType.CALL, clientAction);

        AnalyticsReporter.getInstance().sendAnalyticsReport(analyticsReport, new KandyResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.w(TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestFailed:  " +
                        "error: " + err + " responseCode: " + responseCode);
            }

            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestSucceded:  ");
            }
        });
    }

    @Override
    public void handleAnsweredElsewhere(KandyAnsweredByAnotherDeviceCallMessage message) {
        ((CallManager) KandyCore.getInstance().getModule(ProviderType.SPIDER).getContactService()).onCallAnsweredByOtherDevice(message);
    }
}
