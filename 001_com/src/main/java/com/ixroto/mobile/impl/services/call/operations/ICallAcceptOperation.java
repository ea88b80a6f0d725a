/*
 * Answers a ringing incoming call in three steps. The WebRTC session is initialized and the remote
 * offer (remoteOfferSDP, held by the parent) produces a local answer SDP. That answer is sent to
 * the server as the accept request. The app listener then hears of success or failure. The answer
 * is shared between steps through localAnswerSDP, so the server request depends on the WebRTC step
 * having succeeded first.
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
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class ICallAcceptOperation extends RemoteOfferOperation {

    /**
     * Boxed flag that is unboxed in the validity check and the WebRTC calls, so it must be
     * non-null.
     */
    Boolean videoEnabled;

    public ICallAcceptOperation(Call call, final String remoteSDP, Boolean isVideoEnabled) {
        super(call, remoteSDP, null);
        TAG = "ICallAcceptOperation";
        operationDescription = "Incoming Call Accept Operation";
        operationID = "incomingCallAccept";
        videoEnabled = isVideoEnabled;
        allowedCallStates.add(CallState.Type.RINGING);
    }

    @Override
    protected boolean isValidOperation() {
        // Needs RINGING, and refuses a video answer on a call that cannot receive video: for
        // example, videoEnabled true and canReceiveVideo false gives !(true && true), which is
        // false, so the operation is invalid.
        return allowedCallStates.contains(call.getCallState().getType()) && (!(videoEnabled && !call.canReceiveVideo()));
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // The preferred media state is written before the offer is handled, because incomingOffer
        // reads its audio and video flags from it.
        call.preferedMediaState.localAudio = true;
        call.preferedMediaState.localVideo = videoEnabled;
        call.setCallState(CallState.Type.ANSWERING);
        // The session is initialized with whether local video is sent and with the inverse of
        // whether the call can receive video.
        call.getWebRTCCall().initialize(videoEnabled, !call.canReceiveVideo(), call.getLocalVideoView(), call.getRemoteVideoView());
        call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaState.localAudio, call.preferedMediaState.localVideo, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                // Kept in the parent's field so that sendRestToServer can send it as the answer.
                localAnswerSDP = sdp;
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse", "ICallAnswerResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer sent successfully.");
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer failed because of : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };

        // The constructor accepts any Call, but this cast needs the call to be an IncomingCall or
        // it throws ClassCastException.
        RequestAdapterFactory.createRequestAdapter().sendAcceptCallRequest((IncomingCall) call, localAnswerSDP, responseHandler);
    }

    @Override
    public void callSuccessOperationCallBack() {
        // The call is moved to IN_CALL before the listener callback is queued, so the listener
        // sees the answered state.
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallSucceed((IncomingCall) call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        // The listener is told while the call is still ANSWERING (a callback for an ENDED call is
        // dropped), and before dispose ends the call.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallFailed((IncomingCall) call, error);
            }
        }, call);
        call.dispose();
    }
}
