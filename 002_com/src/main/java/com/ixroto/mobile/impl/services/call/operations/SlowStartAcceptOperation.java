/*
 * Answers an incoming call by building a local offer and sending it to the server with the accept
 * request. executeWithHandler sets the preferred media, marks the call ANSWERING and stores the
 * generated SDP in localOfferSDP. sendRestToServer then reads that SDP, so it must run after the
 * offer step has finished. A successful run moves the call to IN_CALL and tells the application
 * listener, while a failure ends and disposes the call.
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

import java.util.Arrays;

public class SlowStartAcceptOperation extends LocalOfferOperation {

    Boolean videoEnabled;

    public SlowStartAcceptOperation(Call call, Boolean videoEnabled) {
        super(call);
        this.operationDescription = "SlowStart Call Accept Operation";
        this.operationID = "SlowStartCallAccept";
        this.TAG = "SlowStartCallAcceptOperation";
        // Accept is allowed only while the call is RINGING or INITIAL.
        this.allowedCallStates.addAll(Arrays.asList(CallState.Type.RINGING, CallState.Type.INITIAL));
        this.videoEnabled = videoEnabled;
    }

    @Override
    protected void executeWithHandler(final OperationInterface listener) {
        call.preferedMediaAttributes.setLocalAudio(true);
        call.preferedMediaAttributes.setLocalVideo(videoEnabled);
        // The state changes to ANSWERING before any WebRTC step, so a failure in the steps below
        // leaves it ANSWERING as far as this method is concerned.
        call.setCallState(CallState.Type.ANSWERING);

        call.getWebRTCCall().initialize(videoEnabled, false, call.getLocalVideoView(), call.getRemoteVideoView());

        // Audio is always requested and video follows the videoEnabled flag from the constructor,
        // matching the preferred attributes set above; the resulting SDP is kept for the accept
        // request.
        call.getWebRTCCall().createAndSetOutgoingOffer(true, videoEnabled, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                localOfferSDP = sdp;
                listener.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                listener.onFail(error);
            }
        });

    }

    @Override
    protected void sendRestToServer(final OperationInterface listener) {

        // get handler
        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse",
                "SlowStartCallAnswerResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE, SlowStartAcceptOperation.this.TAG, "SlowStartCallAnswerRequestToServer sent successfully.");
                listener.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, SlowStartAcceptOperation.this.TAG, "SlowStartCallAnswerRequestToServer failed because of : " + error.getErrorMessage());
                listener.onFail(error);
            }
        };

        // The cast requires the call to be an IncomingCall; any other Call type raises a
        // ClassCastException here.
        RequestAdapterFactory.createRequestAdapter().sendAcceptCallRequest((IncomingCall) call, localOfferSDP, responseHandler);

    }

    @Override
    protected void callSuccessOperationCallBack() {
        // The call becomes IN_CALL before the listener callback is dispatched, so the listener
        // sees the accepted call already in that state.
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallSucceed((IncomingCall) call);
            }
        }, call);
    }

    @Override
    protected void callFailOperationCallBack(MobileError e) {
        // The call is ended with code 9906 and the error's message as the reason; the error must
        // not be null, because its message is read.
        CallState state = new CallState(CallState.Type.ENDED, e.getErrorMessage(), 9906);
        call.dispose(state);
    }
}
