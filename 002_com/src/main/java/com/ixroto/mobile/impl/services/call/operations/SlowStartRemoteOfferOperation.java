/*
 * Answers a remote update with a fresh local offer built on a reset peer connection, then sends
 * that offer to the server as the response to the update. executeWithHandler copies the preferred
 * local video choice into the current media attributes, creates the offer and keeps its SDP in
 * localOfferSDP for sendRestToServer. Success and failure both end in updateStates, which moves
 * the call between the held states depending on whether the remote side muted its media. The
 * constructor adds no allowed states; validity depends only on the executor's state.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class SlowStartRemoteOfferOperation extends LocalOfferOperation {

    public SlowStartRemoteOfferOperation(Call call) {
        super(call);
        this.operationDescription = "Slow Start Remote Offer Operation";
        this.operationID = "SlowStartRemoteOffer";
        this.TAG = "SlowStartRemoteOfferOperation";
    }

    @Override
    protected boolean isValidOperation() {
        // Valid only while the executor is IDLE or CREATING_OFFER; for example, an executor in
        // EXECUTING_OPERATION makes this return false.
        if (call.getOperationExecutor().getExecuterState() != ExecutorStates.IDLE
                && call.getOperationExecutor().getExecuterState() != ExecutorStates.CREATING_OFFER) {
            return false;
        }
        return true;
    }

    @Override
    protected void executeWithHandler(final OperationInterface listener) {

        MediaAttributes attr = call.getMediaAttributes();
        // Local video follows the preferred attributes, so an earlier successful VideoStart or
        // VideoStop decides whether video is offered here.
        attr.setLocalVideo(call.preferedMediaAttributes.getLocalVideo());

        // The peer connection is reset before the new offer is created and set on it.
        call.getWebRTCCall().resetPeerConnection();
        // Audio and video come from the attributes just updated; the third argument is true only
        // while the call is ON_HOLD or ON_DOUBLE_HOLD.
        call.getWebRTCCall().createAndSetOutgoingOffer
                (attr.getLocalAudio(), attr.getLocalVideo(), call.getCallState().getType() == CallState.Type.ON_HOLD || call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD,
                        new WebRTCHandler() {
                            @Override
                            public void onSuccess(String sdp) {
                                LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating outgoing offer for slowStart succeeded");
                                localOfferSDP = sdp;
                                listener.onFinish();
                            }

                            @Override
                            public void onFail(MobileError error) {
                                LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating outgoing offer for slowStart failed");
                                listener.onFail(error);
                            }
                        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface listener) {
        // get handler
        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse",
                "SlowStartCallUpdateResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE, SlowStartRemoteOfferOperation.this.TAG, "sendSlowStartRespondCallUpdateToServer sent successfully.");
                listener.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, SlowStartRemoteOfferOperation.this.TAG, "sendSlowStartRespondCallUpdateToServer failed because of : " + error.getErrorMessage());
                listener.onFail(error);
            }
        };

        // Sends the localOfferSDP stored by executeWithHandler, so the offer must have been
        // created first.
        RequestAdapterFactory.createRequestAdapter().sendRespondCallUpdateRequest(call, localOfferSDP, responseHandler);
    }

    private void updateStates() {

        //In case the remote side muted the media, move the call into the matching held state.
        if (call.getWebRTCCall().getMediaState().remoteMute) {
            // Example: with remoteMute set, IN_CALL becomes REMOTELY_HELD and ON_HOLD becomes
            // ON_DOUBLE_HOLD; with it clear, REMOTELY_HELD returns to IN_CALL and ON_DOUBLE_HOLD
            // to ON_HOLD; any other state, such as ANSWERING, is left unchanged.
            if (call.getCallState().getType() == CallState.Type.IN_CALL)
                call.setCallState(CallState.Type.REMOTELY_HELD);
            else if (call.getCallState().getType() == CallState.Type.ON_HOLD)
                call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        } else {
            //Not remotely muted: leave the remotely held state
            if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
                call.setCallState(CallState.Type.IN_CALL);
            else if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
                call.setCallState(CallState.Type.ON_HOLD);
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
        // The error is not passed to the application; a failed run still works out the held state
        // from the current media state, just as a successful one does.
        finishOperation();
    }

}
