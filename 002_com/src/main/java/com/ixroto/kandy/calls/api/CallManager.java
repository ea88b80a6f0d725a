package com.ixroto.kandy.calls.api;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.call.listeners.SdpResponseListener;

import java.util.List;

/**
 * Main Interface exposing all the functionality of the Calls API.
 * <p/>
 * The functions used to make and receive voice and video calls are
 * {@link #makeVoipCall(KandyRecord, KandyRecord, KandyOutgingVoipCallOptions)} ,
 * {@link #makePstnCall(KandyRecord, String, KandyOutgoingPSTNCallOptions)} and
 * {@link #addListener(KandyCallServiceNotificationListener)}
 */
public interface CallManager {

    /**
     * Adds a listener to receive call service notifications.
     *
     * @param pkKandyCallServiceNotificationListener the listener to add
     */
    void addListener(KandyCallServiceNotificationListener pkKandyCallServiceNotificationListener);
    /**
     * Removes a previously added call service notification listener.
     *
     * @param pkKandyCallServiceNotificationListener the listener to remove
     */
    void removeListener(KandyCallServiceNotificationListener pkKandyCallServiceNotificationListener);

    /**
     * Check connection to telephony service if connected.
     * @return true if connected.
     */
    boolean isConnected();

    /**
     * Make a call to the given callee identified by <code>calleeRecord</code>.
     *
     * @param callerRecord The KandyRecord presenting the caller - this 'user' is the source of the call
     * @param calleeRecord The KandyRecord presenting the callee - this 'user' is the destination of the call
     * @param options The options of the call
     *
     * @return IKandyOutgoingCall instance which presents the call.
     */
    IKandyOutgoingCall makeVoipCall(KandyRecord callerRecord, KandyRecord calleeRecord, KandyOutgingVoipCallOptions options);
    /**
     * Places a call from the given record to a phone number given as a plain string rather than a
     * KandyRecord, with PSTN-specific options.
     */
    IKandyOutgoingCall makePstnCall(KandyRecord from, String Number, KandyOutgoingPSTNCallOptions kandyOutgoingPSTNCallOptions);
    /**
     * Two-record form of a call with no options argument, unlike makeVoipCall.
     */
    IKandyOutgoingCall makeCall(KandyRecord callerRecord, KandyRecord calleeRecord);

    /**
     * The implementation in CallCoreService returns its live list, which is null until the first
     * call is added, so callers must handle null.
     */
    List<IKandyCall> getCalls();

    /**
     * Get currently active call by unique remote party
     * @param remoteParty - the remote party of the call
     * @return - IKandyCall
     */
    IKandyCall getCall(String remoteParty);

    /**
     * Gets the user preferable settings for the call feature.
     *
     * @return The user call settings
     */
    KandyCallSettings getCallSettings();

    /**
     * Sets the image orientation of the video captured during a call.
     */
    void setVideoImageOrientation(KandyVideoCallImageOrientation kandyVideoCallImageOrientation);

    /**
     * Forwards the call with the given id to forwardTo. The outcome arrives on
     * callForwardCallback; CallForwardResponseHandler calls its onSdpReceived with the use_sdp
     * flag and the sdp string, or with false and null when there is no result.
     */
    void forwardCall(String callId, String forwardTo, SdpResponseListener callForwardCallback);
    /**
     * put a call that is currently active on hold</br>
     *
     * @param callId id of call that will be held
     * @param kandyResponseListener {@link KandyResponseListener} for receiving API response for hold
     * function.
     */
    void holdCall(String callId, KandyResponseListener kandyResponseListener);

    /**
     * Resume a call that is currently in a state of hold<br/>
     *
     * @param callId id of call that will be resumed
     * @param resumeResponseListener {@link KandyResponseListener} for receiving API response for resume
     *                         function.
     */
    void resumeCall(String callId, KandyResponseListener resumeResponseListener);

    /**
     * Function to answer an incoming call.
     *
     * @param pkIncomingCallMessage Incoming call message received by the application
     * @param kandyResponseListener listening for call answered notification.
     */
    void answerCall(KandyIncomingCallMessage pkIncomingCallMessage, KandyResponseListener kandyResponseListener);

}
