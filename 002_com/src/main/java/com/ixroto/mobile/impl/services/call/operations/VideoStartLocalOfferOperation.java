/*
 * Turns on local video during a call by creating an offer with video enabled and the current audio
 * setting, and stores its SDP in localOfferSDP. Success records video as preferred and tells the
 * application listener; later offers, such as the slow-start remote offer, copy that preference
 * into the media attributes. If the operation has to be undone, webRTCRollback first builds an
 * offer without video and then runs the inherited rollback.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class VideoStartLocalOfferOperation extends LocalOfferOperation {

    public VideoStartLocalOfferOperation(Call call) {
        super(call);
        this.operationDescription = "Video Start Local Offer Operation";
        this.operationID = "VideoStart";
        this.TAG = "VideoStartLocalOfferOperation";
        this.allowedCallStates.add(CallState.Type.IN_CALL);
        this.allowedCallStates.add(CallState.Type.REMOTELY_HELD);
    }

    @Override
    protected boolean isValidOperation() {
        // Example: IN_CALL with local video off is valid; IN_CALL with video already on, or
        // ON_HOLD in any case, is not.
        if (!allowedCallStates.contains(call.getCallState().getType()) || call.getMediaAttributes().getLocalVideo())
            return false;
        return true;
    }

    @Override
    protected void executeWithHandler(final OperationInterface listener) {
        call.getWebRTCCall().createOutgoingOffer
                (call.getMediaAttributes().getLocalAudio(), true, false, new WebRTCHandler() {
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
        // Only the preferred attributes change here; the current media attributes are not touched
        // by this operation.
        call.preferedMediaAttributes.setLocalVideo(true);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStartSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStartFailed(call, error);
            }
        }, call);
    }

    @Override
    protected void webRTCRollback(final WebRTCHandler handler) {
        // manually closing the video in peerConnection
        call.getWebRTCCall().createOutgoingOffer
                (call.getMediaAttributes().getLocalAudio(), false, false, new WebRTCHandler() {
                    @Override
                    public void onSuccess(String sdp) {
                        VideoStartLocalOfferOperation.super.webRTCRollback(handler);
                    }

                    @Override
                    public void onFail(MobileError error) {
                        VideoStartLocalOfferOperation.super.webRTCRollback(handler);
                    }
                });
    }
}
