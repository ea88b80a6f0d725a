/*
 * Outgoing call from originatorAddress to terminatorAddress. establishCall and establishAudioCall
 * each run a task on threadDispatcher that allows starting only from INITIAL. From any other
 * state, the listener gets error 4005 and the call is disposed. Otherwise createOutgoingCall
 * queues a CallStartOperation, and the video and single-m-line flags choose its start type.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperation;

import java.util.Map;

public class OutgoingCall extends Call implements
        OutgoingCallInterface {

    private static final String TAG = "OutgoingCall";

    private String originatorAddress;
    private String terminatorAddress;

    protected OutgoingCall(String originatorAddress,
                           String terminatorAddress,
                           CallApplicationListener callApplicationListener
    ) {
        this.originatorAddress = originatorAddress;
        this.terminatorAddress = terminatorAddress;
        this.callApplicationInterface = callApplicationListener;

        // The WebRTC call is created with this object before the state is set to INITIAL, the only
        // state from which establishing is allowed.
        this.webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
        this.setCallState(CallState.Type.INITIAL);
    }

    @Override
    public void establishCall(final boolean videoEnabled) {
        establishCall(videoEnabled, null);
    }

    /**
     * Media preferences are set on the caller's thread, before the task runs. The public entry
     * passes null customParameters.
     */
    private void establishCall(final boolean videoEnabled, final Map<String, String> customParameters) {
        preferedMediaState.localAudio = true; // Audio is always enabled in Outgoing Call.
        preferedMediaState.localVideo = videoEnabled;


        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                // A second establish fails once the call has moved on. For example, in RINGING the
                // message ends with "state is RINGING" and the call is disposed.
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    MobileError error = new MobileError(4005,
                            "establish call is not allowed when the current call state is " +
                                    getCallState().getType());
                    establishCallFailed(error);
                } else {
                    createOutgoingCall(videoEnabled, false, customParameters);
                }
            }
        });
    }

    @Override
    public void establishAudioCall() {
        establishAudioCall(null);
    }

    private void establishAudioCall(final Map<String, String> customParameters) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    MobileError error = new MobileError(4005,
                            "establish call is not allowed when the current call state is " +
                                    getCallState().getType());
                    establishCallFailed(error);
                } else {
                    // Video off and singleMLine on, which createOutgoingCall maps to
                    // CST_AUDIO_ONLY.
                    createOutgoingCall(false, true, customParameters);
                }
            }
        });
    }

    protected void createOutgoingCall(boolean videoEnabled, boolean singleMLine, Map<String, String> customParameters) {
        LogManager.log(Constants.LogLevel.TRACE, TAG,
                "Establishing call " + getCallId());

        // singleMLine takes priority: (any, true) gives CST_AUDIO_ONLY, (true, false) gives
        // CST_VIDEO and (false, false) gives CST_AUDIO.
        CallStartOperation callStartOperation =
                new CallStartOperation(this, singleMLine ?
                        CallStartOperation.CallStartTypes.CST_AUDIO_ONLY :
                        (videoEnabled ? CallStartOperation.CallStartTypes.CST_VIDEO :
                                CallStartOperation.CallStartTypes.CST_AUDIO), customParameters);
        operationExecutor.addOperationToQueue(callStartOperation);
    }

    private void establishCallFailed(final MobileError error) {
        // This form of dispatchCallback takes the call. In CallServiceThreadDispatcher it drops
        // the callback for an ENDED call, and that check runs now, before the dispose below.
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                callApplicationInterface.establishCallFailed(OutgoingCall
                        .this, error);
            }
        }, this);

        // Disposal follows the callback dispatch whether or not the callback was dropped.
        dispose();
    }

    public String getOriginatorAddress() {
        return originatorAddress;
    }

    public String getTerminatorAddress() {
        return terminatorAddress;
    }
}
