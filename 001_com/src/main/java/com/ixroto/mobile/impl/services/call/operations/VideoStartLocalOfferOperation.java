/*
 * Turns on local video by creating a new non-held offer that keeps the current audio setting and
 * asks for video. On success it records video as preferred, which later slow start offers copy,
 * and notifies the listener through the call's thread dispatcher; failure only reports the error.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class represents Video Start Local Offer Operation. With this operation local video is started by sending a new local offer.
 */
public class VideoStartLocalOfferOperation extends LocalOfferOperation {


    public VideoStartLocalOfferOperation(Call call) {
        super(call);
        operationDescription = "Video Start Local Offer Operation";
        operationID = "videoStart";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        TAG = "VideoStartLocalOfferOperation";
    }

    @Override
    protected boolean isValidOperation() {
        // Valid only in IN_CALL or REMOTELY_HELD and while local video is off; for example, an
        // IN_CALL call already sending video is rejected.
        if(allowedCallStates.contains(call.getCallState().getType()) && !call.getMediaState().localVideo){
            return true;
        }
        return false;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // Audio comes from the current media state, video is forced on, and the hold flag is
        // false.
        call.getWebRTCCall().createOutgoingOffer(call.getMediaState().localAudio, true, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String localOfferSDP) {
                VideoStartLocalOfferOperation.this.localOfferSDP = localOfferSDP;
                LogManager.log(Constants.LogLevel.INFO, VideoStartLocalOfferOperation.this.TAG, "Creating outgoing offer succeed with sdp : " + localOfferSDP);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, VideoStartLocalOfferOperation.this.TAG, "Creating outgoing offer failed");
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // Only the preferred state is changed here; this method does not write the current media
        // state.
        call.preferedMediaState.localVideo = true;
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStartSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        // Preferred video stays unchanged on failure.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStartFailed(call, error);
            }
        }, call);
    }

}
