/*
 * Resumes a held call by creating a new, non-held local offer with the audio and video flags given
 * at construction. On success the call leaves its local hold but stays REMOTELY_HELD when the
 * other side also held it, and the listener is told through the call's thread dispatcher; on
 * failure the state is left unchanged and only the failure is reported.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class represents unHold with Local Offer Operation. This operation resumes the call and sets the call state to remotely held if the other party still holds this call.
 */
public class UnholdLocalOfferOperation extends LocalOfferOperation {
    /**
     * Media choices copied from the constructor and passed unchanged to the new offer.
     */
    boolean audio;
    boolean video;

    public UnholdLocalOfferOperation(Call call, boolean audio, boolean video) {
        super(call);
        this.audio = audio;
        this.video = video;
        operationDescription = "UnHold Local Offer Operation";
        operationID = "unHold";
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        TAG = "UnholdLocalOfferOperation";
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // The third argument, false, asks for an offer that is not on hold, matching the onHold
        // flag the slow start operation passes for unheld calls.
        call.getWebRTCCall().createOutgoingOffer(audio, video, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String localOfferSDP) {
                UnholdLocalOfferOperation.this.localOfferSDP = localOfferSDP;
                LogManager.log(Constants.LogLevel.INFO, UnholdLocalOfferOperation.this.TAG, "Creating outgoing offer succeed with sdp : " + localOfferSDP);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, UnholdLocalOfferOperation.this.TAG, "Creating outgoing offer failed");
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // ON_DOUBLE_HOLD becomes REMOTELY_HELD since only the local hold is lifted, and ON_HOLD
        // becomes IN_CALL; the state is set before the listener callback is dispatched.
        if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
            call.setCallState(CallState.Type.REMOTELY_HELD);
        } else if (call.getCallState().getType() == CallState.Type.ON_HOLD) {
            call.setCallState(CallState.Type.IN_CALL);
        }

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
