/*
 * Builds a fresh local offer after resetting the WebRTC peer connection and sends it to the server
 * as the response to a call update. executeWithHandler creates the offer and stores its SDP in
 * localOfferSDP, and sendRestToServer then sends that SDP, so it relies on the offer step having
 * succeeded first. Whether the operation ends in success or failure, the call state is re-derived
 * from the remote mute flag, and no application listener is notified.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

/**
 * This class represents Slow Start Remote Offer Operation. With this operation a new local offer is created and sent to the server as the call update response.
 */
public class SlowStartRemoteOfferOperation extends LocalOfferOperation {

    /**
     * Adds no allowed call states; validity for this operation is decided by the executor state
     * instead.
     */
    public SlowStartRemoteOfferOperation(Call call) {
        super(call);
        operationDescription = "Slow Start Remote Offer Operation";
        operationID = "slowStartOffer";
        TAG = "SlowStartRemoteOfferOperation";
    }

    @Override
    protected boolean isValidOperation() {
        // Accepted only while the executor is IDLE or CREATING_OFFER; any other executor state,
        // such as EXECUTING_OPERATION, rejects it, and the call state is not checked.
        if (call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE || call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        MediaState mediaState = call.getMediaState();
        // Carries the preferred video choice, which the video start and stop operations update on
        // success, into the media state used for the offer below.
        mediaState.localVideo = call.preferedMediaState.localVideo;

        // Runs before createAndSetOutgoingOffer so the offer is made after the reset.
        call.getWebRTCCall().resetPeerConnection(); 

        // Both local hold states, including ON_DOUBLE_HOLD, mark the new offer as held;
        // REMOTELY_HELD and IN_CALL do not.
        boolean onHold = call.getCallState().getType() == CallState.Type.ON_HOLD
                || call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD;

        call.getWebRTCCall().createAndSetOutgoingOffer(mediaState.localAudio, mediaState.localVideo, onHold, new WebRTCHandler() {
            @Override
            public void onSuccess(String localOfferSDP) {
                LogManager.log(Constants.LogLevel.TRACE, SlowStartRemoteOfferOperation.this.TAG, "Creating outgoing offer for slowStart succeeded");
                // Stored for sendRestToServer, which sends this SDP as the update response.
                SlowStartRemoteOfferOperation.this.localOfferSDP = localOfferSDP;
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, SlowStartRemoteOfferOperation.this.TAG, "Creating outgoing offer for slowStart failed");
                operationInterface.onFail(error);
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler restResponseHandler = new RestResponseHandler("callControlResponse","SlowStartCallUpdateResponseHandler") {
            @Override
            public void onFinish(RestResponse restResponse) {
                LogManager.log(Constants.LogLevel.TRACE, SlowStartRemoteOfferOperation.this.TAG, "sendSlowStartRespondCallUpdateToServer sent successfully.");
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, SlowStartRemoteOfferOperation.this.TAG, "sendSlowStartRespondCallUpdateToServer failed because of : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };
        RequestAdapterFactory.createRequestAdapter().sendRespondCallUpdateRequest(call, localOfferSDP, restResponseHandler);
    }

    /**
     * Reads remoteMute from the WebRTC call's media state and moves between held and unheld
     * variants: muted turns IN_CALL into REMOTELY_HELD and ON_HOLD into ON_DOUBLE_HOLD, unmuted
     * reverses those two steps, and any other state is left as it is.
     */
    private void updateStates() {
        if (call.getWebRTCCall().getMediaState().remoteMute) {
            if (call.getCallState().getType() == CallState.Type.IN_CALL) {
                call.setCallState(CallState.Type.REMOTELY_HELD);
            } else if (call.getCallState().getType() == CallState.Type.ON_HOLD) {
                call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
            }
        } else {
            if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
                call.setCallState(CallState.Type.IN_CALL);
            } else if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
                call.setCallState(CallState.Type.ON_HOLD);
            }
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Call state change to : " + call.getCallState().getType());
    }

    private void finishOperation() {
        updateStates();
    }

    @Override
    public void callSuccessOperationCallBack() {
        finishOperation();
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        // Failure takes the same path as success, so the state is still refreshed and the error is
        // not reported to the listener.
        finishOperation();
    }
}
