/*
 * Shared base for operations that start by creating a local offer, signalled by the CREATING_OFFER
 * initial executor state. It sends localOfferSDP to the server as a call update. When the remote
 * answer arrives, it re-applies that offer before applying the answer, and it rolls back WebRTC
 * using the call's preferred audio and video.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public abstract class LocalOfferOperation extends AbstractCallOperation {

    /**
     * Read by sendRestToServer and setIncomingAnswer but never assigned in this class, so it must
     * be set before either runs.
     */
    String localOfferSDP;

    protected LocalOfferOperation(Call call) {
        super(call);
        initialExecutorState = ExecutorStates.CREATING_OFFER;
        TAG = "LocalOfferOperation";
    }

    /**
     * This method should be overridden in the subclasses for additional checking
     */
    @Override
    protected boolean isValidOperation() {
        // No states are added here, so validity depends entirely on the states the subclass puts
        // in allowedCallStates.
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        // The offer is sent as a call-update start request, and the response body is not read.
        RequestAdapterFactory.createRequestAdapter().sendStartCallUpdateRequest(call, localOfferSDP, new RestResponseHandler("callControlResponse", "CallUpdateResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
            }
        });
    }

    protected void setIncomingAnswer(final String remoteSDPStr, final WebRTCHandler webRTCHandler) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting incoming answer");

        // Re-apply the local offer before setting the remote answer
        call.getWebRTCCall().setLocalOffer(localOfferSDP, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                // The answer is applied with the boolean argument false.
                call.getWebRTCCall().incomingAnswer(remoteSDPStr, false, webRTCHandler);
            }

            @Override
            public void onFail(MobileError error) {
                webRTCHandler.onFail(error);
            }
        });
    }

    @Override
    protected void webRTCRollback(WebRTCHandler webRTCHandler) {
        // The rollback is driven by the preferred media state, so the restored audio and video
        // match what the call last asked for.
        call.getWebRTCCall().rollback(call.preferedMediaState.localAudio, call.preferedMediaState.localVideo, webRTCHandler);
    }

}
