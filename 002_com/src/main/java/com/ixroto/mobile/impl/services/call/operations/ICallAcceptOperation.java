/*
 * Answers an incoming call. It first produces a local answer SDP, sends it to the server, and on
 * success moves the call to IN_CALL. Execution sets the preferred media and the ANSWERING state.
 * It then either reuses the local SDP WebRTC already holds or initializes WebRTC and processes the
 * remote offer. The answer lands in localAnswerSDP, which sendRestToServer reads, so it depends on
 * execution having finished first. A failure tells the listener and then disposes the call as
 * ENDED with code 9906.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

public class ICallAcceptOperation extends CallAcceptOperationBase {

    /**
     * withVideo is handed to CallAcceptOperationBase, and videoEnabled, which execution reads, is
     * inherited from there.
     */
    public ICallAcceptOperation(Call call, String remoteOfferSDP, Boolean withVideo) {
        super(call, remoteOfferSDP, withVideo);
        this.operationDescription = "Incoming Call Accept Remote Offer Operation";
        this.operationID = "IncomingCallAccept";
        this.TAG = "ICallAcceptRemoteOfferOperation";
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // Audio is always requested locally; video follows the accept request.
        call.preferedMediaAttributes.setLocalAudio(true);
        call.preferedMediaAttributes.setLocalVideo(videoEnabled);
        call.setCallState(CallState.Type.ANSWERING);
        // With trickle ICE and a local SDP already present, WebRTC is not initialized again.
        if (Config.iceOption == ICEOptions.ICE_TRICKLE && call.getWebRTCCall().getLocalSDP() != null) {
            // With video requested, the offer is processed again to get a video answer. Audio-only
            // reuses the existing local SDP as the answer and finishes at once.
            if(call.preferedMediaAttributes.getLocalVideo() == true){
                processIncomingOffer(operationInterface);
            }else{
                localAnswerSDP = call.getWebRTCCall().getLocalSDP();
                operationInterface.onFinish();
            }

        } else {
            // The second flag is true when the remote offer has no video m-line.
            call.getWebRTCCall().initialize(videoEnabled, !remoteSdpContainsVideoMLine, call.getLocalVideoView(), call.getRemoteVideoView());
            processIncomingOffer(operationInterface);
        }
    }

    /**
     * Passes the preferred audio and video flags, so audio is always true here. The resulting
     * answer is stored before onFinish.
     */
    private void processIncomingOffer(final OperationInterface operationInterface) {
        call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                localAnswerSDP = sdp;
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError mobileError) {
                operationInterface.onFail(mobileError);
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Sending accept call request to server");

        RestResponseHandler handler = new RestResponseHandler("callControlResponse", "ICallAnswerResponseHandler") {
            @Override
            public final void onFinish(RestResponse response) {
                // The metric timestamp is taken when the server confirms, before the operation
                // reports completion.
                call.additionalInfo("callMetric", "callRestSent", System.currentTimeMillis());
                LogManager.log(Constants.LogLevel.TRACE, ICallAcceptOperation.this.TAG, "sendICallAnswerRequestToServer sent successfully.");
                operationInterface.onFinish();
            }
            @Override
            public final void onFail(MobileError mobileError) {
                LogManager.log(Constants.LogLevel.TRACE, ICallAcceptOperation.this.TAG, "sendICallAnswerRequestToServer failed because of : " + mobileError.getErrorMessage());
                operationInterface.onFail(mobileError);
            }
        };
        // The call must be an IncomingCall, or this cast throws ClassCastException.
        RequestAdapterFactory.createRequestAdapter().sendAcceptCallRequest((IncomingCall) call, localAnswerSDP, handler);
    }

    @Override
    public void callSuccessOperationCallBack() {
        // IN_CALL is set before the listener runs, so the listener sees the answered state.
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallSucceed((IncomingCall) call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError mobileError) {
        // The listener is told while the call is still ANSWERING (a callback for an ENDED call is
        // dropped), and before the ENDED state, with code 9906, ends the application's call.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallFailed((IncomingCall) call, mobileError);
            }
        }, call);
        // The error message becomes the reason of the ENDED state.
        CallState disconnect = new CallState(CallState.Type.ENDED, mobileError.getErrorMessage(), 9906);
        call.dispose(disconnect);
    }
}
