package com.ixroto.kandy.call.types;

import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.call.listeners.SdpResponseListener;

/**
 * Contract for the call service: listener registration, creating VoIP, PSTN and plain calls, SDP
 * offers, capability checks, event subscription and call settings.
 */
public interface CallService2 {

    /**
     * Adds a notification listener to the KandyCallService.
     *
     * @param listener The listener to add.
     */
    void addNotificationListener(KandyCallServiceNotificationListener listener);

    /**
     * Removes notification listener from the KandyCallService.
     *
     * @param listener The listener to remove.
     */
    void removeNotificationListener(KandyCallServiceNotificationListener listener);

    /**
     * create VoIP Call.
     *
     * @param caller Caller address
     * @param callee Callee address
     */
    IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions callOptions);

    /**
     * create PSTN Call.
     *
     * @param caller      Caller address
     * @param callee      Callee address
     * @param callOptions Outgoing PSTN call options
     */
    IKandyOutgoingCall createPstnCall(KandyRecord caller, String callee, KandyOutgoingPSTNCallOptions callOptions);

    /**
     * create Call.
     * creates the new call object.
     *
     * @param caller Caller address
     * @param callee Callee address
     */
    IKandyOutgoingCall createCall(KandyRecord caller, KandyRecord callee);

    /**
     * Set default orientation of the local video
     */
    void setVideoImageOrientation(KandyVideoCallImageOrientation imageOrientation);

    /**
     * Sends an SDP offer for the call with this UUID. The reply comes back through onSdpReceived,
     * whose flag says whether the returned SDP should be used.
     */
    void sendSdpOffer(String callUUID, String sdpOffer, final SdpResponseListener callback);

    /**
     * Reports whether VoIP calling is enabled; isPstnEnabled does the same for PSTN calls.
     */
    boolean isVoipEnabled();

    boolean isPstnEnabled();

    /**
     * Subscription
     */
    void subscribeToCallEvents(String recordId, KandyResponseListener callback);

    /**
     * Counterpart of subscribeToCallEvents, taking the same record id.
     */
    void unsubscribeFromCallEvents(String recordId, KandyResponseListener callback);

    /**
     * Get call settings
     *
     * @return Call settings object
     */
    KandyCallSettings getCallSettings();
}
