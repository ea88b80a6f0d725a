/*
 * Turns off local video by creating a new non-held offer that keeps the current audio setting and
 * drops video, mirroring the video start operation. On success video is recorded as not preferred,
 * so later slow start offers leave it off, and the listener is notified through the call's thread
 * dispatcher; on failure only the error is reported.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class represents Video Stop operation. With this operation local video is stopped and the call continues with audio only.
 */
public class VideoStopLocalOfferOperation extends LocalOfferOperation {


    public VideoStopLocalOfferOperation(Call call) {
        super(call);
        operationDescription = "Video Stop Local Offer Operation";
        operationID = "videoStop";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        TAG = "VideoStopLocalOfferOperation";
    }

    @Override
    protected boolean isValidOperation() {
        // Valid only in IN_CALL or REMOTELY_HELD while local video is on; a call on hold or
        // already audio only is rejected.
        if(allowedCallStates.contains(call.getCallState().getType()) && call.getMediaState().localVideo){
            return true;
        }
        return false;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // Video is passed as false and hold as false, with audio taken unchanged from the current
        // media state.
        call.getWebRTCCall().createOutgoingOffer(call.getMediaState().localAudio, false, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String localOfferSDP) {
                VideoStopLocalOfferOperation.this.localOfferSDP = localOfferSDP;
                LogManager.log(Constants.LogLevel.INFO, VideoStopLocalOfferOperation.this.TAG, "Creating outgoing offer succeed with sdp : " + localOfferSDP);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, VideoStopLocalOfferOperation.this.TAG, "Creating outgoing offer failed");
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // Slow start copies this flag into the media state before its offer, so the stop carries
        // over to that path.
        call.preferedMediaState.localVideo = false;
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStopSucceed(call);
            }
        }, call);
    }


    @Override
    public void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStopFailed(call, error);
            }
        }, call);
    }
}
