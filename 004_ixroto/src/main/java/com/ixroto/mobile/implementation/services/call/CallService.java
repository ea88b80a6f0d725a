/*
 * Singleton call service for calls made by the configured user. It builds OutgoingCall objects,
 * and JoinCall objects that combine two existing calls. Each new call gets the application
 * interface from the base class and is added to the shared calls list. The registration hooks
 * required by the base class are empty here, because these calls need no registration broadcast.
 */
package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.JoinCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;

public class CallService extends CallServiceBase {

    private static final String TAG = "CallService";

    private static CallService instance = null;

    private CallService(){
    }

    public static CallService getInstance() {
        if(instance == null) {

            instance = new CallService();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized call service instance");
        }
        return instance;
    }

    /**
     * Both calls must be non-null because their ids are read immediately. The new JoinCall gets a
     * WebRTC offer from WebRTCCallManager at creation time, before it is returned or added to
     * calls.
     */
    public JoinCallInterface createJoinCall(final CallInterface firstCall,
                                            final CallInterface secondCall) {
        JoinCall callToBeReturned = new JoinCall(firstCall.getCallId(), secondCall.getCallId());
        callToBeReturned.setCallApplicationInterface(getCallApplicationInterface());

        callToBeReturned.setWebRTCCall(WebRTCCallManager.getInstance().createOffer(false, null, null, true, null));

        calls.add(callToBeReturned);
        return callToBeReturned;
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(final String originatorAddress,
                                                    final String terminatorAddress)
    {
        OutgoingCall outgoingCallToBeReturned = new OutgoingCall(originatorAddress,
                                                                 terminatorAddress);

        outgoingCallToBeReturned.setCallApplicationInterface(getCallApplicationInterface());
        // Caller is set to the terminator and callee to the originator, the reverse of the
        // constructor order and of CallMeService. Both createOutgoingCall overloads follow this
        // same rule.
        outgoingCallToBeReturned.setCallerAddress(terminatorAddress);
        outgoingCallToBeReturned.setCalleeAddress(originatorAddress);
        outgoingCallToBeReturned.setVoiceEnabled(true);
        calls.add(outgoingCallToBeReturned);

        LogManager.log(Constants.LogLevel.TRACE, TAG, "created outgoing call for : {" + originatorAddress +"}{" + terminatorAddress + "}");
        return outgoingCallToBeReturned;
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(final String terminatorAddress)
    {
        // The originator is read from Config.userName at call time, so the call records whatever
        // value that field holds at that moment.
        String originatorAddress = Config.userName;
        OutgoingCall outgoingCall = new OutgoingCall(originatorAddress, terminatorAddress);

        outgoingCall.setCallApplicationInterface(getCallApplicationInterface());
        outgoingCall.setCallerAddress(terminatorAddress);
        outgoingCall.setCalleeAddress(originatorAddress);
        outgoingCall.setVoiceEnabled(true);
        calls.add(outgoingCall);

        LogManager.log(Constants.LogLevel.TRACE, TAG, "created outgoing call for : {" + originatorAddress +"}{" + terminatorAddress + "}");
        return outgoingCall;
    }

    /**
     * These hooks are empty because this service never defers a registration or waits for an
     * unregister result.
     */
    @Override
    protected void notificationAndroidServiceBinded() {
    }

    @Override
    protected void unregisterSucceeded(){

    }

    @Override
    protected void unregisterFailed(){

    }
}
