/*
 * Call service for non-anonymous logins, kept as a lazily created singleton. createOutgoingCall
 * uses Config.userName as the caller when none is given. It builds an OutgoingCall on the
 * dispatcher task thread, adds it to the base class's active-call list and reports it on the
 * caller's looper. Unregistration success and unregistration failure both end every active call.
 * The class also builds JoinCall pairs and chooses the service path from the login type.
 */
package com.ixroto.mobile.impl.services.call;

import android.os.Looper;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Iterator;

public class CallService extends CallServiceBase {
    private final static String TAG = "CallService";
    private OutgoingCallInterface tmpOutgoingCall;
    private static CallService instance = null;

    /**
     * Lazy creation without locking; the base constructor subscribes the message receivers the
     * first time this runs.
     */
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


    private CallService() {
    }

    /**
     * Picks the path from Config.loginType: "/callMe" for ANONYMOUS, "/callControl" for any other
     * value.
     */
    public static String getServiceTypeName() {

        if (Constants.LoginType.ANONYMOUS == com.ixroto.mobile.impl.utilities.Config.loginType) {
            return "/callMe";
        } else {
            return "/callControl";
        }
    }

    public JoinCall createJoinCall(CallInterface firstCall, CallInterface secondCall, VideoView pipView, VideoView fullView) {
        // The join is keyed by the two calls' ids and is given the application listener directly;
        // it is then tracked like any other active call.
        JoinCall call = new JoinCall(firstCall.getCallId(), secondCall.getCallId(), pipView, fullView, getCallApplicationInterface());
        addCall(call);
        return call;
    }

    @Override
    public void createOutgoingCall(final String terminator,
                                   CallApplicationListener callApplicationListener,
                                   final OutgoingCallCreateInterface occi) {
        // A null caller is replaced by Config.userName further down.
        createOutgoingCall(null, terminator, callApplicationListener, occi);
    }

    @Override
    public void createOutgoingCall(final String callerAddress,
                                   final String calleeAddress,
                                   final CallApplicationListener callApplicationListener,
                                   final OutgoingCallCreateInterface occi) {

        createOutgoingCall(null, callerAddress, calleeAddress, callApplicationListener, occi);
    }

    @Override
    public void createOutgoingCall(final String callId,
                                   final String originator,
                                   final String terminator,
                                   final CallApplicationListener callApplicationListener,
                                   final OutgoingCallCreateInterface occi) {


        if (occi == null) {
            return;
        }

        final String caller;
        // Because of this default, only terminator and the listener must be non-null.
        if (originator != null) {
            caller = originator;
        } else {
            caller = Config.userName;
        }

        if (terminator == null || callApplicationListener == null) {
            occi.callCreationFailed(new MobileError(
                    4011,
                    "Orginator, terminator and callApplicationListener parameters can not be null"));
            return;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing call from : " + caller + " to :" + terminator);
        // Captured so that callCreated runs back on the requesting thread.
        final Looper currentLooper = Looper.myLooper();

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                final OutgoingCall outgoingCall = new OutgoingCall(callId, caller, terminator, callApplicationListener);
                // Unlike CallMeService, the application's listener is handed straight to the call,
                // both in the constructor and through this setter.
                outgoingCall.setCallApplicationInterface(callApplicationListener);
                outgoingCall.setCallerAddress(caller);
                outgoingCall.setCalleeAddress(terminator);
                outgoingCall.setVoiceEnabled(true);
                addCall(outgoingCall);

                LogManager.log(Constants.LogLevel.TRACE, TAG, "Outgoing call successfully created for : {" + caller + "}{" + terminator + "}");

                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable() {

                    @Override
                    public void run() {
                        occi.callCreated(outgoingCall);
                    }
                });
            }
        });
    }

    @Override
    public void notificationAndroidServiceBinded() {
        // When Notification Service is binded nothing todo
    }

    @Override
    public void unregisterSucceeded() {
        // Both unregister outcomes end all calls the same way.
        endAllCalls();
    }

    @Override
    public void unregisterFailed() {
        endAllCalls();
    }

    private void endAllCalls() {
        // Walks the list from getActiveCalls and ends each call with state ENDED, code
        // ENDED_BY_UNREGISTER (9907) and its matching reason text.
        Iterator i = getActiveCalls().listIterator();
        Call currentCall;

        while (i.hasNext()) {
            currentCall = (Call) i.next();

            try {
                currentCall.endCall(new CallState(
                                CallState.Type.ENDED,
                                CallState.REASON_ENDED_BY_UNREGISTER,
                                CallState.ENDED_BY_UNREGISTER),
                        false);
            } catch (MobileException e) {
                // The failure is logged and the loop goes on, so one failing call does not stop
                // the others from ending.
                LogManager.log(Constants.LogLevel.ERROR, TAG, "End call failure: ", e);
            }
        }

        getActiveCalls().clear();
    }
}
