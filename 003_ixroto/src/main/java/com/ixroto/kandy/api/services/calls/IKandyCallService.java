package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Entry point for calls. The create methods only build an IKandyOutgoingCall; nothing is dialed
 * until establish is called on it with a listener. createVoipCall and createSIPTrunkCall address
 * both ends as KandyRecord. createPSTNCall takes the callee as a plain number string, plus a
 * KandyOutgoingPSTNCallOptions privacy choice. Incoming calls, missed calls, waiting voice mail
 * and state changes are delivered to listeners added with registerNotificationListener;
 * unregisterNotificationListener takes a listener back out. associateDID and disassociateDID
 * expect an E.164 number and answer through a KandyResponseListener. getSettings exposes the
 * camera default through KandyCallSettings.
 */
public interface IKandyCallService {

    /**
     * Register notification listener to receive notifications from the call service
     *
     * @param callServiceNotificationListener {@link KandyCallServiceNotificationListener} to be registered
     */
    void registerNotificationListener(KandyCallServiceNotificationListener callServiceNotificationListener);

    /**
     * unregister notification listener for the call service
     *
     * @param callServiceNotificationListener {@link KandyCallServiceNotificationListener} to be unregistered
     */
    void unregisterNotificationListener(KandyCallServiceNotificationListener callServiceNotificationListener);

    /**
     * Creates an outgoing call which can be initiated via {@link IKandyOutgoingCall#establish(KandyCallResponseListener)}
     * <p/>
     * Creating a call between two participants ( {@link KandyRecord} )
     *
     * @param recordFrom Caller information
     * @param recordTo   Callee information
     * @param option     Factors determining video handling.
     * @return Outgoing call entity.
     * @see IKandyOutgoingCall
     */
    IKandyOutgoingCall createVoipCall(KandyRecord recordFrom, KandyRecord recordTo, KandyOutgingVoipCallOptions option);

    /**
     * Creates an outgoing call which can be initiated via {@link IKandyOutgoingCall#establish(KandyCallResponseListener)}
     * <p/>
     * Creating a call between a subscriber ( {@link KandyRecord} ) and an outgoing PSTN number.
     *
     * @param subscriberKPHONERecord     Caller information
     * @param pstnNumber                 Callee information
     * @param outgoingPSTNCallPrivacyOption Outgoing PSTN call privacy option
     * @return Outgoing PSTN call entity.
     * @see IKandyOutgoingCall
     */
    IKandyOutgoingCall createPSTNCall(KandyRecord subscriberKPHONERecord, String pstnNumber, KandyOutgoingPSTNCallOptions outgoingPSTNCallPrivacyOption);

    /**
     * Creates an outgoing SIP trunk call ( {@link KandyRecord} ) towards a trunkKPHONERecord.
     *
     * @param outgoingSIPKPHONERecord Caller information
     * @param trunkKPHONERecord       Callee information
     * @return Outgoing SIP trunk call entity.
     * @see IKandyOutgoingCall
     */
    IKandyOutgoingCall createSIPTrunkCall(KandyRecord outgoingSIPKPHONERecord, KandyRecord trunkKPHONERecord);

    /**
     * Call to let the service know that the video orientation rotated to the given Orientation.
     *
     * @param orientation the preference on the video.
     */
    void rotateCameraOrientationToPosition(
            KandyVideoCallImageOrientation orientation);

    /**
     * Indicates whether a call is in progress.
     *
     * @return True or False
     */
    boolean isInCall();

    /**
     * Indicates whether a GSM call is in progress.
     *
     * @return True or False
     */
    boolean isInGSMCall();

    /**
     * Associate a DID to use as a CallerID for outgoing PSTN calls and SMS.
     *
     * @param numberE164 - E.164 phone number to use as DID.
     * @param listener   to get notified when the request succeeded or failed
     */
    void associateDID(String numberE164, KandyResponseListener listener);

    /**
     * Disassociate a DID used for outgoing PSTN calls and SMS.
     *
     * @param numberE164 - E.164 phone number to disassociate
     * @param listener   to get notified when the request succeeded or failed
     */
    void disassociateDID(String numberE164, KandyResponseListener listener);

    /**
     * Returns the KandyCallSettings object.
     *
     * @return KandyCallSettings object.
     */
    KandyCallSettings getSettings();
}
