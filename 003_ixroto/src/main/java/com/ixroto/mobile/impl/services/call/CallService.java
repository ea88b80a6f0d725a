/*
 * Runs calls for normal login. It creates outgoing and join calls in the shared base list, and
 * each outgoing call holds the application listener directly. Whether unregistration succeeds or
 * fails, it ends every tracked call and empties the list. Notification service binding is ignored
 * here.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

public class CallService extends CallServiceBase {

    private static final String TAG = "CallService";

    private static CallService instance;

    private CallService(){}

    public static CallService getInstance() {
        if (instance == null) {
            instance = new CallService();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized call service instance");
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Both calls must be non-null, because their ids are read directly. The join call gets the
     * base listener, which is null if setCallApplication was never called.
     */
    public JoinCall createJoinCall(CallInterface activeCall, CallInterface heldCall,
                                    VideoView localVideoView, VideoView remoteVideoView) {
        JoinCall joinCall = new JoinCall(activeCall.getCallId(), heldCall.getCallId(),
                localVideoView, remoteVideoView, getCallApplicationInterface());
        calls.add(joinCall);
        return joinCall;
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String originatorAddress,
                                                    String terminatorAddress, CallApplicationListener callApplicationInterface) throws MobileException {
        // A null in any of the three arguments throws error code 11 before any call is created or
        // listed.
        if (originatorAddress == null || terminatorAddress == null || callApplicationInterface == null) {
            throw new MobileException(11,
                    "Orginator, terminator and callApplicationListener parameters can not be null");
        }
        OutgoingCall call = new OutgoingCall(originatorAddress, terminatorAddress, callApplicationInterface);
        call.setCallApplicationInterface(callApplicationInterface);
        call.setCallerAddress(originatorAddress);
        call.setCalleeAddress(terminatorAddress);
        call.setVoiceEnabled(true);
        calls.add(call);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "created outgoing call for : {" + originatorAddress + "}{" + terminatorAddress + "}");
        return call;
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String terminatorAddress,
                                                    CallApplicationListener callApplicationInterface) throws MobileException {
        // The configured user name becomes the originator. If it is null, the check in the
        // three-argument form throws code 11.
        String orginatorAddress = Config.userName;
        return createOutgoingCall(orginatorAddress, terminatorAddress, callApplicationInterface);
    }

    /**
     * Registration here does not wait on the binder, so a bind event needs no action.
     */
    @Override
    public void notificationAndroidServiceBinded() {
        // do nothing
    }

    @Override
    public void unregisterSucceeded() {
        endAllCalls();
    }

    @Override
    public void unregisterFailed() {
        endAllCalls();
    }

    private void endAllCalls() {
        // Looping over a copy keeps the loop valid even if endCall removes the call from calls.
        List<Call> existingCalls = new ArrayList<>(calls);
        for (Call call : existingCalls) {
            // A failed endCall is logged and the loop carries on, so one bad call does not stop
            // the others from ending.
            try {
                call.endCall();
            } catch (MobileException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "End call failure: ", e);
            }
        }
        existingCalls.clear();
        // The list is emptied whatever the individual endCall results were.
        calls.clear();
    }
}
