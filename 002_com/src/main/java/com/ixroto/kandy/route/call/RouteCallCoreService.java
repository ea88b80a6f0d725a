/*
 * Routes call operations and call notifications to one of two modules' call services, looked up
 * from KandyCore on every call with nothing cached, so each request goes to whichever service the
 * module holds at that moment. Calls are placed, answered, listed and looked up in the main
 * module, and most notifications go there too. Forwarding, hold, resume, the connection check and
 * voicemail notices go to the secondary module. Listeners are registered with both modules, while
 * call settings are kept in this router alone. The notification methods and the two
 * SpidrCallCoreService-specific methods cast the looked-up service, so they depend on its concrete
 * type.
 */
package com.ixroto.kandy.route.call;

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
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMediaState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.calls.api.CallManager;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.modules.ModuleIds;
import com.ixroto.kandy.call.spidr.SpidrCallCoreService;

import java.util.List;

/**
 * The Class {@code RouteCallCoreService} routes call operations and call
 * notifications to the call managers of the matching modules.
 */
public final class RouteCallCoreService implements KandyCallServiceNotificationListener, CallManager {

    /**
     * Lazily created by the synchronized getInstance; there is one router for the whole process.
     */
    private static RouteCallCoreService instance = null;

    /**
     * Owned by this router and returned by getCallSettings; neither module's settings are
     * consulted.
     */
    private KandyCallSettings callSettings;

    /**
     * Instantiates a new {@code RouteCallCoreService}.
     */
    private RouteCallCoreService() {
        KandyLog.d("RouteCallCoreService", "initialize RouteCallCoreService");

        callSettings = new KandyCallSettings();
    }

    /**
     * Gets an instance of this.
     *
     * @return RouteCallCoreService
     */
    public synchronized static RouteCallCoreService getInstance() {
        if (instance == null) {
            instance = new RouteCallCoreService();
        }
        return instance;
    }

    @Override
    public void addListener(KandyCallServiceNotificationListener listener) {
        // Registers the listener with both modules, secondary first; if the secondary lookup
        // throws, the main module never gets the listener.
        KandyCore.getInstance().getModule(ModuleIds.SECONDARY_MODULE).getCallService().addListener(listener);
        KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService().addListener(listener);
    }

    @Override
    public void removeListener(KandyCallServiceNotificationListener listener) {
        // Mirrors addListener, removing the listener from the same two modules in the same order.
        KandyCore.getInstance().getModule(ModuleIds.SECONDARY_MODULE).getCallService().removeListener(listener);
        KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService().removeListener(listener);
    }

    /**
     * Each notification casts the module's call service to the listener interface, so a service
     * that does not implement it throws ClassCastException; incoming calls go to the main module.
     */
    @Override
    public void onIncomingCall(IKandyIncomingCall incomingCall) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onIncomingCall(incomingCall);
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage message) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onMissedCall(message);
    }

    /**
     * Voicemail notices are the only notification sent to the secondary module.
     */
    @Override
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage message) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.SECONDARY_MODULE).getCallService()).onWaitingVoiceMailCall(message);
    }

    @Override
    public void onCallStateChanged(KandyCallState state, IKandyCall call) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onCallStateChanged(state, call);
    }

    @Override
    public void onVideoStateChanged(IKandyCall call, boolean isReceivingVideo, boolean isSendingVideo) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onVideoStateChanged(call, isReceivingVideo, isSendingVideo);
    }

    @Override
    public void onMediaStateChanged(IKandyCall call, KandyMediaState state) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onMediaStateChanged(call, state);
    }

    @Override
    public void onGSMCallIncoming(IKandyCall call, String number) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onGSMCallIncoming(call, number);
    }

    @Override
    public void onGSMCallConnected(IKandyCall call, String number) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onGSMCallConnected(call, number);
    }

    /**
     * Disconnects go to MAIN_MODULE, like GSM incoming and connected events.
     */
    @Override
    public void onGSMCallDisconnected(IKandyCall call, String number) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onGSMCallDisconnected(call, number);
    }

    @Override
    public List<IKandyCall> getCalls() {
        // Only the main module's calls are listed; calls held by the secondary module do not
        // appear here.
        return KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService().getCalls();
    }

    @Override
    public IKandyOutgoingCall makeVoipCall(KandyRecord fromRecord, KandyRecord toRecord, KandyOutgingVoipCallOptions voipCallOptions) {
        // Every outgoing call, whether VoIP, PSTN or plain, is created by the main module.
        return KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService().makeVoipCall(fromRecord, toRecord, voipCallOptions);
    }

    @Override
    public IKandyOutgoingCall makePstnCall(KandyRecord from, String toPstnNumber, KandyOutgoingPSTNCallOptions pstnCallOptions) {
        return KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService().makePstnCall(from, toPstnNumber, pstnCallOptions);
    }

    @Override
    public IKandyOutgoingCall makeCall(KandyRecord from, KandyRecord to) {
        return KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService().makeCall(from, to);
    }

    @Override
    public void setVideoImageOrientation(KandyVideoCallImageOrientation imageOrientation) {
        KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService().setVideoImageOrientation(imageOrientation);
    }

    @Override
    public void forwardCall(String callId, String destinationUri, SdpResponseListener forwardCallListener) {
        // Forwarding goes to the secondary module, although answering and placing calls go to the
        // main one.
        KandyCore.getInstance().getModule(ModuleIds.SECONDARY_MODULE).getCallService().forwardCall(callId, destinationUri, forwardCallListener);
    }

    @Override
    public boolean isConnected() {
        // Reports only the secondary module's connection; the main module is not checked.
        return KandyCore.getInstance().getModule(ModuleIds.SECONDARY_MODULE).getCallService().isConnected();
    }

    @Override
    public void holdCall(String callId, KandyResponseListener responseListener) {
        // Hold and resume go to the secondary module by call id, even for calls that the main
        // module created.
        KandyCore.getInstance().getModule(ModuleIds.SECONDARY_MODULE).getCallService().holdCall(callId, responseListener);
    }

    @Override
    public void resumeCall(String callId, KandyResponseListener responseListener) {
        KandyCore.getInstance().getModule(ModuleIds.SECONDARY_MODULE).getCallService().resumeCall(callId, responseListener);
    }

    @Override
    public KandyCallSettings getCallSettings() {

        // Returns the same instance on each call, the one created in the constructor.
        return callSettings;
    }

    /**
     * Call when an call was answered by another device.
     */
    public static void notifyCallAnsweredByAnotherDevice(KandyAnsweredByAnotherDeviceCallMessage message) {
        ((SpidrCallCoreService) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).onCallAnsweredByOtherDevice(message);
    }

    @Override
    public void answerCall(KandyIncomingCallMessage message, KandyResponseListener responseListener) {
        // Answers through the main module, while forwardCall for the same message would go to the
        // secondary one.
        KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService().answerCall(message, responseListener);
    }

    @Override
    public IKandyCall getCall(String callId) {
        // Casts to SpidrCallCoreService, so the main module's call service must be that type or a
        // ClassCastException is thrown.
        return ((SpidrCallCoreService) KandyCore.getInstance().getModule(ModuleIds.MAIN_MODULE).getCallService()).getCall(callId);
    }
}
