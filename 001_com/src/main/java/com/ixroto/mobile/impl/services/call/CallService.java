/*
 * Manages regular outgoing calls as a lazily created singleton on top of CallServiceBase. Each
 * creation builds an OutgoingCall inside a dispatcher task, stores it in the base call list and
 * either posts callCreated back to the caller's Looper thread or blocks the caller for up to 10
 * seconds. Forms without an originator take it from Config.userName. Join calls are built from two
 * existing calls and added to the same list. When unregistration succeeds or fails, every active
 * call is ended and the list is cleared.
 */
package com.ixroto.mobile.impl.services.call;

import android.os.Handler;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CallService extends CallServiceBase {

    private static final String TAG = "CallService";
    /**
     * Shared instance, created on the first getInstance and cleared by reset so that the next
     * getInstance builds a new service.
     */
    private static CallService instance = null;

    private CallService() {
        super();
    };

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
     * The join call is created from the ids of both calls and the current application listener,
     * then added to the active call list before being returned.
     */
    public JoinCall createJoinCall(CallInterface firstCall, CallInterface secondCall, VideoView localVideoView, VideoView remoteVideoView) {
        JoinCall joinCall = new JoinCall(firstCall.getCallId(), secondCall.getCallId(), localVideoView, remoteVideoView, getCallApplicationInterface());
        addCall(joinCall);
        return joinCall;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void createOutgoingCall(final String originatorAddress, final String terminatorAddress, final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface) {

        // With no callback the request is dropped silently; nothing is created or reported.
        if(callInterface == null) {
            return;
        }

        if(originatorAddress == null || terminatorAddress == null || callApplication == null) {
            // Argument errors go to callCreationFailed on the calling thread, and no task is
            // dispatched.
            callInterface.callCreationFailed(new MobileError(4011, "Orginator, terminator and callApplicationListener parameters can not be null"));
            return;
        }

        // The Handler captures the calling thread's Looper so that callCreated runs back on that
        // thread. The caller must therefore be on a thread that has a Looper.
        final Handler handler = new Handler(Looper.myLooper());
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Unlike anonymous calls, the caller's callApplication becomes the call's own
                // listener.
                final OutgoingCall call = new OutgoingCall(originatorAddress, terminatorAddress, callApplication);
                call.setCallApplicationInterface(callApplication);
                call.setCallerAddress(originatorAddress);
                call.setCalleeAddress(terminatorAddress);
                call.setVoiceEnabled(true);
                addCall(call);
                LogManager.log(Constants.LogLevel.TRACE, TAG, "created outgoing call for : {" + originatorAddress + "}{" + terminatorAddress + "}");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callInterface.callCreated(call);
                    }
                });
            }
        });
    }

    @Override
    @Deprecated
    public OutgoingCallInterface createOutgoingCall(final String originatorAddress, final String terminatorAddress, final CallApplicationListener callApplication) throws MobileException {

        if(originatorAddress == null || terminatorAddress == null || callApplication == null) {
            throw (new MobileException(4011, "Orginator, terminator and callApplicationListener parameters can not be null"));
        }

        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the dispatched runnable hand the created call back, since the
        // local variable it writes to must be effectively final.
        final OutgoingCallInterface[] createdCall = new OutgoingCallInterface[1];

        try {
            threadDispatcher.dispatchTask(new Runnable() {
                @Override
                public void run() {
                    final OutgoingCall call = new OutgoingCall(originatorAddress, terminatorAddress, callApplication);
                    call.setCallApplicationInterface(callApplication);
                    call.setCallerAddress(originatorAddress);
                    call.setCalleeAddress(terminatorAddress);
                    call.setVoiceEnabled(true);
                    addCall(call);
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "created outgoing call for : {" + originatorAddress + "}{" + terminatorAddress + "}");
                    createdCall[0] = call;
                    latch.countDown();
                }
            });

            // Waits at most 10000 ms. On timeout or interrupt createdCall[0] is still null, so the
            // check below throws 4011.
            latch.await(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(createdCall[0]==null) {
            throw new MobileException(4011, "call could not be created");
        }

        OutgoingCallInterface outgoingCallInterface = createdCall[0];

        return outgoingCallInterface;
    }

    @Override
    public void createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication, OutgoingCallCreateInterface callInterface) {
        // The originator is the configured user name instead of a caller-supplied address.
        createOutgoingCall(Config.userName, terminatorAddress, callApplication, callInterface);
    }

    @Override
    @Deprecated
    public OutgoingCallInterface createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication) throws MobileException {
        return createOutgoingCall(Config.userName, terminatorAddress, callApplication);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void notificationAndroidServiceBinded() {
        // Do nothing
    }

    /**
     * Both unregistration outcomes lead to the same result: all active calls are ended.
     */
    @Override
    public void unregisterSucceeded() {
        endAllCalls();
    }

    @Override
    public void unregisterFailed() {
        endAllCalls();
    }

    private void endAllCalls() {
        // Each endCall failure is logged and the loop continues with the next call. After the loop
        // the list is cleared.
        for(Iterator itr = getActiveCalls().listIterator() ; itr.hasNext() ;  ) {
            Call activeCall = (Call) itr.next();
            try {
                activeCall.endCall();
            } catch (MobileException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "End call failure: ", e);
            }
        }
        getActiveCalls().clear();
    }


}
