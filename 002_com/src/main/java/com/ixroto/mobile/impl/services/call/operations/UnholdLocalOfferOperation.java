/*
 * Takes a call off local hold by creating a new local offer with the audio and video flags given
 * to the constructor and keeping its SDP in localOfferSDP. On success the call leaves the local
 * part of its hold state and the application is told. On failure only the error is reported, and
 * the call state is left unchanged.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class UnholdLocalOfferOperation extends LocalOfferOperation {

    boolean video;
    boolean audio;

    public UnholdLocalOfferOperation(Call call, boolean audio, boolean video) {
        super(call);
        this.operationDescription = "UnHold Local Offer Operation";
        this.operationID = "UnHold";
        this.TAG = "UnHoldLocalOfferOperation";
        // Only a locally held call can be resumed, whether or not it is also held remotely.
        this.allowedCallStates.add(CallState.Type.ON_HOLD);
        this.allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        this.audio = audio;
        this.video = video;
    }

    @Override
    protected void executeWithHandler(final OperationInterface listener) {
        // The offer is only created here, not set, unlike the createAndSetOutgoingOffer calls in
        // the slow-start operations.
        call.getWebRTCCall().createOutgoingOffer
                (audio, video, false, new WebRTCHandler() {
                    @Override
                    public void onSuccess(String sdp) {
                        localOfferSDP = sdp;
                        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
                        listener.onFinish();
                    }

                    @Override
                    public void onFail(MobileError error) {
                        listener.onFail(error);
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
                    }
                });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // Remote hold is kept: ON_DOUBLE_HOLD becomes REMOTELY_HELD, ON_HOLD becomes IN_CALL, and
        // any other state is left as it is; the state changes before the listener is called.
        if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
            call.setCallState(CallState.Type.REMOTELY_HELD);
        else if (call.getCallState().getType() == CallState.Type.ON_HOLD)
            call.setCallState(CallState.Type.IN_CALL);

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().unHoldCallSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().unHoldCallFailed(call, error);
            }
        }, call);
    }
}
